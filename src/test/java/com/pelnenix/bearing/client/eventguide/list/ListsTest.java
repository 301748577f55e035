/*
 * Drives the invitee picker of the add-appointment form under Robolectric and checks the rows its
 * list adapter produces, both while a load is held back and once matches arrive. The rows helper
 * flattens every adapter position into one "text|" string, and firstText supplies each row's text.
 * waitFor polls that string until it ends with an expected suffix. The test inserts 20 extra
 * attendees before sign-in and holds the first AsyncTask to catch the pending row on its own. It
 * then types a query and pages through the results by asking for the view of the last data row.
 */
package com.pelnenix.bearing.client.eventguide.list;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesSearchView;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Sectioned lists: header rows from the model and the pending row of a loading list. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Reassigned by openEvent before every test, so no test sees another's application state.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    /** Each row's first text ("(loading)" for the pending row), "#" before a row the list may not select. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // getView is called with a null convertView, so every row is inflated fresh and shows
        // exactly what the adapter binds for that position.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView first = firstText(adapter.getView(i, null, list));
            // A disabled position gets a "#" prefix: a header row "M" that cannot be selected
            // renders as "#M|". A row with no TextView at all becomes "(loading)".
            rows.append(adapter.isEnabled(i) ? "" : "#").append(first == null ? "(loading)" : first.getText()).append('|');
        }
        return rows.toString();
    }

    private static TextView firstText(View view) {
        // Searches depth first, so the first TextView in child order wins. For a view that is not
        // a ViewGroup the loop never runs and only the view itself is tested.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    private static String waitFor(ListView list, String end) throws Exception {
        // The rows are built again after await returns, so the caller gets the state that met the
        // condition.
        await(() -> rows(list).endsWith(end));
        return rows(list);
    }

    @Test
    public void theInviteePickerListsMatchesUnderLetterHeadersAndAPendingRowWhileLoadingOrMoreToCome() throws Exception {
        // Builds one multi-row INSERT. The first tuple is index 00 and the loop appends indexes 01
        // to 19, so 20 rows go in with a single execSQL.
        StringBuilder more = new StringBuilder("INSERT INTO attendees (oid, ordered_display_name) VALUES ('att-m00', 'Merten, 00')");
        for (int i = 1; i < 20; i++) {
            more.append(String.format(", ('att-m%02d', 'Merten, %02d')", i, i));
        }
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL(more.toString());
        StartApp.signIn();
        // commit writes synchronously, so both debug flags are already false when the schedule
        // activity starts and reads them.
        app.getSharedPreferences("debug_application_settings", Context.MODE_PRIVATE).edit().putBoolean("appointment_detail_refresh", false)
                .putBoolean("attendee_appointments", false).commit();
        FragmentActivity cards = start(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://mySchedule"));
        shadowOf(cards).clickMenuItem(R.id.action_add_appointment);
        FragmentActivity form = start(shadowOf(cards).getNextStartedActivity());
        // The picker button is only clicked once the form's fields exist.
        await(() -> form.findViewById(R.id.my_schedule_add_name) != null);
        // while the first load is held back only the pending row shows; loaded (nothing typed yet), no row
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask submitted from now on is queued in held instead of running, which keeps
        // the first load pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        idle();
        ListView list = form.findViewById(android.R.id.list);
        assertEquals("#(loading)|", rows(list));
        // The executor is restored before the held tasks run, so any tasks they start run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        // With nothing typed the finished load has no rows, and the pending row goes away too.
        await(() -> rows(list).isEmpty());

        AddInviteesSearchView search = form.findViewById(R.id.search_view);
        search.getText().append("er");
        search.setSelection(search.length());
        // Editing the text alone is not relied on; the autocomplete query is triggered explicitly
        // with the cursor at the end.
        search.refreshAutoCompleteResults();
        // a page of 20 rows under their letters, and the pending row as more are to come
        String first = waitFor(list, "Merten, 18|#(loading)|");
        assertTrue(first, first.startsWith("#B|Becker, Jo|#M|Merten, 00|Merten, 01|"));
        // Positions run 0 "#B", 1 the B match, 2 "#M", and 3 to 21 the M matches 00 to 18, so 21
        // is the last data row and 22 is the pending row.
        list.getAdapter().getView(21, null, list); // the last row shows: the next page is asked for
        // The second page adds M match 19 and an R header with its match; the pending row is gone
        // because nothing more is to come.
        String all = waitFor(list, "Merten, 19|#R|Rivera, Sam|");
        assertTrue(all, all.startsWith("#B|Becker, Jo|#M|Merten, 00|") && all.endsWith("Merten, 19|#R|Rivera, Sam|"));
    }
}
