package com.pelnenix.bearing.client.eventguide.myschedule;

import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idleSlowly;
import static com.pelnenix.Views.start;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesSearchView;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.MyScheduleTabsController;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.NestedMyScheduleTabsController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My Schedule of the sample event, signed in as Alex: hourly cards, appointments, invitees and invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyScheduleTest {

    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        ServerStandIn.start(443);
        app = RuntimeEnvironment.getApplication();
        StartApp.runService(new Intent(app, StartupService.class));
        Event.setSelectedEvent(EVENT);
        String page = new String(new URL(AuthenticationHelper.buildAuthorizationUrl(null, null, false)).openStream()
                .readAllBytes(), StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("code=([^\"]+)").matcher(page);
        assertTrue(code.find());
        assertTrue(new AuthenticationHelper().authenticateUserWithUri(Uri.parse("nx://auth?auth_method=pelnenix&code=" + code.group(1))));
    }

    private void feature(String name, boolean on) {
        app.getSharedPreferences("debug_application_settings", 0).edit().putBoolean(name, on).commit();
    }

    /** nx://mySchedule; the cards open the phone screens (appointment_detail_refresh off). nested false: appointments off. */
    private FragmentActivity mySchedule(boolean nested) throws Exception {
        feature("appointment_detail_refresh", false);
        feature("attendee_appointments", nested);
        return start(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://mySchedule"));
    }

    private static FragmentActivity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The appointment form once its fields are shown (after its invitees are loaded). */
    private static FragmentActivity form(FragmentActivity form) throws InterruptedException {
        for (int i = 0; i < 100 && form.findViewById(R.id.my_schedule_add_name) == null; i++) {
            idleSlowly();
        }
        return form;
    }

    /** Taps the card or list row holding the text. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(activity, text);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof ListView) && !(view.getParent() instanceof com.pelnenix.view.StyledRelativeLayout)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        idleSlowly();
    }

    private static void appointment(String oid, String name, String start, String end) {
        ScheduleItem item = new ScheduleItem();
        item.put("oid", oid);
        item.put("name", name);
        item.put("start_datetime", start);
        item.put("end_datetime", end);
        item.put("is_editable", true);
        item.save();
    }

    private static ScheduleItem item(String name) {
        return SyncObject.findFirstByField(ScheduleItem.class, "name", name);
    }

    private static JSONObject sent(String oid) throws Exception {
        for (int i = 0; i < 100 && ServerStandIn.appointment(EVENT, oid) == null; i++) {
            idleSlowly();
        }
        return ServerStandIn.appointment(EVENT, oid);
    }

    private static String answer(String state) throws Exception {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        int position = state.equals("ACCEPTED") ? 0 : 1;
        list.performItemClick(list.getChildAt(position), position, position);
        for (int i = 0; i < 100 && !state.equals(ServerStandIn.reply(EVENT, "sch-sync-talk", "u-alex-morgan")); i++) {
            idleSlowly();
        }
        ScheduleItemInvitee invitee = SyncObject.findFirstByOid(ScheduleItemInvitee.class, "inv-1");
        for (int i = 0; i < 100 && !ScheduleItemInvitee.UPDATED.equals(invitee.getAsString("state_save_status")); i++) {
            idleSlowly();
            invitee = SyncObject.findFirstByOid(ScheduleItemInvitee.class, "inv-1");
        }
        assertEquals(ScheduleItemInvitee.UPDATED, invitee.getAsString("state_save_status"));
        return invitee.getState().name();
    }

    @Test
    public void myScheduleShowsTabsWithTheBadgeOrTheDaysHourlyCards() throws Exception {
        FragmentActivity nested = mySchedule(true);
        assertTrue(nested.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NestedMyScheduleTabsController);
        assertEquals("1", ((TextView) nested.findViewById(R.id.notifications_badge_count)).getText().toString());
        assertTrue(waitFor(nested, "Talk about sync").contains("Thu, May 21\n"));

        // One card at 11:00, two stacked at 11:15 and at 11:30.
        appointment("a0", "Stand-up", "2026-05-20 11:00:00.000", "2026-05-20 11:10:00.000");
        appointment("a1", "Walk A", "2026-05-20 11:15:00.000", "2026-05-20 11:25:00.000");
        appointment("a2", "Walk B", "2026-05-20 11:20:00.000", "2026-05-20 11:25:00.000");
        appointment("a3", "Read A", "2026-05-20 11:30:00.000", "2026-05-20 11:40:00.000");
        appointment("a4", "Read B", "2026-05-20 11:35:00.000", "2026-05-20 11:40:00.000");
        FragmentActivity cards = mySchedule(false);
        assertTrue(cards.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyScheduleTabsController);
        String texts = waitFor(cards, "Read B");
        assertTrue(texts, texts.contains("9 AM\nOpening Keynote: Building for the Edge\n"));
        assertTrue(texts.contains("Coffee break\n") && texts.contains("Expo Floor\nPrivate\n"));
        assertTrue(texts.contains("Talk about sync\n") && texts.contains("Expo Floor\nAwaiting your answer\n"));
        assertTrue(texts.contains("Room 2\nHost\n"));
        assertTrue(texts, texts.contains("11 AM\nStand-up\n11:00 AM - 11:10 AM\n"));

        // The 11:15 stack spreads and stacks again; the 11:30 one stays stacked when the list is drawn again.
        View walk = (View) find(cards.getWindow().getDecorView(), "Walk A").getParent();
        View toggle = ((View) walk.getParent()).findViewById(R.id.cc_my_schedule_card_animate_button);
        toggle.performClick();
        assertTrue(com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel.expandedScheduleItems.contains(item("Walk B")));
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnenix.schedule.updated"));
        waitFor(cards, "Read B");
        idleSlowly();
        View read = (View) find(cards.getWindow().getDecorView(), "Read A").getParent();
        assertEquals("EXPANDED", String.valueOf(((View) read.getParent()).findViewById(R.id.cc_my_schedule_card_animate_button)
                .getTag(R.id.cc_my_schedule_card_animate_button_tag_button_state)));
    }

    /** The appointment form, opened from My Schedule's menu. */
    private FragmentActivity addForm() throws Exception {
        FragmentActivity cards = mySchedule(false);
        shadowOf(cards).clickMenuItem(R.id.action_add_appointment);
        return form(next(cards));
    }

    private static void pickTime(Activity form, int button, int hour, int minute) throws InterruptedException {
        form.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idleSlowly();
    }

    @Test
    public void appointmentIsCheckedSavedListedSentAndEdited() throws Exception {
        FragmentActivity form = addForm();
        EditText name = (EditText) form.findViewById(R.id.my_schedule_add_name);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertNotNull(name.getError());
        name.setText("Lunch with Kim");
        ((EditText) form.findViewById(R.id.my_schedule_add_location)).setText("Harbour Deck");
        pickTime(form, R.id.my_schedule_add_start, 12, 30);
        pickTime(form, R.id.my_schedule_add_end, 12, 0);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertNotNull(((TextView) form.findViewById(R.id.my_schedule_add_end)).getError());
        assertEquals(null, item("Lunch with Kim"));

        pickTime(form, R.id.my_schedule_add_end, 13, 15);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ScheduleItem lunch = item("Lunch with Kim");
        assertEquals("2026-05-20 12:30:00.000", lunch.getAsString("start_datetime"));
        assertEquals("u-alex-morgan", lunch.getOrganizer());
        assertEquals("Harbour Deck", sent(lunch.getOid()).getString("location"));

        FragmentActivity cards = mySchedule(false);
        assertTrue(waitFor(cards, "Lunch with Kim").contains("12 PM\nLunch with Kim\n"));
        tap(cards, "Lunch with Kim");
        FragmentActivity edit = form(next(cards));
        assertEquals("Lunch with Kim", ((EditText) edit.findViewById(R.id.my_schedule_add_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.my_schedule_add_name)).setText("Lunch with Kim and Jo");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(lunch.getOid(), item("Lunch with Kim and Jo").getOid());
        for (int i = 0; i < 100 && !"Lunch with Kim and Jo".equals(sent(lunch.getOid()).getString("name")); i++) {
            idleSlowly();
        }
        assertEquals("Lunch with Kim and Jo", sent(lunch.getOid()).getString("name"));
    }

    private static void type(AddInviteesSearchView search, String text) {
        search.getText().append(text);
        search.setSelection(search.length());
        search.refreshAutoCompleteResults();
    }

    @Test
    public void inviteesAreSearchedAddedUpToNineAndSavedToTheForm() throws Exception {
        FragmentActivity form = addForm();
        MyScheduleAddController controller = (MyScheduleAddController) form;
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        idleSlowly();
        AddInviteesSearchView search = (AddInviteesSearchView) form.findViewById(R.id.search_view);
        type(search, "tan");
        tap(form, "Tanaka, Kim");
        assertEquals(1, search.getObjects().size());
        shadowOf(form).clickMenuItem(R.id.action_save);
        idleSlowly();
        assertTrue(controller.getInvitations().containsKey("att-kim"));
        assertTrue(waitFor(form, "Kim Tanaka, PhD").contains("Kim Tanaka, PhD\nResearcher\n"));

        for (int i = 1; i <= 7; i++) {
            controller.getInvitations().put("att-x" + i, new JSONObject());
        }
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        idleSlowly();
        search = (AddInviteesSearchView) form.findViewById(R.id.search_view);
        type(search, "er");
        tap(form, "Rivera, Sam");
        type(search, "er");
        tap(form, "Becker, Jo");
        assertEquals(1, search.getObjects().size());
        assertEquals("att-sam", search.getObjects().get(0).getString("oid"));
        assertTrue(search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_A)));
    }

    @Test
    public void appointmentOpensItsDetailAndTheStatusButtonAnswers() throws Exception {
        FragmentActivity cards = mySchedule(true);
        tap(cards, "Talk about sync");
        FragmentActivity detail = next(cards);
        assertTrue(detail instanceof MyScheduleItemController);
        assertTrue(waitFor(detail, "Not responded").contains("Talk about sync"));
        detail.findViewById(R.id.my_schedule_appointment_status).performClick();
        idleSlowly();
        assertEquals("ACCEPTED", answer("ACCEPTED"));
        assertTrue(waitFor(detail, "Accepted").contains("Accepted"));
    }

    @Test
    public void invitationsAreAnsweredPerRowAndAskSignedOutUsersToSignIn() throws Exception {
        FragmentActivity tabs = mySchedule(true);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        idleSlowly();
        assertTrue(waitFor(tabs, "from Sam Rivera").contains("Talk about sync\n"));
        assertTrue(waitFor(tabs, "Not responded").contains("Not responded"));
        tabs.findViewById(R.id.list_item_status).performClick();
        idleSlowly();
        assertEquals("DECLINED", answer("DECLINED"));
        assertTrue(waitFor(tabs, "Declined").contains("Declined"));
        tap(tabs, "Talk about sync");
        assertEquals("nx://detail/?tableName=schedule_items&oid=sch-sync-talk", shadowOf(tabs).getNextStartedActivity().getDataString());

        FragmentActivity again = mySchedule(true);
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        assertTrue(waitFor(again, "from Sam Rivera").contains("Declined"));

        User.clearUserSession();
        FragmentActivity signedOut = mySchedule(true);
        ((TabHost) signedOut.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        assertTrue(waitFor(signedOut, "Sign In").contains("Sign in to see this."));
        assertFalse(waitFor(signedOut, "Talk about sync").contains("Talk about sync"));
        find(signedOut.getWindow().getDecorView(), "Sign In").performClick();
        assertNotNull(shadowOf(signedOut).getNextStartedActivity());
    }
}
