package com.pelnenix.bearing.client.eventguide.myschedule;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idleSlowly;
import static com.pelnenix.Views.start;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesSearchView;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.MyScheduleTabsController;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.NestedMyScheduleTabsController;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My Schedule of the sample event, signed in as Alex: hourly cards, appointments, invitees and invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyScheduleTest {

    private static final String EVENT = "riverside-dev-2026";
    /**
     * Set before each test; feature() writes its shared preferences, and the content observer test
     * uses its resolver.
     */
    private Application app;

    /**
     * Runs before every test, so each one starts with the event open and a user signed in; the
     * invitations test clears that session itself near its end.
     */
    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        StartApp.signIn();
    }

    /**
     * commit writes synchronously, so the flag is stored before the activity started next reads
     * it.
     */
    private void feature(String name, boolean on) {
        app.getSharedPreferences("debug_application_settings", Context.MODE_PRIVATE).edit().putBoolean(name, on).commit();
    }

    /** nx://mySchedule; the cards open the phone screens (appointment_detail_refresh off). nested false: appointments off. */
    private FragmentActivity mySchedule(boolean nested) throws Exception {
        // Both flags are rewritten on every call, so a later call with a different argument
        // switches the screen: the tests get NestedMyScheduleTabsController for true and
        // MyScheduleTabsController for false.
        feature("appointment_detail_refresh", false);
        feature("attendee_appointments", nested);
        return start(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://mySchedule"));
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each call starts the activity that
     * was requested after the previous call.
     */
    private static FragmentActivity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The appointment form once its fields are shown (after its invitees are loaded). */
    private static FragmentActivity form(FragmentActivity form) throws Exception {
        // Polls until the name field exists, so callers never get a form whose fields are not yet
        // inflated.
        await(() -> form.findViewById(R.id.my_schedule_add_name) != null);
        return form;
    }

    /** Taps the card or list row holding the text. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        // waitFor makes sure the text is shown first, so find returns a view to climb from.
        waitFor(activity, text);
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the text view up to the ancestor whose parent is a ListView or a
        // StyledRelativeLayout. A list row needs performItemClick with its position to reach the
        // list's item listener, while a card only needs a click.
        while (!(view.getParent() instanceof ListView) && !(view.getParent() instanceof com.pelnenix.view.StyledRelativeLayout)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Runs the main looper after the click so that started activities and background loads can
        // settle.
        idleSlowly();
    }

    /**
     * Saves an editable schedule item without going through the form or the server, using the
     * timestamp format that the form itself stores (compare the start_datetime assertion in the
     * save test).
     */
    private static void appointment(String oid, String name, String start, String end) {
        ScheduleItem item = new ScheduleItem();
        item.put("oid", oid);
        item.put("name", name);
        item.put("start_datetime", start);
        item.put("end_datetime", end);
        item.put("is_editable", true);
        item.save();
    }

    /**
     * Returns the first stored item with that name, or null when there is none; the save test
     * relies on the null to show that an invalid form stored nothing.
     */
    private static ScheduleItem item(String name) {
        return SyncObject.findFirstByField(ScheduleItem.class, "name", name);
    }

    private static JSONObject sent(String oid) throws Exception {
        await(() -> ServerStandIn.appointment(EVENT, oid) != null);
        return ServerStandIn.appointment(EVENT, oid);
    }

    private static String answer(String state) throws Exception {
        // The latest dialog is the chooser opened by the status button. Its list rows exist only
        // after populateItems, so getChildAt would otherwise have no row to click.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        // ACCEPTED maps to row 0 and any other state to row 1; for example, DECLINED clicks
        // position 1.
        int position = state.equals("ACCEPTED") ? 0 : 1;
        list.performItemClick(list.getChildAt(position), position, position);
        await(() -> state.equals(ServerStandIn.reply(EVENT, "sch-sync-talk", "u-alex-morgan")));
        await(() -> ScheduleItemInvitee.UPDATED.equals(SyncObject.findFirstByOid(ScheduleItemInvitee.class, "inv-1")
                .getAsString("state_save_status")));
        return SyncObject.findFirstByOid(ScheduleItemInvitee.class, "inv-1").getState().name();
    }

    @Test
    public void myScheduleShowsTabsWithTheBadgeOrTheDaysHourlyCards() throws Exception {
        // With appointments on, the nested controller fills the container, the badge counts one
        // pending invitation, and the invited talk's text is preceded by its day header.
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
        // With appointments off, the plain tab controller draws hourly cards; waiting for the last
        // inserted title means every seeded card is on screen.
        FragmentActivity cards = mySchedule(false);
        assertTrue(cards.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyScheduleTabsController);
        String texts = waitFor(cards, "Read B");
        // Each contains check covers consecutive texts, so an hour header must come directly
        // before the first card of that hour, and a card's location directly before its status
        // label.
        assertTrue(texts, texts.contains("9 AM\nOpening Keynote: Building for the Edge\n"));
        assertTrue(texts.contains("Coffee break\n") && texts.contains("Expo Floor\nPrivate\n"));
        assertTrue(texts.contains("Talk about sync\n") && texts.contains("Expo Floor\nAwaiting your answer\n"));
        assertTrue(texts.contains("Room 2\nHost\n"));
        assertTrue(texts, texts.contains("11 AM\nStand-up\n11:00 AM - 11:10 AM\n"));

        // The 11:15 stack spreads and stacks again; the 11:30 one stays stacked when the list is drawn again.
        View walk = (View) find(cards.getWindow().getDecorView(), "Walk A").getParent();
        // The animate button sits on the card's parent, one level above the view that holds the
        // title.
        View toggle = ((View) walk.getParent()).findViewById(R.id.cc_my_schedule_card_animate_button);
        toggle.performClick();
        // expandedScheduleItems is static and keyed by item, so the expanded state is tied to the
        // stored items rather than to the row views that a redraw replaces.
        assertTrue(com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel.expandedScheduleItems.contains(item("Walk B")));
        // The schedule-updated broadcast makes the list redraw; the button state of the 11:30
        // stack is then read from its tag and compared as a string, since getTag returns an
        // Object.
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
        // The menu's add action starts the form; next() starts that intent and form() waits for
        // its fields.
        shadowOf(cards).clickMenuItem(R.id.action_add_appointment);
        return form(next(cards));
    }

    private static void pickTime(Activity form, int button, int hour, int minute) {
        // Tapping a start or end field opens a TimePickerDialog; updateTime followed by the
        // positive button sets the field as a user pick would.
        form.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void appointmentIsCheckedSavedListedSentAndEdited() throws Exception {
        FragmentActivity form = addForm();
        EditText name = (EditText) form.findViewById(R.id.my_schedule_add_name);
        // Saving with an empty name sets an error on the name field and stores nothing.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertNotNull(name.getError());
        name.setText("Lunch with Kim");
        ((EditText) form.findViewById(R.id.my_schedule_add_location)).setText("Harbour Deck");
        pickTime(form, R.id.my_schedule_add_start, 12, 30);
        // An end of 12:00 before a start of 12:30 is rejected: the error lands on the end field,
        // and no item with the name is stored.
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
        // Tapping the new card reopens the same form, prefilled, for editing.
        tap(cards, "Lunch with Kim");
        FragmentActivity edit = form(next(cards));
        assertEquals("Lunch with Kim", ((EditText) edit.findViewById(R.id.my_schedule_add_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.my_schedule_add_name)).setText("Lunch with Kim and Jo");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The edit keeps the oid, so the renamed item is the same record.
        assertEquals(lunch.getOid(), item("Lunch with Kim and Jo").getOid());
        await(() -> "Lunch with Kim and Jo".equals(sent(lunch.getOid()).getString("name")));
    }

    /** The invitee picker, opened from the form's Invitees button; its search field. */
    private static AddInviteesSearchView invitees(FragmentActivity form) throws Exception {
        // The picker's search view is added only after the button press, hence the poll before
        // returning it.
        form.findViewById(R.id.my_schedule_add_invitees_button).performClick();
        await(() -> form.findViewById(R.id.search_view) != null);
        return form.findViewById(R.id.search_view);
    }

    private static void type(AddInviteesSearchView search, String text) {
        // Appends to the current text, moves the cursor to the end and refreshes the completions
        // at once, so a second call searches the added letters after what is already in the field.
        search.getText().append(text);
        search.setSelection(search.length());
        search.refreshAutoCompleteResults();
    }

    /** Presses the keys in the search field, as a keyboard does, and searches for what they typed. */
    private static void press(AddInviteesSearchView search, int... keys) {
        // Each key gets a down and then an up event, so the view's key handling sees a full press;
        // the completions are refreshed once after all the keys.
        for (int key : keys) {
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        search.refreshAutoCompleteResults();
    }

    @Test
    public void inviteesAreSearchedAddedUpToNineAndSavedToTheForm() throws Exception {
        // Seeds seven attendees in one multi-row insert; %02d pads the number, so i = 2 gives
        // 'Merten, 02', which matches the names tapped below.
        StringBuilder more = new StringBuilder("INSERT INTO attendees (oid, ordered_display_name) VALUES ('att-m1', 'Merten, 01')");
        for (int i = 2; i <= 7; i++) {
            more.append(String.format(", ('att-m%d', 'Merten, %02d')", i, i));
        }
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL(more.toString());
        FragmentActivity form = addForm();
        // The form activity is itself the controller, so its invitations map can be read after the
        // picker saves.
        MyScheduleAddController controller = (MyScheduleAddController) form;
        AddInviteesSearchView search = invitees(form);
        type(search, "tan");
        tap(form, "Tanaka, Kim");
        // One tap leaves exactly one picked object in the search view.
        assertEquals(1, search.getObjects().size());
        // Saving the picker puts the attendee's oid into the controller's invitations and shows
        // their card on the form.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(controller.getInvitations().containsKey("att-kim"));
        assertTrue(waitFor(form, "Kim Tanaka, PhD").contains("Kim Tanaka, PhD\nResearcher\n"));

        // Kim's invitation and eight picked make nine: past them a tap picks no one and a key types nothing.
        AddInviteesSearchView picker = invitees(form);
        for (int i = 1; i <= 7; i++) {
            type(picker, "mer");
            tap(form, "Merten, 0" + i);
        }
        // With seven picked, the keys still type and search, and the next tap adds an eighth;
        // after that, the tap on the last name adds nothing, as the list of oids shows.
        press(picker, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R);
        tap(form, "Rivera, Sam");
        type(picker, "er");
        tap(form, "Becker, Jo");
        List<String> picked = new ArrayList<>();
        for (JSONObject invitee : picker.getObjects()) {
            picked.add(invitee.getString("oid"));
        }
        assertEquals("[att-m1, att-m2, att-m3, att-m4, att-m5, att-m6, att-m7, att-sam]", picked.toString());
        // At the limit, a further key press leaves the text unchanged.
        String typed = picker.getText().toString();
        press(picker, KeyEvent.KEYCODE_A);
        assertEquals(typed, picker.getText().toString());
    }

    @Test
    public void appointmentOpensItsDetailAndTheStatusButtonAnswers() throws Exception {
        // In nested mode the invited talk is listed; tapping it starts MyScheduleItemController.
        FragmentActivity cards = mySchedule(true);
        tap(cards, "Talk about sync");
        FragmentActivity detail = next(cards);
        assertTrue(detail instanceof MyScheduleItemController);
        // Waits for the status text and then the invitee name, so the later sections of the page
        // have loaded before the whole text is checked.
        waitFor(detail, "Not responded");
        String page = waitFor(detail, "Kim Tanaka");
        assertTrue(page, page.contains("Talk about sync\n"));
        assertTrue(page.contains("Invited by\nSam Rivera\nMobile Developer\nQuay Apps\n"));
        assertTrue(page.contains("Invitees\n") && page.contains("Kim Tanaka"));
        assertTrue(page.contains("Sam wants to compare notes on offline sync."));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_schedule_appointment_status).getVisibility());
        assertEquals("Not responded", ((TextView) detail.findViewById(R.id.my_schedule_appointment_status_text)).getText().toString());
        // Those watching the invitations are told once the answer is saved.
        List<String> told = new ArrayList<>();
        // Watches the event's invitations list URI with notifyForDescendants false, so only
        // notifications on that exact URI count. Each one records the stored invitee state at that
        // moment.
        app.getContentResolver().registerContentObserver(EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(detail), "invitations").build(),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told.add(SyncObject.findFirstByOid(ScheduleItemInvitee.class, "inv-1").getState().name());
                    }
                });
        // The status button opens the chooser that answer() reads from the latest dialog.
        detail.findViewById(R.id.my_schedule_appointment_status).performClick();
        idleSlowly();
        assertEquals("ACCEPTED", answer("ACCEPTED"));
        assertTrue(waitFor(detail, "Accepted").contains("Accepted"));
        // Exactly one notification came, and the invitee was already ACCEPTED when it did.
        assertEquals("[ACCEPTED]", told.toString());
    }

    @Test
    public void invitationsAreAnsweredPerRowAndAskSignedOutUsersToSignIn() throws Exception {
        FragmentActivity tabs = mySchedule(true);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        // Switching tabs by tag and then idling lets the invitations list load.
        idleSlowly();
        assertTrue(waitFor(tabs, "from Sam Rivera").contains("Talk about sync\n"));
        assertTrue(waitFor(tabs, "Not responded").contains("Not responded"));
        // The row's own status button answers from the list; DECLINED picks the chooser's second
        // row.
        tabs.findViewById(R.id.list_item_status).performClick();
        idleSlowly();
        assertEquals("DECLINED", answer("DECLINED"));
        assertTrue(waitFor(tabs, "Declined").contains("Declined"));
        tap(tabs, "Talk about sync");
        // Tapping the row rather than its status opens the item's detail route.
        assertEquals("nx://detail/?tableName=schedule_items&oid=sch-sync-talk", shadowOf(tabs).getNextStartedActivity().getDataString());

        // A fresh screen shows the stored answer, not just the row that was updated on screen.
        FragmentActivity again = mySchedule(true);
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        assertTrue(waitFor(again, "from Sam Rivera").contains("Declined"));

        // Once the session is cleared, the tab shows a sign-in prompt instead of the invitations,
        // and its button starts another activity.
        User.clearUserSession();
        FragmentActivity signedOut = mySchedule(true);
        ((TabHost) signedOut.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Invitations");
        String screen = waitFor(signedOut, "Sign In");
        assertTrue(screen, screen.contains("Sign in to see this.") && !screen.contains("Talk about sync"));
        find(signedOut.getWindow().getDecorView(), "Sign In").performClick();
        assertNotNull(shadowOf(signedOut).getNextStartedActivity());
    }
}
