package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.find;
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
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toolbar;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.view.Circle;
import com.pelnenix.view.ScheduleLayoutNue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The schedule (nx://activities) of the sample event, on a screen tall enough for a day's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScheduleTest {

    /**
     * Set afresh for each test by openEvent; open uses it to build intents, and the calendar test
     * shadows its permissions and content resolver.
     */
    private Application app;

    @Before
    public void openEvent() throws Exception {
        // Runs before each test, so every test starts from the sample event and its seeded
        // sessions.
        app = StartApp.openEvent();
    }

    /**
     * Builds the intent the app builds for the URL, so the activity is routed as in real
     * navigation; setup drives the activity to resumed, and idleSlowly lets its loads settle
     * before views are read.
     */
    private ActivityController<ScheduleActivity> open(String url) throws Exception {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, url);
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        idleSlowly();
        return controller;
    }

    /** Shows the tab (0 schedule, 1 My Schedule) as a swipe does; its page. */
    private static BaseScheduleFragment tab(ScheduleActivity activity, int position) throws Exception {
        // The pager lives in the ScheduleTabsFragment in the container; setting its current item
        // is what switches tabs.
        ScheduleTabsFragment tabs = (ScheduleTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        tabs.pager.setCurrentItem(position);
        idleSlowly();
        // The tag is the one the support library's FragmentPagerAdapter gives a page
        // ("android:switcher:" + pager id + ":" + position), so the page is fetched without
        // touching the adapter.
        return (BaseScheduleFragment) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.pager.getId() + ":" + position);
    }

    /**
     * Selects the spinner entry whose formatted label equals day, either "yyyy-MM-dd" or a
     * before/after label, then waits for expected and returns the page's texts; if no label
     * matches, nothing is selected and expected must already be on the shown day.
     */
    private static String showDay(BaseScheduleFragment page, String day, String expected) throws Exception {
        // The adapter is only read once it exists, since the days load after the page is shown.
        await(() -> page.dateSpinnerAdapter != null);
        for (int i = 0; i < page.dateSpinnerAdapter.getCount(); i++) {
            if (page.dateSpinnerAdapter.getFormattedItem(i).equals(day)) {
                page.daySpinner.setSelection(i);
            }
        }
        return waitFor(page.getView(), expected);
    }

    /** The schedule row showing the name. */
    private static ScheduleLayoutNue row(View root, String name) {
        // The name's view sits directly inside the row layout, so its parent is the row; a deeper
        // nesting would break this cast.
        return (ScheduleLayoutNue) find(root, name).getParent();
    }

    /**
     * A session on the user's schedule has an entry whose entity_record_oid is the session's oid;
     * null means it is not on the schedule.
     */
    private static ScheduleItem scheduleItemOf(String sessionOid) {
        return ScheduleItem.findFirstByField(ScheduleItem.class, "entity_record_oid", sessionOid);
    }

    @Test
    public void scheduleShowsTheChosenDayWithTracksAndLocations() throws Exception {
        // Adds a session dated before the sample event's days, which the spinner lists under its
        // "Before the event" entry.
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("INSERT INTO activities (oid, name, location_name,"
                + " start_datetime, end_datetime) VALUES ('ses-warmup', 'Warm-up Meetup', 'Harbour Bar', '2026-05-19 18:00:00.000', '2026-05-19 20:00:00.000')");
        ScheduleActivity activity = open("nx://activities").get();
        assertEquals("Schedule", activity.getTitle().toString());
        BaseScheduleFragment schedule = tab(activity, 0);
        await(() -> schedule.dateSpinnerAdapter != null);
        // Three entries: the before label at index 0, then the two event days the other tests
        // choose.
        assertEquals(3, schedule.dateSpinnerAdapter.getCount());
        assertEquals("Before the event", schedule.dateSpinnerAdapter.getFormattedItem(0));

        String texts = showDay(schedule, "2026-05-20", "Data Pipelines for Mobile Apps");
        assertTrue(texts, texts.contains("Wednesday, May 20") && texts.contains("Opening Keynote: Building for the Edge")
                && texts.contains("Hall A") && texts.contains("Keynotes") && texts.contains("9:00 AM"));
        // Sessions of the other day and the session before the event must not show on the chosen
        // day.
        assertFalse(texts.contains("Offline-first Apps") || texts.contains("Warm-up Meetup"));
        // The circle's paint is private, so reflection reads the color the keynote row's circle
        // draws with.
        Field paint = Circle.class.getDeclaredField("paint");
        paint.setAccessible(true);
        Circle keynote = row(schedule.getView(), "Opening Keynote: Building for the Edge").findViewById(R.id.list_track_circle);
        assertEquals(0xFFB03A2E, ((Paint) paint.get(keynote)).getColor());
        // Choosing the before label shows the inserted session under its own day heading.
        assertTrue(showDay(schedule, "Before the event", "Warm-up Meetup").contains("Tuesday, May 19"));

        // Switching to tab 1 also retitles the activity and rewrites its intent data to the My
        // Schedule URL.
        tab(activity, 1);
        assertEquals("My Schedule", activity.getTitle().toString());
        assertEquals("nx://mySchedule", activity.getIntent().getDataString());
    }

    @Test
    public void filterNarrowsTheListUntilCleared() throws Exception {
        // The controller is kept so the schedule can be paused, stopped and restarted around the
        // filter screen, as in a real round trip.
        ActivityController<ScheduleActivity> controller = open("nx://activities");
        ScheduleActivity activity = controller.get();
        BaseScheduleFragment schedule = tab(activity, 0);
        showDay(schedule, "2026-05-20", "Data Pipelines for Mobile Apps");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The Filter item is found by title and clicked through its action view, which starts the
        // filter screen for a result.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if ("Filter".equals(item.getTitle().toString())) {
                item.getActionView().performClick();
            }
        }
        // The recorded request supplies the intent that builds the filter activity and that routes
        // its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause().stop();

        // Item 1 of the category list is picked (position 1, id 1); after idling, the same list id
        // holds that category's tracks.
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
        // Apply finishes the filter screen, and its result holds a query string naming the chosen
        // track's oid.
        filter.findViewById(R.id.filter_apply_button).performClick();
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("track_oid=trk-data", result.getStringExtra("filterQueryString"));

        // Restart comes before the result is delivered and resume after it, the order Android uses
        // when returning to the schedule.
        controller.restart();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        controller.resume();
        // The banner alone could show before the reload, so the await also checks that the rows
        // were narrowed to the track.
        waitFor(schedule.getView(), "Filtered: track_oid=trk-data");
        await(() -> texts(schedule.getView()).contains("Data Pipelines for Mobile Apps")
                && !texts(schedule.getView()).contains("Opening Keynote: Building for the Edge"));

        // Clearing the banner drops the filter, and the whole day comes back without the banner.
        schedule.getView().findViewById(R.id.filter_banner_clear_button).performClick();
        String texts = waitFor(schedule.getView(), "Opening Keynote: Building for the Edge");
        assertFalse(texts.contains("Filtered"));

        // A filter can also come in the URL's query; it is applied on open, just as one chosen on
        // the filter screen.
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
        // While signed out, the add toggle starts the sign-in screen and saves nothing.
        row(schedule.getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule).performClick();
        idleSlowly();
        assertEquals(AuthenticationController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(scheduleItemOf("ses-offline"));

        // After signIn, the same toggle saves the session, so it appears on My Schedule for its
        // day.
        StartApp.signIn();
        row(schedule.getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule).performClick();
        String texts = showDay(tab(activity, 1), "2026-05-21", "Offline-first Apps");
        assertTrue(texts, texts.contains("Offline-first Apps"));
        // Back on tab 0, the toggle is selected, marking the session as on the user's schedule.
        View toggle = row(tab(activity, 0).getView(), "Offline-first Apps").findViewById(R.id.list_add_schedule);
        assertTrue(toggle.isSelected());

        // A second click removes the entry; the await polls until the lookup returns null.
        toggle.performClick();
        await(() -> scheduleItemOf("ses-offline") == null);
        BaseScheduleFragment mine = tab(activity, 1);
        // Design review is awaited first, so the day has loaded before the removed session is
        // checked as absent.
        showDay(mine, "2026-05-21", "Design review");
        await(() -> !texts(mine.getView()).contains("Offline-first Apps"));
    }

    /**
     * The export item lives on the My Schedule tab's menu; invalidating rebuilds the menu so its
     * visibility reflects the event's current dates.
     */
    private static MenuItem exportItem(ScheduleActivity activity) throws Exception {
        tab(activity, 1);
        activity.invalidateOptionsMenu();
        idleSlowly();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_export);
    }

    /** The day the given number of days from today, in the event's time zone, as "yyyy-MM-dd". */
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance(Event.getSelectedEventTimeZone());
        day.add(Calendar.DATE, fromToday);
        return Event.getSelectedEvent().getDateFormatter().format(day.getTime());
    }

    /** The sample event, made to run from the first to the last of the given days from today (a null first: its own start). */
    private ScheduleActivity openRunning(Integer first, int last) throws Exception {
        Event event = Event.getSelectedEvent();
        // A null first keeps the stored start date, so only the end moves: openRunning(null, -2)
        // gives an event that ended two days ago.
        if (first != null) {
            event.put("start_date", day(first));
        }
        event.put("end_date", day(last));
        event.save();
        Event.setSelectedEvent("riverside-dev-2026");
        return open("nx://activities").get();
    }

    @Test
    public void scheduleExportsToTheCalendarOnlyWhileTheEventRuns() throws Exception {
        // An event that ended two days ago shows no export item; one ending tomorrow shows it,
        // awaited because the menu is rebuilt after loading.
        assertFalse(exportItem(openRunning(null, -2)).isVisible());
        ScheduleActivity activity = openRunning(null, 1);
        exportItem(activity);
        await(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_export).isVisible());

        // With calendar permissions granted, the export reads the device's calendars; the fake
        // cursor has a first row, and every getLong returns 3, so any id it reads is 3.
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

            // Overridden as a no-op, like the other two methods, so the code under test can close
            // this fake cursor.
            @Override
            public void close() {
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_export);
        idleSlowly();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleSlowly();
        // Only inserts into the events table count: three sessions are exported in order, the
        // third titled Design review.
        List<ShadowContentResolver.InsertStatement> inserts = new ArrayList<>(shadowOf(app.getContentResolver()).getInsertStatements());
        inserts.removeIf(insert -> !CalendarContract.Events.CONTENT_URI.equals(insert.getUri()));
        assertEquals(3, inserts.size());
        assertEquals("Design review", inserts.get(2).getContentValues().getAsString(CalendarContract.Events.TITLE));
        // The event is then marked as exported, and the export item hides again, so the export is
        // offered once.
        assertTrue(Event.findFirstByOid(Event.class, "riverside-dev-2026").isExportedToNativeCalendar());
        assertFalse(exportItem(activity).isVisible());
    }

    @Test
    public void rowsOpenTheirDetail() throws Exception {
        ScheduleActivity activity = open("nx://activities").get();
        showDay(tab(activity, 0), "2026-05-21", "Offline-first Apps");
        // A schedule row opens the detail of its activities record, routed to the same component
        // IntentBuilder gives that URL.
        row(tab(activity, 0).getView(), "Offline-first Apps").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("nx://detail?tableName=activities&oid=ses-offline", detail.getDataString());
        assertEquals(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, detail.getDataString()).getComponent(), detail.getComponent());

        showDay(tab(activity, 1), "2026-05-21", "Design review");
        // A My Schedule row opens its schedule_items record instead of the session.
        row(tab(activity, 1).getView(), "Design review").performClick();
        assertEquals("nx://detail?tableName=schedule_items&oid=sch-design-review",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The days of the page's day spinner, "yyyy-MM-dd" or the before/after label, once loaded; the selected one last after a "|". */
    private static List<String> days(BaseScheduleFragment page) throws Exception {
        // Waits for a loaded, non-empty list of days before reading it.
        await(() -> page.dateSpinnerAdapter != null && page.dateSpinnerAdapter.getCount() > 0);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < page.dateSpinnerAdapter.getCount(); i++) {
            days.add(page.dateSpinnerAdapter.getFormattedItem(i));
        }
        // The selected entry is appended as "|label", so one list compare checks both the days and
        // the choice, e.g. [..., day(0), "|" + day(0)].
        days.add("|" + page.dateSpinnerAdapter.getFormattedItem(page.daySpinner.getSelectedItemPosition()));
        return days;
    }

    @Test
    public void daySpinnerListsTheEventsDaysAndOpensOnTheDayClosestToNow() throws Exception {
        // Uses the stored datetime pattern in the event's time zone, so the inserted session lands
        // five days from now on the event's calendar.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(Event.getSelectedEventTimeZone());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 5);
        // One session five days out, after any event here that ends sooner, fills the "After the
        // event" entry; it starts and ends at the same instant.
        StorageManager.getInstance().getWritableDatabase().getDatabase().execSQL("INSERT INTO activities (oid, name, start_datetime, end_datetime)"
                + " VALUES ('ses-later', 'Later Meetup', '" + format.format(later.getTime()) + "', '" + format.format(later.getTime()) + "')");

        // Up to a week: every day of the event, then a row for the sessions after it; today chosen.
        List<String> days = days(tab(openRunning(-1, 1), 0));
        // Only the tail is compared, since entries such as the before label may come first.
        assertEquals(Arrays.asList(day(-1), day(0), day(1), "After the event", "|" + day(0)), days.subList(days.size() - 5, days.size()));
        // Over once the event has ended: the row after it.
        days = days(tab(openRunning(-3, -2), 0));
        // No event day is today here, so the after entry is the selected one.
        assertEquals(Arrays.asList(day(-3), day(-2), "After the event", "|After the event"), days.subList(days.size() - 4, days.size()));
        // Longer: only the days with sessions, the one closest to today chosen.
        days = days(tab(openRunning(-1, 10), 0));
        assertEquals(Arrays.asList(day(5), "|" + day(5)), days.subList(days.size() - 2, days.size()));
        // Today has no session in this longer event, so it is not listed at all.
        assertFalse(days.contains(day(0)));
    }
}
