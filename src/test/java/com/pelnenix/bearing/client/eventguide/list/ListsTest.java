package com.pelnenix.bearing.client.eventguide.list;

import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.idleSlowly;
import static com.pelnenix.Views.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesSearchView;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.view.SimpleSectionedRecyclerViewAdapter;
import com.pelnenix.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sectioned lists: header rows from the model, the pending row of a loading list, sections kept over a stale cursor. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        ServerStandIn.start(443);
        app = RuntimeEnvironment.getApplication();
        StartApp.runService(new Intent(app, StartupService.class));
        Event.setSelectedEvent(EVENT);
    }

    /** Each row's first text ("(loading)" for the pending row), "#" before a row the list may not select. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView first = firstText(adapter.getView(i, null, list));
            rows.append(adapter.isEnabled(i) ? "" : "#").append(first == null ? "(loading)" : first.getText()).append('|');
        }
        return rows.toString();
    }

    private static TextView firstText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    private static String waitFor(ListView list, String end) throws InterruptedException {
        for (int i = 0; i < 100 && !rows(list).endsWith(end); i++) {
            idleSlowly();
        }
        return rows(list);
    }

    @Test
    public void theInviteePickerListsMatchesUnderLetterHeadersAndAPendingRowWhileLoadingOrMoreToCome() throws Exception {
        StringBuilder more = new StringBuilder("INSERT INTO attendees (oid, ordered_display_name) VALUES ('att-m00', 'Merten, 00')");
        for (int i = 1; i < 20; i++) {
            more.append(String.format(", ('att-m%02d', 'Merten, %02d')", i, i));
        }
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL(more.toString());
        String page = new String(new URL(AuthenticationHelper.buildAuthorizationUrl(null, null, false)).openStream()
                .readAllBytes(), StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("code=([^\"]+)").matcher(page);
        assertTrue(code.find());
        assertTrue(new AuthenticationHelper().authenticateUserWithUri(Uri.parse("nx://auth?auth_method=pelnenix&code=" + code.group(1))));
        app.getSharedPreferences("debug_application_settings", 0).edit().putBoolean("appointment_detail_refresh", false)
                .putBoolean("attendee_appointments", false).commit();
        FragmentActivity cards = start(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://mySchedule"));
        shadowOf(cards).clickMenuItem(R.id.action_add_appointment);
        FragmentActivity form = start(shadowOf(cards).getNextStartedActivity());
        for (int i = 0; i < 100 && form.findViewById(R.id.my_schedule_add_name) == null; i++) {
            idleSlowly();
        }
        // while the first load is held back only the pending row shows; loaded (nothing typed yet), no row
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        idle();
        ListView list = form.findViewById(android.R.id.list);
        assertEquals("#(loading)|", rows(list));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        idleSlowly();
        assertEquals("", rows(list));

        AddInviteesSearchView search = form.findViewById(R.id.search_view);
        search.getText().append("er");
        search.setSelection(search.length());
        search.refreshAutoCompleteResults();
        // a page of 20 rows under their letters, and the pending row as more are to come
        String first = waitFor(list, "Merten, 18|#(loading)|");
        assertTrue(first, first.startsWith("#B|Becker, Jo|#M|Merten, 00|Merten, 01|"));
        list.getAdapter().getView(21, null, list); // the last row shows: the next page is asked for
        String all = waitFor(list, "Merten, 19|#R|Rivera, Sam|");
        assertTrue(all, all.startsWith("#B|Becker, Jo|#M|Merten, 00|") && all.endsWith("Merten, 19|#R|Rivera, Sam|"));
    }

    @Test
    public void theScheduleKeepsItsSectionsWhenItsNewCursorIsAlreadyClosed() throws Exception {
        Activity schedule = start(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://activities"));
        RecyclerView list = schedule.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            idleSlowly();
        }
        SimpleSectionedRecyclerViewAdapter sections = (SimpleSectionedRecyclerViewAdapter) list.getAdapter();
        int shown = sections.getItemCount();
        String header = sections.sectionHeaderForPosition(0).title;

        Uri tracks = EventContentProvider.buildListUri(Event.getSelectedEvent(), "activity-tracks").build();
        Cursor closed = app.getContentResolver().query(tracks, null, "start_datetime > ?", new String[]{"2026-05-21 12:00"}, "start_datetime");
        closed.close();
        sections.initWithCursor(closed, "start_datetime");
        assertEquals(shown, sections.getItemCount());
        assertEquals(header, sections.sectionHeaderForPosition(0).title);

        sections.initWithCursor(app.getContentResolver().query(tracks, null, "start_datetime > ?", new String[]{"2026-05-21 12:00"}, "start_datetime"), "start_datetime");
        assertEquals(2, sections.getItemCount());
    }
}
