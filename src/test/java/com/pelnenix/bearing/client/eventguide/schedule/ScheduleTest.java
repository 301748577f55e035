package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.Views.idleSlowly;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationController;
import com.pelnenix.bearing.client.eventguide.reminders.SessionDetailReminderDialogFrag;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.view.Circle;
import com.pelnenix.view.ScheduleLayoutNue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The schedule (nx://activities) of the sample event, on a screen tall enough for a day's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScheduleTest {

    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.runService(new Intent(app, StartupService.class));
        Event.setSelectedEvent("riverside-dev-2026");
    }

    private ActivityController<ScheduleActivity> open(String url) throws Exception {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url);
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        idleSlowly();
        return controller;
    }

    /** Shows the tab (0 schedule, 1 My Schedule) as a swipe does; its page. */
    private static BaseScheduleFragment tab(ScheduleActivity activity, int position) throws Exception {
        ScheduleTabsFragment tabs = (ScheduleTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        tabs.pager.setCurrentItem(position);
        idleSlowly();
        return (BaseScheduleFragment) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.pager.getId() + ":" + position);
    }

    private static String showDay(BaseScheduleFragment page, String day, String expected) throws Exception {
        for (int i = 0; i < 100 && page.dateSpinnerAdapter == null; i++) {
            idleSlowly();
        }
        for (int i = 0; i < page.dateSpinnerAdapter.getCount(); i++) {
            if (page.dateSpinnerAdapter.getFormattedItem(i).equals(day)) {
                page.daySpinner.setSelection(i);
            }
        }
        return waitFor(page.getView(), expected);
    }

    /** The schedule row showing the name. */
    private static ScheduleLayoutNue row(View root, String name) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(name)) {
            return (ScheduleLayoutNue) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ScheduleLayoutNue found = row(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ScheduleItem scheduleItemOf(String sessionOid) {
        return ScheduleItem.findFirstByField(ScheduleItem.class, "entity_record_oid", sessionOid);
    }

    @Test
    public void scheduleShowsTheChosenDayWithTracksAndLocations() throws Exception {
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("INSERT INTO activities (oid, name, location_name,"
                + " start_datetime, end_datetime) VALUES ('ses-warmup', 'Warm-up Meetup', 'Harbour Bar', '2026-05-19 18:00:00.000', '2026-05-19 20:00:00.000')");
        ScheduleActivity activity = open("nx://activities").get();
        assertEquals("Schedule", activity.getTitle().toString());
        BaseScheduleFragment schedule = tab(activity, 0);
        for (int i = 0; i < 100 && schedule.dateSpinnerAdapter == null; i++) {
            idleSlowly();
        }
        assertEquals(3, schedule.dateSpinnerAdapter.getCount());
        assertEquals("Before the event", schedule.dateSpinnerAdapter.getFormattedItem(0));

        String texts = showDay(schedule, "2026-05-20", "Data Pipelines for Mobile Apps");
        assertTrue(texts, texts.contains("Wednesday, May 20") && texts.contains("Opening Keynote: Building for the Edge")
                && texts.contains("Hall A") && texts.contains("Keynotes") && texts.contains("9:00 AM"));
        assertFalse(texts.contains("Offline-first Apps") || texts.contains("Warm-up Meetup"));
        Field paint = Circle.class.getDeclaredField("paint");
        paint.setAccessible(true);
        Circle keynote = row(schedule.getView(), "Opening Keynote: Building for the Edge").findViewById(R.id.list_track_circle);
        assertEquals(0xFFB03A2E, ((Paint) paint.get(keynote)).getColor());
        assertTrue(showDay(schedule, "Before the event", "Warm-up Meetup").contains("Tuesday, May 19"));

        tab(activity, 1);
        assertEquals("My Schedule", activity.getTitle().toString());
        assertEquals("nx://mySchedule", activity.getIntent().getDataString());
    }

    @Test
    public void filterNarrowsTheListUntilCleared() throws Exception {
        ActivityController<ScheduleActivity> controller = open("nx://activities");
        ScheduleActivity activity = controller.get();
        BaseScheduleFragment schedule = tab(activity, 0);
        showDay(schedule, "2026-05-20", "Data Pipelines for Mobile Apps");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if ("Filter".equals(item.getTitle().toString())) {
                item.getActionView().performClick();
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause().stop();

        ScheduleFilterActivity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, request.intent).setup().get();
        ListView categories = filter.findViewById(android.R.id.list);
        categories.performItemClick(null, 1, 1);
        idleSlowly();
        ListView tracks = filter.findViewById(android.R.id.list);
        for (int i = 0; i < tracks.getCount(); i++) {
            if ("Data".equals(tracks.getItemAtPosition(i))) {
                tracks.performItemClick(null, i, i);
            }
        }
        filter.findViewById(R.id.filter_apply_button).performClick();
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("track_oid=trk-data", result.getStringExtra("filterQueryString"));

        controller.restart();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        controller.resume();
        String texts = waitFor(schedule.getView(), "Filtered: track_oid=trk-data");
        for (int i = 0; i < 100 && !(texts.contains("Data Pipelines for Mobile Apps") && !texts.contains("Opening Keynote: Building for the Edge")); i++) {
            idleSlowly();
            texts = texts(schedule.getView());
        }
        assertTrue(texts, texts.contains("Data Pipelines for Mobile Apps"));
        assertFalse(texts.contains("Opening Keynote: Building for the Edge"));

        schedule.getView().findViewById(R.id.filter_banner_clear_button).performClick();
        texts = waitFor(schedule.getView(), "Opening Keynote: Building for the Edge");
        assertFalse(texts.contains("Filtered"));

        BaseScheduleFragment tagged = tab(open("nx://activities?tag_oid=tag-android").get(), 0);
        texts = showDay(tagged, "2026-05-20", "Modern Android UI");
        assertTrue(texts.contains("Filtered: tag_oid=tag-android"));
        assertFalse(texts.contains("Data Pipelines for Mobile Apps"));
    }

    @Test
    public void rowToggleAddsAndRemovesASessionAfterSignIn() throws Exception {
        ScheduleActivity activity = open("nx://activities").get();
        BaseScheduleFragment schedule = tab(activity, 0);
        showDay(schedule, "2026-05-21", "Offline-first Apps");
        row(schedule.getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule).performClick();
        idleSlowly();
        assertEquals(AuthenticationController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(scheduleItemOf("ses-offline"));

        User user = new User();
        user.put("oid", "user-1");
        user.put("ident", "u-alex-morgan");
        user.put("access_token", "token");
        user.save();
        user.reload();
        row(schedule.getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule).performClick();
        String texts = showDay(tab(activity, 1), "2026-05-21", "Offline-first Apps");
        assertTrue(texts, texts.contains("Offline-first Apps"));
        View toggle = row(tab(activity, 0).getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule);
        assertTrue(toggle.isSelected());

        toggle.performClick();
        for (int i = 0; i < 50 && scheduleItemOf("ses-offline") != null; i++) {
            idleSlowly();
        }
        assertNull(scheduleItemOf("ses-offline"));
        BaseScheduleFragment mine = tab(activity, 1);
        texts = showDay(mine, "2026-05-21", "Design review");
        for (int i = 0; i < 100 && texts.contains("Offline-first Apps"); i++) {
            idleSlowly();
            texts = texts(mine.getView());
        }
        assertFalse(texts.contains("Offline-first Apps"));
    }

    private static MenuItem exportItem(ScheduleActivity activity) throws Exception {
        tab(activity, 1);
        activity.invalidateOptionsMenu();
        idleSlowly();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_export);
    }

    /** The sample event, made to end the given number of days from today. */
    private ScheduleActivity openEndingIn(int days) throws Exception {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, days);
        Event event = Event.getSelectedEvent();
        event.put("end_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()));
        event.save();
        Event.setSelectedEvent("riverside-dev-2026");
        return open("nx://activities").get();
    }

    @Test
    public void scheduleExportsToTheCalendarOnlyWhileTheEventRuns() throws Exception {
        assertFalse(exportItem(openEndingIn(-2)).isVisible());
        ScheduleActivity activity = openEndingIn(1);
        MenuItem export = exportItem(activity);
        for (int i = 0; i < 100 && !export.isVisible(); i++) {
            idleSlowly();
            export = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_export);
        }
        assertTrue(export.isVisible());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return 3;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_export);
        idleSlowly();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleSlowly();
        List<ShadowContentResolver.InsertStatement> inserts = new java.util.ArrayList<>(shadowOf(app.getContentResolver()).getInsertStatements());
        inserts.removeIf(insert -> !CalendarContract.Events.CONTENT_URI.equals(insert.getUri()));
        assertEquals(3, inserts.size());
        assertEquals("Design review", inserts.get(2).getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertTrue(Event.findFirstByOid(Event.class, "riverside-dev-2026").isExportedToNativeCalendar());
        assertFalse(exportItem(activity).isVisible());
    }

    @Test
    public void rowsOpenTheirDetail() throws Exception {
        ScheduleActivity activity = open("nx://activities").get();
        showDay(tab(activity, 0), "2026-05-21", "Offline-first Apps");
        row(tab(activity, 0).getView(), "Offline-first Apps").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("nx://detail?tableName=activities&oid=ses-offline", detail.getDataString());
        assertEquals(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, detail.getDataString()).getComponent(), detail.getComponent());

        showDay(tab(activity, 1), "2026-05-21", "Design review");
        row(tab(activity, 1).getView(), "Design review").performClick();
        assertEquals("nx://detail?tableName=schedule_items&oid=sch-design-review",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Stands for the session detail that opens the reminder dialog. */
    public static class Target extends Fragment {
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = requestCode == 9001 && resultCode == Activity.RESULT_OK ? data : null;
        }
    }

    private static AlertDialog chooseReminder(ScheduleActivity activity, Target target, Session session, int option) throws Exception {
        SessionDetailReminderDialogFrag dialog = new SessionDetailReminderDialogFrag();
        dialog.setTargetFragment(target, 9001);
        dialog.setRemindable(session);
        dialog.show(activity.getSupportFragmentManager(), "SESSION_DETAIL_REMINDER_DIALOG_TAG");
        idleSlowly();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shown.getListView().performItemClick(null, option, option);
        idleSlowly();
        return shown;
    }

    @Test
    public void reminderIsSetChangedAndClearedAndTheDetailLearnsIt() throws Exception {
        ScheduleActivity activity = open("nx://activities").get();
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "detail").commit();
        idleSlowly();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(Event.getSelectedEventTimeZone());
        Session session = Session.findFirstByOid(Session.class, "ses-offline");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 2);
        session.put("start_datetime", format.format(start.getTime()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

        chooseReminder(activity, target, session, 4);
        assertTrue(target.result.getBooleanExtra("CREATED_OR_UPDATED", false));
        assertEquals(start.getTimeInMillis() / 1000 - 3600, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idleSlowly();
        assertEquals("nx://detail?tableName=activities&oid=ses-offline", shadowOf(shadowOf((NotificationManager)
                app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString());

        AlertDialog changing = chooseReminder(activity, target, session, 2);
        assertEquals("Set Reminder - 1 hour before", shadowOf(changing).getTitle().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start.getTimeInMillis() / 1000 - 900, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        chooseReminder(activity, target, session, 0);
        assertFalse(target.result.getBooleanExtra("CREATED_OR_UPDATED", true));
        assertNull(Reminder.reminderForRemindable(session));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 10);
        session.put("start_datetime", format.format(start.getTime()));
        chooseReminder(activity, target, session, 4);
        assertEquals("The reminder could not be set.", ShadowToast.getTextOfLatestToast());
        assertNull(Reminder.reminderForRemindable(session));
    }

    @Test
    public void daySpinnerRowsAndTheDayClosestToNow() {
        Event event = new Event();
        event.put("start_date", "2026-05-20");
        event.put("end_date", "2026-05-21");
        event.put("time_zone", "Europe/Berlin");
        BaseScheduleFragment.DateSpinnerLoaderCallbacks callbacks = new ScheduleListFragment().new DateSpinnerLoaderCallbacks();
        MatrixCursor query = new MatrixCursor(new String[] {"_id", "display_text"});
        query.addRow(new Object[] {1, "Before the event"});
        query.addRow(new Object[] {2, "2026 05 21 4"});
        query.addRow(new Object[] {3, "After the event"});
        DateSpinnerAdapter shortEvent = new DateSpinnerAdapter(app, callbacks.setupCursorWithEventRange(query, event));
        assertEquals(4, shortEvent.getCount());
        assertEquals("2026-05-20", shortEvent.getFormattedItem(1));
        assertEquals("After the event", shortEvent.getFormattedItem(3));
        assertEquals(0, shortEvent.getClosestPositionToDate(event, day(2026, 5, 1)));
        assertEquals(2, shortEvent.getClosestPositionToDate(event, day(2026, 5, 21)));
        assertEquals(3, shortEvent.getClosestPositionToDate(event, day(2026, 12, 1)));
        DateSpinnerAdapter plain = new DateSpinnerAdapter(app, callbacks.setupCursorWithEventRange(
                new MatrixCursor(new String[] {"_id", "display_text"}), event));
        assertEquals(2, plain.getCount());
        assertEquals(1, plain.getClosestPositionToDate(event, day(2026, 12, 1)));

        event.put("end_date", "2026-06-20");
        Cursor longEvent = callbacks.setupCursorWithEventRange(query, event);
        assertEquals(3, longEvent.getCount());
        DateSpinnerAdapter empty = new DateSpinnerAdapter(app, callbacks.setupCursorWithEventRange(
                new MatrixCursor(new String[] {"_id", "display_text"}), event));
        assertEquals(1, empty.getCount());
        assertEquals("2026-05-20", empty.getFormattedItem(0));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0);
        return calendar;
    }
}
