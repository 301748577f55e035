/*
 * Exercises the startup work that the launcher triggers on the first start, on a later start and
 * after an app DB upgrade. Before each test, a LocalBroadcastManager receiver records every
 * SPLASH_TASK broadcast as a short string in broadcasts. launch builds the launcher activity and
 * then runStartup runs each StartupService intent it queued, so the tests can check that sequence
 * and the resulting databases. The upgrade test seeds user data and lowers the stored app DB
 * version before launching again.
 */
package com.pelnenix.bearing.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.StartApp;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryFragment;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The startup work of the first start, of later starts and of a start after an app DB upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The bundled event, whose database the first start unpacks.
     */
    private static final String EVENT = "riverside-dev-2026";
    private Application app;
    /** The startup broadcasts: the action's last word, with the progress or message for PROGRESS. */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // The receiver is registered before any launch, so the STARTED broadcast is not missed.
        IntentFilter filter = new IntentFilter("com.pelnenix.SPLASH_TASK_STARTED");
        filter.addAction("com.pelnenix.SPLASH_TASK_PROGRESS");
        filter.addAction("com.pelnenix.SPLASH_TASK_FINISHED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stripping the shared prefix leaves STARTED, PROGRESS or FINISHED. A PROGRESS
                // intent with progress 40 is recorded as "PROGRESS 40". One with a message is
                // recorded as "PROGRESS <message>", and the message wins if both extras are
                // present.
                String action = intent.getAction().substring("com.pelnenix.SPLASH_TASK_".length());
                broadcasts.add(intent.hasExtra("message") ? action + " " + intent.getStringExtra("message")
                        : intent.hasExtra("progress") ? action + " " + intent.getIntExtra("progress", -1) : action);
            }
        }, filter);
    }

    /** The launcher, as Android starts it; runs the services it starts. */
    private EventDirectoryController launch() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        runStartup();
        return directory;
    }

    /** Runs the StartupService the launcher started, as the host would. */
    private void runStartup() throws Exception {
        // Drains every queued service intent, because getNextStartedService removes what it
        // returns. Only StartupService intents are run; the others are discarded.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(StartupService.class.getName())) {
                StartApp.runService(service);
            }
        }
        // Idling the main looper delivers what the service posted back, such as broadcasts and
        // fragment changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment center(EventDirectoryController directory) {
        // Stays null until the startup work has finished, as the first test checks.
        return directory.getSupportFragmentManager().findFragmentByTag("centerFragment");
    }

    @Test
    public void firstStartReportsItsProgressBuildsTheAppDbAndUnpacksTheBundledEvent() throws Exception {
        // Built directly rather than through launch, so the activity can be inspected before the
        // service runs.
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The progress dialog shows while the work runs; the directory comes after it.
        assertNotNull(directory.getSupportFragmentManager().findFragmentByTag("progressDialogTag"));
        assertNull(center(directory));
        runStartup();
        assertNull(directory.getSupportFragmentManager().findFragmentByTag("progressDialogTag"));
        assertTrue(center(directory) instanceof EventDirectoryFragment);
        assertEquals("Event Guide", directory.getTitle().toString());

        assertEquals("STARTED", broadcasts.get(0));
        assertEquals("FINISHED", broadcasts.get(broadcasts.size() - 1));
        assertTrue(broadcasts.contains("PROGRESS Preparing events…"));
        // The bar only grows, and ends at 100; the message comes on its own.
        int last = 0;
        // subList skips the STARTED and FINISHED entries at both ends.
        for (String progress : broadcasts.subList(1, broadcasts.size() - 1)) {
            // Each middle entry is either the message or a whole number from 0 to 100 with no
            // leading zero.
            assertTrue(progress, progress.matches("PROGRESS (Preparing events…|[0-9]|[1-9][0-9]|100)"));
            if (!progress.endsWith("…")) {
                // substring(9) drops "PROGRESS " (eight letters and a space), so "PROGRESS 45"
                // yields 45. Message entries end in "…" and are left out of the ordering check.
                assertTrue(broadcasts.toString(), Integer.parseInt(progress.substring(9)) >= last);
                last = Integer.parseInt(progress.substring(9));
            }
        }
        assertEquals("PROGRESS 100", broadcasts.get(broadcasts.size() - 2));
        assertTrue(DatabaseHelper.appDatabaseFile().isFile());
        assertEquals("Event Guide", AppSetting.settingValueForName("appDisplayName"));
        // The event database is unpacked, and the event row is flagged downloaded to match.
        assertTrue(DatabaseHelper.databaseFileExists(EVENT));
        assertTrue(Event.findFirstByOid(Event.class, EVENT).getAsBoolean("is_downloaded"));
        // Once the work is done it is not needed again, which is why a later launch broadcasts
        // nothing.
        assertFalse(StartupService.startupTaskNeeded());
    }

    @Test
    public void aLaterStartSkipsTheWork() throws Exception {
        launch();
        broadcasts.clear();
        EventDirectoryController again = launch();
        // No broadcast at all shows the startup work did not run.
        assertTrue(broadcasts.isEmpty());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("progressDialogTag"));
    }

    @Test
    public void anAppDbUpgradeKeepsUserDataAndTheUnpackedEvent() throws Exception {
        launch();
        // Two user settings and one app setting are changed, so the upgrade can be seen keeping
        // the former and replacing the latter.
        AppSetting.saveSettingValueForName("0", "enablePushNotifs");
        AppSetting.saveSettingValueForName("Renamed", "appDisplayName");
        AppSetting.saveSettingValueForName("1", "promptedForRating");
        User user = new User();
        user.put("oid", "usr-alex");
        user.put("display_name", "Alex Morgan");
        user.save();
        // Flagged downloaded but with no database file behind it.
        Event gone = new Event();
        gone.put("oid", "gone-event");
        gone.put("is_downloaded", true);
        gone.save();
        // The bookmark and scan are saved while EVENT is selected. The selection is then cleared
        // before the relaunch.
        Event.setSelectedEvent(EVENT);
        Bookmark bookmark = new Bookmark();
        bookmark.put("oid", "bm-1");
        bookmark.put("entity_table_name", "activities");
        bookmark.put("entity_record_oid", "ses-offline");
        bookmark.save();
        Scan.newScan(EVENT, "BADGE-7").save();
        Event.setSelectedEvent((Event) null);
        // Stores a lower app DB version, so the next launch runs the upgrade path.
        PreferencesHelper.setAppDbVersion(110);

        launch();
        // user settings and the signed-in user are kept; settings of the app come from the new DB
        assertEquals("0", AppSetting.settingValueForName("enablePushNotifs"));
        assertEquals("1", AppSetting.settingValueForName("promptedForRating"));
        assertEquals("Event Guide", AppSetting.settingValueForName("appDisplayName"));
        assertEquals("Alex Morgan", User.getInstance().getAsString("display_name"));
        // a scan not yet uploaded is kept
        assertEquals(1, SyncObject.getCount(Scan.class, "code = 'BADGE-7' AND uploaded = 0"));
        // an event counts as downloaded only while its DB is there
        assertFalse(Event.findFirstByOid(Event.class, "gone-event").getAsBoolean("is_downloaded"));
        assertTrue(Event.findFirstByOid(Event.class, EVENT).getAsBoolean("is_downloaded"));
        // The user data file used during migration is gone once it has been restored.
        assertFalse(new File(DataMigrationManager.getInstance().userDataFile()).exists());
        // The bookmark was saved with EVENT selected, so the event is selected again before
        // counting it.
        Event.setSelectedEvent(EVENT);
        assertEquals(1, SyncObject.getCount(Bookmark.class, "oid = 'bm-1'"));
        assertFalse(StartupService.startupTaskNeeded());
    }
}
