package com.pelnenix.bearing.client.eventguide.detail;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.start;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Detail pages of both designs, opened by their nx:// URLs as the guide's lists and links do. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    /**
     * Set before each test; used to build intents and to read string resources for the expected
     * texts.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    /**
     * Runs setup, which drives create, start and resume, then idle(), so callers read the page
     * after that work. The controller itself is returned for tests that save and restore state.
     */
    private ActivityController<DetailActivity> controller(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    private Activity open(String url) {
        return controller(url).get();
    }

    private static TextView textView(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start; null
     * means the tap started nothing.
     */
    private static String nextUrl(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    /**
     * True only when the text is Spanned and carries at least one URLSpan over its full length;
     * plain String text gives false.
     */
    private static boolean linked(TextView view) {
        return view.getText() instanceof Spanned
                && ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class).length > 0;
    }

    @Test
    public void attendeeAndContactPages() {
        // Registration gives every attendee a contact id; the sample data has Sam's only.
        StorageManager.getInstance().getWritableDatabase().getDatabase()
                .execSQL("UPDATE attendees SET contact_id = 'con-' || substr(oid, 5) WHERE contact_id IS NULL");

        // The attendee URLs pass contact ids, which resolve only because of the update above.
        // SQLite substr is 1-based, so substr(oid, 5) drops the first four characters: an oid of
        // the form abc-kim becomes con-kim.
        Activity kim = open("nx://detail/?tableName=attendees&oid=con-kim");
        String page = texts(kim);
        assertTrue(page, page.contains("Kim Tanaka, PhD\nResearcher\nElbe Analytics\n"));
        assertTrue(linked(textView(kim, "kim.tanaka@example.com")));
        assertTrue(page.contains("Office\n+49 40 5550 1234\n"));
        // An active attendee with a public profile must not show the private-profile notice.
        assertFalse(page.contains(app.getString(R.string.attendee_detail_private_profile)));

        // Jo has not joined yet and keeps the profile private: the notice comes once per event.
        Activity jo = open("nx://detail/?tableName=attendees&oid=con-jo");
        page = texts(jo);
        assertTrue(page.contains("Not yet active") && page.contains(app.getString(R.string.attendee_detail_private_profile)));
        assertEquals("Not Yet Active", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The dialog count is taken before reopening the same attendee; an unchanged count
        // afterwards proves the second open showed no notice.
        int dialogs = ShadowDialog.getShownDialogs().size();
        open("nx://detail/?tableName=attendees&oid=con-jo");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Sam is an accepted contact: the contact's page, with one-tap e-mail.
        Activity sam = open("nx://detail/?tableName=attendees&oid=con-sam");
        assertTrue(texts(sam).contains("Sam Rivera\nMobile Developer\nQuay Apps\n"));
        // The one-tap e-mail button starts an intent whose data is a mailto URI with the contact's
        // address.
        sam.findViewById(R.id.cc_event_guide_detail_one_tap_email).performClick();
        assertEquals("mailto:sam.rivera@example.com", nextUrl(sam));

        Activity scanned = open("nx://detail/?tableName=contacts&oid=con-scan-1");
        // A contact from the contacts table that came from a scan shows the warning string
        // directly above its name and title.
        assertTrue(texts(scanned).contains(app.getString(R.string.cc_scanned_contact_warning) + "\nRobin Weiss\nBuyer\n"));
    }

    @Test
    public void speakerFromTheSpeakersListThenExhibitorLocationAndPage() throws Exception {
        GuideActivity speakers = Robolectric.buildActivity(GuideActivity.class, new IntentBuilder()
                .buildBaseActivityIntentFromNxUrl(app, "nx://multilevelList/?listName=Speakers&listLevel=1")).setup().get();
        ListView list = speakers.findViewById(android.R.id.list);
        // The list fills asynchronously, so this waits until the adapter has a real first item.
        await(() -> list.getCount() > 0 && list.getAdapter().getItem(0) != null);
        // The row is built straight from the adapter and then passed to performItemClick as the
        // clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).startsWith("Omar Haddad\n"));
        list.performItemClick(row, 0, 0);
        Activity omar = start(shadowOf(speakers).getNextStartedActivity());
        String page = texts(omar);
        assertEquals("Omar Haddad", omar.getTitle().toString());
        assertTrue(page, page.contains("Omar Haddad\nAndroid Lead\nQuay Apps\nNote\n"));
        assertTrue(page.contains("Bio\nOmar leads the Android team at Quay Apps.\nContact Info\n"));
        assertTrue(linked(textView(omar, "https://quayapps.example")));
        assertTrue(page.contains("Modern Android UI\n") && page.contains("Offline-first Apps\n"));
        assertTrue(page.contains("Surveys\nAndroid sessions feedback\n"));
        // The tag view carries the nx URL of the people list filtered by that tag, page size
        // included.
        assertEquals("nx://multilevelList/?listName=PeopleByTag&listLevel=1&tag_oid=tag-android&queryPageSize=20",
                textView(omar, "Android").getTag());
        ((View) textView(omar, "Offline-first Apps").getParent().getParent()).performClick();
        assertEquals("nx://detail/?tableName=activities&oid=ses-offline", nextUrl(omar));

        omar.findViewById(R.id.cc_event_compass_list_bookmark).performClick();
        // The bookmark is stored under the people table and the person's oid, even though the page
        // was reached from the speakers list.
        assertTrue(Bookmark.isBookmark("people", "per-omar"));
        omar.findViewById(R.id.cc_event_guide_detail_note).performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(note).getView()).setText("Ask about Compose");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(omar).contains("Ask about Compose"));
        omar.findViewById(R.id.cc_event_guide_detail_note).performClick();
        note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(note).getView()).setText("");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(texts(omar).contains("Ask about Compose"));
        assertEquals(1, DatabaseUtils.queryNumEntries(StorageManager.getInstance().getWritableDatabase().getDatabase(),
                "deleted_items", "entity_table_name = 'compass_items'"));

        Activity expo = open("nx://detail/?tableName=locations&oid=loc-expo");
        assertTrue(texts(expo).contains("Expo Floor\n"));
        // A location with coordinates shows the map preview, and its location button is tagged
        // with the map URL for that oid.
        assertEquals(View.VISIBLE, expo.findViewById(R.id.cc_event_guide_detail_map_preview).getVisibility());
        assertEquals("nx://map/?oid=loc-expo", expo.findViewById(R.id.cc_event_compass_list_location).getTag());

        Activity fjord = open("nx://detail/?tableName=organizations&oid=org-fjord");
        page = texts(fjord);
        assertTrue(page, page.contains("Fjord Labs\nExpo Floor\n") && page.contains("hello@fjordlabs.example")
                && page.contains("Developer Tools"));
        // On an exhibitor page, the location line links to that location's detail page.
        textView(fjord, "Expo Floor").performClick();
        assertEquals("nx://detail/?tableName=locations&oid=loc-expo", nextUrl(fjord));

        // A section header shows only over rows: the page has no contact fields.
        Activity venue = open("nx://detail/?tableName=pages&oid=pag-venue");
        assertEquals("Venue and Travel", venue.getTitle().toString());
        page = texts(venue);
        assertTrue(page, page.contains("Description\nThe summit takes place") && !page.contains("Contact Info"));
    }

    @Test
    public void scheduleCardsRatingsRestoreAndMissingCoordinates() throws Exception {
        // A session on the schedule shows the session's ratings.
        ActivityController<DetailActivity> card = controller("nx://detail/?tableName=schedule_items&oid=sch-opening&myScheduleCardView=true");
        // Ratings arrive after setup, so the test waits for them before reading the page.
        waitFor(card.get(), "4 ratings");
        assertTrue(texts(card.get()), texts(card.get()).contains("4 ratings") && !texts(card.get()).contains("check-in"));
        // The schedule card layout has no tags section at all, so the lookup finds no view.
        assertNull(card.get().findViewById(R.id.cc_event_guide_detail_tags));

        // The detail of a schedule item stays the detail when the app comes back from a stop.
        ActivityController<DetailActivity> detail = controller("nx://detail/?tableName=schedule_items&oid=sch-coffee");
        // The saved state is written to a Parcel and read back, so anything in it that cannot be
        // parcelled fails here. setDataPosition(0) rewinds before reading.
        Bundle state = new Bundle();
        detail.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity restored = Robolectric.buildActivity(DetailActivity.class, detail.getIntent())
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        idle();
        assertTrue(texts(restored).contains("Check the Fjord Labs booth.") && !texts(restored).contains("Contact Info"));
        // The restored activity must rebuild the full detail layout, with its photos section, not
        // fall back to another view.
        assertTrue(restored.findViewById(R.id.cc_event_guide_detail_photos) != null);

        // A session taken off the program stays on the schedule by its name.
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("DELETE FROM activities WHERE oid = 'ses-opening'");
        // With the activity row deleted, the schedule item still shows the session's title from
        // its own data.
        assertTrue(texts(open("nx://detail/?tableName=schedule_items&oid=sch-opening")).contains("Opening Keynote: Building for the Edge"));

        // A location without coordinates has no map.
        StorageManager.getInstance().getWritableDatabase().getDatabase()
                .execSQL("UPDATE locations SET latitude = NULL, longitude = NULL WHERE oid = 'loc-room-2'");
        Activity room = open("nx://detail/?tableName=locations&oid=loc-room-2");
        // With latitude and longitude set to NULL, the map preview is GONE while the page still
        // shows the location's name.
        assertEquals(View.GONE, room.findViewById(R.id.cc_event_guide_detail_map_preview).getVisibility());
        assertTrue(texts(room).contains("Room 2"));
    }
}
