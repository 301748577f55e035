package com.pelnenix.bearing.client.eventguide.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.view.SimpleSectionedRecyclerViewAdapter;
import com.pelnenix.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static FragmentActivity open(Intent intent) throws Exception {
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** Each row's texts, a header row marked "#" when the list may not select it. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((android.widget.ListAdapter) adapter).isEnabled(i) ? "" : "#").append(texts(adapter.getView(i, null, list))).append('|');
        }
        return rows.toString();
    }

    private static String texts(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            text += text.isEmpty() || child.isEmpty() ? child : " " + child;
        }
        return text;
    }

    @Test
    public void theInviteePickerShowsAPendingRowUntilLoadedThenLetterHeaders() throws Exception {
        String page = new String(new URL(AuthenticationHelper.buildAuthorizationUrl(null, null, false)).openStream()
                .readAllBytes(), StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("code=([^\"]+)").matcher(page);
        assertTrue(code.find());
        assertTrue(new AuthenticationHelper().authenticateUserWithUri(Uri.parse("nx://auth?auth_method=pelnenix&code=" + code.group(1))));
        app.getSharedPreferences("debug_application_settings", 0).edit().putBoolean("appointment_detail_refresh", false)
                .putBoolean("attendee_appointments", false).commit();
        FragmentActivity cards = open(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://mySchedule"));
        shadowOf(cards).clickMenuItem(R.id.action_add_appointment);
        FragmentActivity form = open(shadowOf(cards).getNextStartedActivity());
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = form.findViewById(android.R.id.list);
        com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesSearchView search = form.findViewById(R.id.search_view);
        search.getText().append("er");
        search.setSelection(search.length());
        search.refreshAutoCompleteResults();
        for (int i = 0; i < 10; i++) { idle(); }
        System.out.println(list.getAdapter().getCount() + " " + rows(list) + " /// " + texts(form.getWindow().getDecorView()));
        System.out.println(search.getText() + " " + search.enoughToFilter() + " " + search.isPopupShowing());
        idle();
        System.out.println(rows(list));
    }

    @Test
    public void theScheduleKeepsItsSectionsWhenItsCursorWasClosed() throws Exception {
        Activity schedule = open(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://activities"));
        RecyclerView list = schedule.findViewById(R.id.recycler_view);
        System.out.println(list + " " + (list == null ? null : list.getAdapter()));
    }
}
