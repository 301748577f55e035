/*
 * Tests the event guide under Robolectric after StartApp opens an event, starting from the splash
 * that hands on to the guide's home. It checks paged launch buttons and a banner on phones, every
 * button on tablets, buttons opening their targets, locked buttons asking to sign in, and a side
 * menu leading to items, settings and the directory. Further tests cover work done on first open
 * (map unpacking, push and Bluetooth prompts, beacon monitoring) and the binding to
 * LockedContentService. Started activities are read with getNextStartedActivity and started
 * services with startedService; both remove what they return.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import static com.pelnenix.StartApp.runService;
import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idle;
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventguide.settings.SettingsActivity;
import com.pelnenix.bearing.client.eventguide.settings.SettingsFragment;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.notifications.push.PushNotificationService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.navigation.LockedContentService;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.PreferenceUtils;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.view.LaunchAreaPageIndicator;
import com.pelnenix.bearing.client.view.LaunchAreaPaginationView;
import com.pelnenix.bearing.game.model.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The event guide: an event's splash screen opens its home, nx://home. */
@RunWith(RobolectricTestRunner.class)
public class EventGuideTest {

    private static final String EVENT = "riverside-dev-2026";
    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
    }

    private ActivityController<EventGuideController> guide(Intent intent) {
        // setup runs the lifecycle up to visible, and idle then runs the work posted to the main
        // looper.
        ActivityController<EventGuideController> controller = Robolectric.buildActivity(EventGuideController.class, intent).setup();
        idle();
        return controller;
    }

    /** The splash screen of the event hands on to its home, nx://home. */
    private EventGuideController home() {
        // The splash is built for the selected event, and the intent it starts is fed to guide, so
        // home returns the screen the splash leads to.
        Intent splash = new Intent(app, SplashController.class).putExtra("com.pelnenix.activeEvent", Event.getSelectedEvent());
        return guide(next(Robolectric.buildActivity(SplashController.class, splash).setup().get())).get();
    }

    private static Intent next(Activity activity) {
        // Returns null when nothing was started; each call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void swipeLeft(View view) {
        // Moves from x 250 to x 40 at y 5 over 30 milliseconds, a 210 pixel fling to the left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 5, 0));
    }

    /**
     * A 320 by 400 dp screen holds fewer buttons than the home has, so the buttons are spread over
     * several pages.
     */
    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void homeShowsLaunchButtonsInPagesAndTheBanner() {
        EventGuideController guide = home();
        String screen = texts(guide.findViewById(R.id.container));
        assertTrue(screen, screen.contains("Schedule\nMy Schedule\nSpeakers\n") && screen.contains("Messages\nInfo\n"));
        assertFalse(screen.contains("Staff Room"));
        String banner = texts(guide.findViewById(R.id.sm_layout_banner));
        // The banner shows one of two sponsors, so either text passes.
        assertTrue(banner, banner.equals("Elbe Analytics\n") || banner.equals("Fjord Labs\n"));

        LaunchAreaPaginationView pages = guide.findViewById(R.id.launch_area_pagination);
        LaunchAreaPageIndicator indicator = guide.findViewById(R.id.launch_area_page_indicator);
        assertTrue(pages.getTotalPages() > 1);
        // The indicator has two children beyond the pages. Child 0 is hidden on page 0 and shown
        // after paging, and page 1's dot is child 2, which is fully opaque once that page is
        // active.
        assertEquals(pages.getTotalPages() + 2, indicator.getChildCount());
        assertEquals(View.INVISIBLE, indicator.getChildAt(0).getVisibility());
        // The sleeps move Robolectric's clock around the swipe, and computeScroll applies the
        // scroller's end position, so scrollX equals one page width.
        SystemClock.sleep(1000);
        swipeLeft(pages);
        SystemClock.sleep(1000);
        pages.computeScroll();
        assertEquals(1, pages.getActivePage());
        assertEquals(pages.getWidth(), pages.getScrollX());
        assertEquals(1f, indicator.getChildAt(2).findViewById(R.id.circle_indicator).getAlpha(), 0f);
        assertEquals(View.VISIBLE, indicator.getChildAt(0).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletHomeShowsEveryButton() {
        EventGuideController guide = home();
        // A 720dp smallest width picks the tablet layout, whose center fragment is
        // TabletSplashFragment.
        assertTrue(guide.getSupportFragmentManager().findFragmentByTag("centerFragment") instanceof TabletSplashFragment);
        String screen = texts(guide.findViewById(R.id.container));
        assertTrue(screen, screen.startsWith("Riverside Dev Summit 2026\nSchedule\n") && screen.contains("Info\n"));
    }

    @Test
    public void aNewIntentRebuildsTheHomeAsTheFeedWithoutBanner() {
        EventGuideController guide = home();
        Event event = Event.getSelectedEvent();
        // default_home is saved as activity_feed and the event is selected again, so the next home
        // intent builds the feed.
        event.put("default_home", "activity_feed");
        event.save();
        Event.setSelectedEvent(EVENT);
        guide.onNewIntent(new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://home"));
        assertTrue(guide.getSupportFragmentManager().findFragmentByTag("centerFragment") instanceof SocialFeedFragment);
        // The feed home has no banner fragment.
        assertNull(guide.getSupportFragmentManager().findFragmentById(R.id.sm_layout_banner));
    }

    @Test
    public void launchButtonOpensItsUrlAndALockedOneAsksToSignIn() {
        EventGuideController guide = home();
        ((View) find(guide.findViewById(R.id.container), "Schedule").getParent()).performClick();
        assertEquals("nx://activities", next(guide).getDataString());

        ((View) find(guide.findViewById(R.id.container), "Messages").getParent()).performClick();
        // A locked button starts sign-in instead, and the access handler is left set to carry out
        // the button's action afterwards.
        assertEquals("login", next(guide).getStringExtra("auth_action"));
        assertTrue(guide.getAccessHandler().getPerformLastAction());
    }

    private ListView openSideMenu(EventGuideController guide) throws Exception {
        // The home menu item opens the drawer, whose first child is the menu list.
        shadowOf(guide).clickMenuItem(android.R.id.home);
        ViewGroup drawer = guide.findViewById(R.id.drawer_menu);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        ListView list = (ListView) drawer.getChildAt(0);
        waitFor(() -> rows(list).contains("Info\n"));
        return list;
    }

    /** The texts of every row, as the user sees them scrolling through the list. */
    private static String rows(ListView list) {
        // getView with a null convertView builds a fresh view for each position, so rows that are
        // scrolled off or not laid out are included too.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            texts.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts.toString();
    }

    private static void tap(ListView list, String title) {
        // Clicks the first row whose view contains the title, with its position used as the id;
        // throws AssertionError when no row does.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void sideMenuLeadsHomeToItemsAndBackToAllEvents() throws Exception {
        EventGuideController guide = home();
        ListView menu = openSideMenu(guide);
        String items = rows(menu);
        assertTrue(items, items.startsWith("Home\nEvent Guide\nSchedule\n"));
        assertTrue(items, items.contains("Messages\n") && items.contains("Sponsors\n") && items.endsWith("Sign In\nSettings\nBack to All Events\n"));

        tap(menu, "My Schedule");
        // Choosing an item closes the drawer and starts that item's screen.
        assertEquals(View.GONE, guide.findViewById(R.id.drawer_menu).getVisibility());
        assertEquals("nx://mySchedule", next(guide).getDataString());
        openSideMenu(guide);
        tap(menu, "Event Guide");
        // Choosing Event Guide shrinks the menu to its fixed entries.
        assertEquals("Home\nEvent Guide\nSign In\nSettings\nBack to All Events\n", rows(menu));
        tap(menu, "Home");
        // Home starts the guide again.
        assertEquals(EventGuideController.class.getName(), next(guide).getComponent().getClassName());
        tap(menu, "Sign In");
        assertEquals("login", next(guide).getStringExtra("auth_action"));
        tap(menu, "Back to All Events");
        // Back to All Events starts the directory and finishes the guide.
        assertEquals(EventDirectoryController.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingsSwitchesAreSavedAndSentForThePlayer() throws Exception {
        // The player's oid is stored in the event's settings preferences before the guide opens.
        app.getSharedPreferences(SettingsFragment.getSharedPreferencesName(EVENT), Context.MODE_PRIVATE)
                .edit().putString(PreferenceUtils.PLAYER_OID, "player-alex").apply();
        EventGuideController guide = home();
        tap(openSideMenu(guide), "Settings");
        Intent intent = next(guide);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        ListView list = settings.findViewById(android.R.id.list);
        tap(list, "Show me on the leaderboard");
        // Switching leaderboard visibility off saves a player that is in the game but not visible.
        waitFor(() -> Player.getPlayer(EVENT, "player-alex") != null);
        Player player = Player.getPlayer(EVENT, "player-alex");
        assertTrue(player.isInGame());
        assertFalse(player.isVisible());
        // The default passed here is true, so reading false proves that false was stored.
        assertFalse(app.getSharedPreferences(EVENT + "_preferences", Context.MODE_PRIVATE).getBoolean("leaderboard_preference", true));
    }

    @Test
    public void firstOpenUnpacksMapsAsksForPushThenBluetoothAndMonitorsBeacons() throws Exception {
        // Bluetooth LE is present and enabled and beacon_uuids is saved for the event, so the
        // guide has beacons to monitor.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        EventSetting.saveSettingValueForNameAsync("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "beacon_uuids", false);
        File map = new File(FileManager.getAssetsAbsolutePath() + EVENT + "/maps/map-venue.png");
        waitFor(() -> EventSetting.settingValueForName("beacon_uuids") != null);

        home();
        waitFor(map::isFile);
        assertTrue(map.isFile());
        waitFor(() -> EventSetting.settingValueForName("survey_respondent_access_token") != null);
        // Opening the event also stores a survey respondent token obtained from the server.
        assertTrue(EventSetting.settingValueForName("survey_respondent_access_token").startsWith("respondent-"));

        AlertDialog push = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.pelnenix.bearing.R.string.push_checker_message), shadowOf(push).getMessage().toString());
        // Declining the push prompt stores 0 for enablePushNotifs, and PushNotificationService
        // still starts.
        push.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0", AppSetting.settingValueForName("enablePushNotifs"));
        assertTrue(startedService(PushNotificationService.class) != null);
        // Fifteen seconds of main looper time pass so that the delayed Bluetooth prompt appears.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        AlertDialog bluetooth = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.pelnenix.bearing.R.string.beacons_enable_bluetooth_title), shadowOf(bluetooth).getTitle().toString());
        // The prompt is recorded in promptedBluetooth, and no beacon monitoring starts on this
        // first visit.
        waitFor(() -> "true".equals(EventSetting.settingValueForName("promptedBluetooth")));
        assertNull(startedService(BeaconMonitoringService.class));

        // Prompted once: the next visit to the guide monitors the event's beacons.
        home();
        // Running the monitoring service on the second visit registers exactly one BLE scan
        // callback.
        runService(startedService(BeaconMonitoringService.class));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    private Intent startedService(Class<?> service) {
        // Pops started services until one of the given class turns up; any services before it are
        // discarded, and null means none was started.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void lockedLinksUnknownPendingUrlAndReleasingTheLockService() throws Exception {
        // The host runs one LockedContentService for the guide's start and bind.
        Intent bind = new Intent(app, LockedContentService.class);
        LockedContentService service = Robolectric.buildService(LockedContentService.class).create().get();
        // Binding with this intent returns the binder of the service created here, so the guide's
        // start and its bind both reach one instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://home")
                .putExtra("nx_url_to_open_next", "nx://nowhere");
        ActivityController<EventGuideController> controller = guide(intent);
        // A pending URL that nothing handles starts no screen.
        assertNull(next(controller.get()));

        // Passing the guide's start intent to the service by hand loads the lock rules, after
        // which one URL reads as locked and another does not.
        service.onStartCommand(startedService(LockedContentService.class), 0, 1);
        assertTrue(controller.get().isLocked("nx://inbox"));
        assertFalse(controller.get().isLocked("nx://activities"));

        // The service's process goes away; leaving the guide still lets go of the binding.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(bind.getComponent());
        // Even after the disconnect callback, pausing and stopping still unbind the service,
        // leaving no bound connections.
        controller.pause().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
