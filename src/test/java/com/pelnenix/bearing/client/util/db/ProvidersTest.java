/*
 * Queries the app's content providers against the event data that StartApp.openEvent prepares
 * before each test. Results are compared as "|"-joined column strings, built by column, which also
 * closes each cursor. The tests cover event entities and schedule days, the signed-in user's
 * schedule, sponsor visibility under group restrictions, and attendee paging. A further test
 * writes attachments one at a time and in a batch while a ContentObserver counts change
 * notifications.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelnenix.StartApp;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The content providers answer their URIs on the bundled event, unpacked by the first start. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private static final String EVENT = "riverside-dev-2026";
    private Application app;
    private ContentResolver resolver;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        resolver = app.getContentResolver();
    }

    /** The column's value in every row, joined by "|". */
    private static String column(Cursor cursor, String name) {
        // Drains and closes the cursor, so each cursor can be passed here only once. No rows give
        // "". A null value is appended as "null", as the attendee test relies on.
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            values.append(values.length() == 0 ? "" : "|").append(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values.toString();
    }

    private Cursor event(String eventOid, String type, String[] projection, String selection, String[] args, String order) {
        // All event-entity queries go through buildEntityUri, keyed by event oid and entity type.
        return resolver.query(EventContentProvider.buildEntityUri(eventOid, type).build(), projection, selection, args, order);
    }

    @Test
    public void eventProviderListsActivitiesTracksAndScheduleDaysOfTheOpenEventOnly() {
        assertEquals("Opening Keynote: Building for the Edge", column(event(EVENT, "activities", null, "oid = ?", new String[]{"ses-opening"}, null), "name"));
        // Only the two sessions starting before the cut-off are returned, ordered by
        // start_datetime.
        assertEquals("ses-opening|ses-modern-ui", column(event(EVENT, "activity-tracks", new String[]{"oid"},
                "start_datetime < ?", new String[]{"2026-05-20 11:00"}, "start_datetime"), "oid"));
        // days of the event by date, with the sessions before and after it in one row each
        assertEquals("Before the event|2026 05 21 4|After the event", column(event(EVENT, "schedule_dates",
                null, null, new String[]{"2026-05-21", "2026-05-21 12:00"}, null), "display_text"));
        // Without those args the provider answers null rather than an empty cursor.
        assertNull(event(EVENT, "schedule_dates", null, null, null, null));
        // An event other than the open one gets null too.
        assertNull(event("another-event", "activities", null, null, null, null));
    }

    @Test
    public void myScheduleKeepsOnlyTheSignedInUsersOwnInvitations() {
        String[] oid = {"oid"};
        // Before anyone signs in, the list holds three entries.
        assertEquals("sch-opening|sch-coffee|sch-design-review", column(event(EVENT, "my-schedule", oid, null, null, "start_datetime"), "oid"));
        User user = new User();
        user.put("oid", "user-1");
        user.put("ident", "u-kim-tanaka");
        user.save();
        // reload() makes the User singleton pick up the row just saved. Without it, the schedule
        // would still be filtered for no user.
        User.getInstance().reload();
        assertEquals("sch-sync-talk|sch-design-review", column(event(EVENT, "my-schedule", oid,
                "start_datetime > ?", new String[]{"2026-05-21"}, "start_datetime"), "oid"));
        // The provider also exposes the user's own invitation state per entry.
        assertEquals("ACCEPTED", column(event(EVENT, "my-schedule", new String[]{"my_invitation_state"}, "oid = ?",
                new String[]{"sch-sync-talk"}, null), "my_invitation_state"));
    }

    @Test
    public void sponsorsAreTheSponsoringOrganizationsTheUsersGroupsMaySee() {
        // The projection uses the table aliases o and s, while the cursor's column names come back
        // unprefixed. sponsorship_level is read even though it was not requested.
        String[] projection = {"o.organization_name", "s.name"};
        assertEquals("Silver|Gold", column(resolver.query(SponsorsContentProvider.getUri(), projection, null, null,
                "o.organization_name"), "sponsorship_level"));
        // a restriction to a group the user is not in hides the sponsor, one to the user's group does not
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("INSERT INTO group_restrictions (oid,"
                + " entity_table_name, entity_record_oid, group_oid) VALUES ('gr-8', 'organizations', 'org-fjord', 'grp-attendees'),"
                + " ('gr-9', 'organizations', 'org-elbe', 'grp-staff')");
        // Only Fjord Labs remains after the restrictions.
        assertEquals("Fjord Labs", column(resolver.query(SponsorsContentProvider.getUri(), projection, null, null, null), "organization_name"));
    }

    @Test
    public void attendeesComeWithTheirContactAndPageByLimitAndOffset() {
        // getProjection expands the requested display_name into the provider's full projection,
        // including the contact columns read below.
        String[] projection = AttendeeContentProvider.getProjection(new String[]{"display_name"});
        Uri all = AttendeeContentProvider.getUri(EVENT);
        assertEquals("Alex Morgan|Sam Rivera|Kim Tanaka|Jo Becker", column(resolver.query(all, projection, null, null, "a.sort_index"), "display_name"));
        // limit 2 with offset 1 skips the first attendee in sort_index order and returns the next
        // two.
        Uri page = all.buildUpon().appendQueryParameter("limit", "2").appendQueryParameter("offset", "1").build();
        assertEquals("Sam Rivera|Kim Tanaka", column(resolver.query(page, projection, null, null, "a.sort_index"), "display_name"));
        // an attendee without a contact has no contact columns
        assertEquals("null|0", column(resolver.query(all, projection, "a.oid IN ('att-alex', 'att-sam')", null, "a.sort_index"), "is_linkedin_connection"));
    }

    @Test
    public void attachmentsAreInsertedUpdatedAndDeletedOneOrABatchAtATime() throws Exception {
        Uri list = AttachmentsContentProvider.getUri(EVENT).build();
        int[] changes = {0};
        // notifyForDescendants is true, so changes on item URIs under the list are counted. A null
        // handler delivers onChange on the calling thread.
        resolver.registerContentObserver(list, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        // insert returns the list URI with the new oid appended as the last path segment.
        assertEquals(Uri.withAppendedPath(list, "att-1"), resolver.insert(list, attachment("att-1", "ticket", "Train")));
        resolver.insert(list, attachment("att-2", "ticket", "Flight"));
        resolver.insert(list, attachment("att-3", "hotel", "Hotel"));
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Train home");
        assertEquals(1, resolver.update(Uri.withAppendedPath(list, "att-1"), renamed, null, null));
        // The delete is limited both by the item URI and by the kind selection, which att-2
        // matches.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(list, "att-2"), "kind = ?", new String[]{"ticket"}));
        // Only att-1 is left of kind ticket.
        assertEquals("Train home", column(AttachmentsContentProvider.defaultQuery(resolver, EVENT, "ticket", new String[]{"name"}, true), "name"));

        resolver.applyBatch(list.getAuthority(), new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newInsert(list).withValues(attachment("att-4", "hotel", "Hostel")).build(),
                ContentProviderOperation.newDelete(Uri.withAppendedPath(list, "att-3")).build())));
        // Idling the main looper delivers any change notifications still pending before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Train home|Hostel", column(resolver.query(list, new String[]{"name"}, null, null, "pk"), "name"));
        // Three inserts, one update and one delete give five notifications. The batch adds only
        // one more, not one per operation.
        assertEquals(6, changes[0]); // one per write, one for the whole batch
        // An event that is not open gets null.
        assertNull(AttachmentsContentProvider.defaultQuery(resolver, "another-event", null, false));
    }

    private static ContentValues attachment(String oid, String kind, String name) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("kind", kind);
        values.put("name", name);
        // Every value is a string, and updated_at simply reuses the oid.
        values.put("updated_at", oid);
        return values;
    }
}
