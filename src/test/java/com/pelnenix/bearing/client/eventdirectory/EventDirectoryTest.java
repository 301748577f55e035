/*
 * Drives the event directory end to end under Robolectric, with ServerStandIn listening on port
 * 443. The tests cover launching from the launcher, paging and refreshing the list, search,
 * downloading through EventDownloadingActivity and EventDownloadService, cancelling, opening a
 * downloaded event through the splash, deleting, locked events and incoming links. Each test
 * builds activities itself and feeds each started intent, read with getNextStartedActivity, to the
 * next screen. Services queued at launch are run one by one in start order. await polls until
 * asynchronous work shows up in views or the database.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnenix.StartApp;
import com.pelnenix.Views;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryFragment;
import com.pelnenix.bearing.client.eventdirectory.event.LegacyEventDirectoryFragment;
import com.pelnenix.bearing.client.eventdirectory.event.SearchEventsListFragment;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher's directory, search, downloading, opening and deleting events, links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventDirectoryTest {

    /**
     * The Robolectric application, fetched again for every test in setUp; it gives access to
     * shadows of system services, started services, preferences and permissions.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity is built, so requests made while the directory
        // launches have something to answer them.
        ServerStandIn.start(443);
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the directory as Android does and runs the services it starts (StartupService first). */
    private EventDirectoryController launch(Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the directory is on screen
        // and has queued its services before they are drained.
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class, intent).setup().get();
        runServices();
        return directory;
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private void runServices() throws Exception {
        // Takes started services off the queue one at a time until none are left; a service run
        // here can start further services, and the loop picks those up too. idle lets each
        // service's posted work finish before the next one runs.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            StartApp.runService(service);
            idle();
        }
    }

    private static Fragment center(EventDirectoryController directory) {
        // The directory swaps its main fragment under this one tag, so this returns whichever
        // directory, search or legacy list is current.
        return directory.getSupportFragmentManager().findFragmentByTag("centerFragment");
    }

    /** The list of the directory fragment on top, once it shows the event. */
    private static RecyclerView list(EventDirectoryController directory, String event) throws Exception {
        // The list fills asynchronously, so this polls for the row; center is looked up again on
        // each poll, which means a fragment swapped in meanwhile is the one checked.
        await(() -> row(center(directory).getView(), event) != null);
        return (RecyclerView) center(directory).getView().findViewById(R.id.recycler_view);
    }

    /** The view showing the text; for an event's name, its row (content view). */
    private static View row(View root, String text) {
        TextView found = Views.find(root, text);
        // A match inside R.id.event_name sits two levels below the row's content view, so its
        // grandparent is returned; any other match, or null when nothing matches, is returned
        // unchanged.
        return found != null && found.getId() == R.id.event_name ? (View) found.getParent().getParent() : found;
    }

    private static TextView button(RecyclerView list, String event) {
        // Throws NullPointerException when the event has no row on screen, which fails the test.
        return (TextView) row(list, event).findViewById(R.id.event_action_button);
    }

    private static Intent nextActivity(Activity from, Class<?> expected) throws Exception {
        // A one-element array lets the lambda keep the intent it polls for, because a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; the class name check fails if a different screen was started first.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private void goOffline() {
        // A null active network is how ConnectivityManager reports that there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The host's part of bindService, and the user's yes to the storage permission. */
    private void hostDownloadService() {
        // Binding to the download service's component on the application returns the binder of a
        // service built and created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EventDownloadService.class),
                Robolectric.buildService(EventDownloadService.class).create().get().onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The h470dp qualifier makes the screen short, so the later event stays off screen until the
     * list scrolls.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void directoryPagesMarksDownloadedEventsRefreshesAndShowsOfflineHeader() throws Exception {
        EventDirectoryController directory = launch(launcherIntent());
        RecyclerView list = list(directory, "Harbour Tech Forum");
        assertNotNull(row(list, "September 2025"));
        // An event that has not been downloaded offers Download on its action button.
        assertEquals("Download", button(list, "Harbour Tech Forum").getText().toString());
        assertNull(row(list, "Winter UX Conference"));

        // Scrolling far past the end brings the last rows in; RecyclerView only creates rows near
        // the visible area.
        list.scrollBy(0, 10000);
        await(() -> row(list, "Winter UX Conference") != null);

        goOffline();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) center(directory).getView().findViewById(R.id.list_swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // The up event is 2000 pixels below the down at the same x, far past the pull needed for
        // SwipeRefreshLayout to start a refresh; both events carry the same time.
        swipe.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        swipe.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2000, 0));
        await(() -> !swipe.isRefreshing());
        // Measuring and laying out by hand at 480 by 800 places the children so their positions
        // can be read; a first child top above zero shows that space was taken above the first
        // row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildAt(0).getTop() > 0);
    }

    @Test
    public void searchShowsTheMatchesAndCollapsingReturnsToTheDirectory() throws Exception {
        EventDirectoryController directory = launch(launcherIntent());
        list(directory, "Harbour Tech Forum");
        MenuItem search = ((Toolbar) directory.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Submitting the query replaces the directory fragment under the same tag with the search
        // results fragment.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("oslo", true);

        assertTrue(center(directory) instanceof SearchEventsListFragment);
        RecyclerView results = list(directory, "Northern Health Congress");
        // The results hold only matches, so an event that does not match the query has no row.
        assertNull(row(results, "Harbour Tech Forum"));
        // The results cover the directory under them.
        assertEquals(255, ((ColorDrawable) center(directory).getView().getBackground()).getAlpha());

        // idle runs the fragment transaction that collapsing starts, so the directory fragment is
        // back before the check.
        search.collapseActionView();
        idle();
        assertTrue(center(directory) instanceof EventDirectoryFragment);
    }

    @Test
    public void downloadingAnEventUnpacksItAndHandsItToTheSplash() throws Exception {
        // The binder and permission are set up before launch, because the downloading screen
        // started by the click binds the download service.
        hostDownloadService();
        EventDirectoryController directory = launch(launcherIntent());
        button(list(directory, "Harbour Tech Forum"), "Harbour Tech Forum").performClick();

        Intent download = nextActivity(directory, EventDownloadingActivity.class);
        // The URL itself is the assertion message, so a failure shows the whole URL.
        assertFalse(download.getStringExtra("directoryInfoUrl"), download.getStringExtra("directoryInfoUrl").contains("short_code"));
        // setup runs the full lifecycle, so the screen starts the download and then shows its
        // progress text.
        Activity downloading = Robolectric.buildActivity(EventDownloadingActivity.class, download).setup().get();
        assertNotNull(row(downloading.findViewById(android.R.id.content), "Downloading Harbour Tech Forum…"));
        Intent splash = nextActivity(downloading, SplashController.class);
        Event event = splash.getParcelableExtra("com.pelnenix.activeEvent");
        assertEquals("dir-harbour-tech-2025", event.getOid());
        // After unpacking, the event's database file exists and its stored row is marked
        // downloaded.
        assertTrue(DatabaseHelper.databaseFileExists("dir-harbour-tech-2025"));
        assertTrue(Event.findFirstByOid(Event.class, "dir-harbour-tech-2025").getAsBoolean("is_downloaded"));
        assertTrue(downloading.isFinishing());
        // Waits until the push registration setting is stored and the server's subscription record
        // names this event.
        await(() -> AppSetting.settingValueForName("apid") != null && ServerStandIn.pushSubscriptions().toString().contains("\"resource_oid\":\"dir-harbour-tech-2025\""));
        // The downloaded event opens in the guide.
        Activity opened = Robolectric.buildActivity(SplashController.class, splash).setup().get();
        // Building the guide from the intent the splash starts checks that the downloaded event
        // opens without error.
        Robolectric.buildActivity(EventGuideController.class, nextActivity(opened, EventGuideController.class)).setup();
    }

    @Test
    public void cancelStopsTheDownloadAndOfflineShowsTheOfflineDialog() throws Exception {
        hostDownloadService();
        EventDirectoryController directory = launch(launcherIntent());
        button(list(directory, "Harbour Tech Forum"), "Harbour Tech Forum").performClick();
        Intent download = nextActivity(directory, EventDownloadingActivity.class);

        // Starts at -1 so that a report of 0 can be told apart from no report at all.
        int[] progress = {-1};
        IntentFilter reports = new IntentFilter("com.pelnenix.event.DownloadStart");
        reports.addAction("com.pelnenix.event.DownloadUpdate");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the latest progress from either the start or the update broadcasts.
                progress[0] = intent.getIntExtra(EventDownloadService.EXTRA_PROGRESS, 0);
            }
        }, reports);
        Activity downloading;
        // The stand-in answers no request while its lock is held: the download, once started, is still fetching.
        synchronized (ServerStandIn.class) {
            // Only create and start are run; progress 0 is awaited as the sign that the download
            // has begun while the server is held.
            downloading = Robolectric.buildActivity(EventDownloadingActivity.class, download).create().start().get();
            await(() -> progress[0] == 0);
            // Another event's download ending is not this screen's.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnenix.event.DownloadComplete")
                    .putExtra(EventDownloadService.EXTRA_EVENT_OID, "riverside-dev-2026")
                    .putExtra(EventDownloadService.EXTRA_EVENT_JSON, Event.findFirstByOid(Event.class, "riverside-dev-2026").toJSON().toString()));
            // idle delivers the broadcast; the screen has to stay open because the completed oid
            // belongs to a different event.
            idle();
            assertFalse(downloading.isFinishing());
            // Cancel is pressed while requests are still blocked, so the download cannot have
            // finished by itself.
            downloading.findViewById(R.id.cancel_download).performClick();
            idle();
        }
        // Once the lock is released the progress reports resume, and the screen is then seen
        // finishing.
        await(() -> progress[0] == 60);
        assertTrue(downloading.isFinishing());

        goOffline();
        // A second downloading screen built from the same intent starts while the device is
        // offline.
        EventDownloadingActivity offline = Robolectric.buildActivity(EventDownloadingActivity.class, download).setup().get();
        // Its request starts on the service's one download thread once the cancelled download is over.
        await(() -> progress[0] == 0);
        // The cancelled download left no database file for the event.
        assertFalse(DatabaseHelper.databaseFileExists("dir-harbour-tech-2025"));
        // With no network the new screen shows the offline dialog under its fragment tag.
        assertNotNull(offline.getSupportFragmentManager().findFragmentByTag("dialogTagDeviceOffline"));
    }

    @Test
    public void openingADownloadedEventGoesThroughTheSplash() throws Exception {
        EventDirectoryController directory = launch(launcherIntent());
        // An event already downloaded opens through EventOpeningActivity instead of a download.
        button(list(directory, "Riverside Dev Summit 2026"), "Riverside Dev Summit 2026").performClick();

        Activity opening = Robolectric.buildActivity(EventOpeningActivity.class, nextActivity(directory, EventOpeningActivity.class)).setup().get();
        Event event = nextActivity(opening, SplashController.class).getParcelableExtra("com.pelnenix.activeEvent");
        assertEquals("riverside-dev-2026", event.getOid());
    }

    @Test
    public void lockedEventAsksForItsCodeAndSwipeDeleteRemovesADownloadedEvent() throws Exception {
        EventDirectoryController directory = launch(launcherIntent());
        RecyclerView list = list(directory, "Riverside Dev Summit 2026");
        // Open, not Download, marks an event that is already downloaded.
        assertEquals("Open", button(list, "Riverside Dev Summit 2026").getText().toString());
        ((View) row(list, "Riverside Dev Summit 2026").getParent()).findViewById(R.id.action_delete).performClick();
        // idle lets the delete confirmation dialog appear; its positive button confirms the
        // deletion.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once deleted, the row offers Download again, and the event's record and its database
        // file are both gone.
        await(() -> "Download".contentEquals(button(list, "Riverside Dev Summit 2026").getText()));
        assertNull(Event.findFirstByOid(Event.class, "riverside-dev-2026"));
        assertFalse(DatabaseHelper.databaseFileExists("riverside-dev-2026"));

        MenuItem search = ((Toolbar) directory.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("PARTNER25", true);
        // Searching by the event's code lists the locked event; tapping it opens a dialog titled
        // with the event's name, asking for the code.
        button(list(directory, "Partner Summit"), "Partner Summit").performClick();
        idle();
        assertEquals("Partner Summit", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void linksOpenTheirEventOrTheirScreenOnTop() throws Exception {
        // A view intent carrying an event_oid query parameter goes straight to that event's
        // splash.
        EventDirectoryController linked = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("nx://events?event_oid=riverside-dev-2026")));
        Event event = nextActivity(linked, SplashController.class).getParcelableExtra("com.pelnenix.activeEvent");
        assertEquals("riverside-dev-2026", event.getOid());

        Bundle extraData = new Bundle();
        extraData.putString("from", "notification");
        // The bundle under com.pelnenix.extraData is copied as extras onto the intent for the
        // queued screen, whose data is the URL given in nx_url_to_open_next.
        EventDirectoryController directory = launch(launcherIntent().putExtra("nx_url_to_open_next", "nx://inbox")
                .putExtra("com.pelnenix.extraData", extraData));
        // launch has already run the services and idled, so the queued screen has been started
        // without any waiting.
        Intent next = shadowOf(directory).getNextStartedActivity();
        assertEquals(Uri.parse("nx://inbox"), next.getData());
        assertEquals("notification", next.getStringExtra("from"));
        // Without extra data the screen opens as well.
        next = shadowOf(launch(launcherIntent().putExtra("nx_url_to_open_next", "nx://inbox"))).getNextStartedActivity();
        assertEquals(Uri.parse("nx://inbox"), next.getData());
    }

    @Test
    public void withoutTheOptimizedDirectoryTheLegacyListShows() throws Exception {
        // event_directory_optimization is turned off in the debug preferences file before launch,
        // so the directory uses LegacyEventDirectoryFragment.
        app.getSharedPreferences("debug_application_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("event_directory_optimization", false).commit();
        EventDirectoryController directory = launch(launcherIntent());
        assertTrue(center(directory) instanceof LegacyEventDirectoryFragment);
        await(() -> row(center(directory).getView(), "Riverside Dev Summit 2026") != null);
        // The event's own days, in its zone; a published event reads no preview notice.
        String texts = Views.texts(center(directory).getView());
        // The trailing newline ties the date range match to the end of one view's text.
        assertTrue(texts, texts.contains("May 20, 2026 - May 21, 2026\n")
                && !texts.contains(app.getString(R.string.directory_event_item_preview_event_help_text)));
    }
}
