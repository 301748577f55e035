/*
 * Runs first-launch and post-upgrade work on the IntentService worker thread and reports it to
 * listeners as local broadcasts: a started signal, progress values from 0 to 100, and a finished
 * signal. onHandleIntent runs three steps in order. First it recopies and migrates the bundled app
 * database when DataMigrationManager says the stored version is behind. Next it unpacks bundled
 * events while the saved startup-finished flag is false, and last it starts analytics. The state
 * field is shared with the progress callbacks so that each step's own percentage is mapped onto
 * its slice of the bar.
 */
package com.pelnenix.bearing.client.startup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseManager;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.unpack.BundledEventUnpacker;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

public class StartupService extends IntentService {
    private final static String TAG = StartupService.class.getSimpleName();
    private final static boolean DEBUG = DebugConstants.DEBUG_APP_SPLASH;

    /**
     * Each state owns a slice of the overall bar that starts at value/85 and spans maxForState/85,
     * so INIT covers 0 to about 24, UNPACK_EVENTS about 24 to 71 and UNPACK_APP_DB about 71 to
     * 100.
     */
    private enum StartupState {
        INIT            (0.0f, 20.0f),
        UNPACK_EVENTS   (20.0f, 40.0f),

        UNPACK_APP_DB   (60.0f, 25.0f);

        private float _value;
        private float _maxForState;

        StartupState(float value, float maxForState) {
            // 85 is the sum of the maxForState values of all states.
            _value = value / 85.0f;
            _maxForState = maxForState / 85.0f;
        }

        public float value() { return _value; }
        public float maxForState() { return _maxForState; }

        /**
         * Maps a percentage of this state onto the whole bar and rounds up; inputs above 100 are
         * clamped, negatives are not. For INIT with progress 50: 0.5 × 20/85 ≈ 0.1176, times 100
         * is 11.76, so 12 is returned.
         */
        public int totalForProgress(int progress) {
            if (progress > 100) {
                progress = 100;
            }

            // The progress passed in is a percentage for the current state,
            // which is converted to a value for the overall progress here.

            float percent = ((float)progress / 100.0f * this.maxForState());

            int toReturn = (int)Math.ceil(100.0f * (this.value() + percent));

            // A zero result comes from INIT with progress 0 or just below, so in debug builds this
            // logs at the first progress broadcast of each run.
            if (toReturn == 0 && StartupService.DEBUG) {
                CCLogger.log(TAG, "totalForProgress", "zero encountered. progress = " + String.format("%s", progress));
            }

            return toReturn;
        }
    }

    /**
     * Read by the migration callback and by unpackPackagedEvents to pick which slice of the bar a
     * step's percentage maps to, so it must be set before each step starts.
     */
    private StartupState state = StartupState.INIT;

    public StartupService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AnalyticsEngine.resetReleaseVersion();

        Intent progressIntent = new Intent("com.pelnenix.SPLASH_TASK_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

        progressIntent = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", state.totalForProgress(0));
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

        // copy the database on fresh installs/cache clears or upgrades.
        initDbAndFileSystem();

        // The bundled events are unpacked only while the startup task has not finished yet.
        if (!PreferencesHelper.getIsAppStartupTaskFinished()) {

            state = StartupState.UNPACK_EVENTS;
            // This broadcast carries only a message extra; progress for this step goes through the
            // publishing delegate handed to unpackPackagedEvents.
            progressIntent = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS")
                    .putExtra("message", getResources().getString(R.string.directory_unpack_events_message));
            LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

            unpackPackagedEvents();
        }

        // The last state ends the bar at 100.
        state = StartupState.UNPACK_APP_DB;
        // With UNPACK_APP_DB at 100 the value is 100 × (60 + 25) / 85 = 100 before rounding, so
        // the bar is shown full before analytics starts.
        progressIntent = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", state.totalForProgress(100));
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

        doSecondaryStartup();

        progressIntent = new Intent("com.pelnenix.SPLASH_TASK_FINISHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);

        // Set only after the finished broadcast; if the process stops before here the flag stays
        // false and startupTaskNeeded returns true on the next launch.
        PreferencesHelper.setIsAppStartupTaskFinished(true);
        this.stopSelf();

        return;
    }

    /**
     * Returns the migration result, or true when no recopy was needed;
     * StorageManager.initAssetFileSystem runs in both cases.
     */
    protected boolean initDbAndFileSystem() {
        boolean result = true;

        if (DataMigrationManager.getInstance().databaseRecopyNeeded()) {
            // Cleared before the recopy so that events are unpacked again afterwards and an
            // interrupted recopy leaves the startup task marked unfinished.
            PreferencesHelper.setIsAppStartupTaskFinished(false);

            // Only initialize files and data if there has
            // never been an install of the app or if there has been an upgrade.
            DatabaseManager mgr = new DatabaseManager();
            result = mgr.inflateAndMigrateBundledAppDb(new ILongRunningProcessDelegate() {
                // state is still INIT while the migration runs, so its 0 to 100 maps to 0 to 24 on
                // the bar.
                @Override
                public void processDidUpdateToPercentComplete(Object runningObject, int percentComplete) {
                    // Values are clamped to 0 to 100 and broadcast as the current state's share of the bar.
                    if (percentComplete < 0) {
                        percentComplete = 0;
                    }

                    if (percentComplete > 100) {
                        percentComplete = 100;
                    }

                    Intent progressIntent = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", state.totalForProgress(percentComplete));
                    LocalBroadcastManager.getInstance(StartupService.this).sendBroadcast(progressIntent);
                }

                @Override
                public void processDidError(Object runningObject, String errorString, Exception exception) {

                }

                // Writing 111 matches the constant in DataMigrationManager.databaseRecopyNeeded
                // and stops further recopies; if completion is never reported, the version is not
                // stored and the next launch recopies again.
                @Override
                public void processDidComplete(Object runningObject, String completedString) {
                    PreferencesHelper.setAppDbVersion(111);
                }
            });

            // After a recopy the in-memory user is reloaded from the new database and listeners
            // are told through a userUpdated broadcast.
            User.getInstance().reload();
            Intent intent = new Intent("com.pelnenix.userUpdated");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
        StorageManager.initAssetFileSystem();
        return result;
    }

    protected void unpackPackagedEvents() {
        final BundledEventUnpacker unPacker = new BundledEventUnpacker();

        if (!unPacker.isEmpty()) {

            // Each package adds ceil(40 / count) to this state's own 0 to 100 range; with 3
            // packages that is 14, so progress goes 14, 28, 42 and the bar ends at ceil(100 ×
            // (20/85 + 0.42 × 40/85)) = 44.
            int packageCount = unPacker.getCount();

            // This state should ultimately end up representing 40% of the total progress animation.
            int maxProgressPercentForState = 40;

            // percentage that opening and unpacking each packet is responsible for
            int progressIncrementValuePerFile = (int)Math.ceil((float)maxProgressPercentForState / (float)packageCount);

            int currentProgress = 0;

            // The delegate gets the per-package increment and the overall bar value to start from,
            // which is the start of the UNPACK_EVENTS slice.
            final BundledEventUnpackDelegate delegate = new BundledEventUnpackDelegate(mPublishUnpackedProgressDelegate, progressIncrementValuePerFile, state.totalForProgress(currentProgress));

            for (int i = 0; i < packageCount; i++) {
                unPacker.next(delegate);

                currentProgress = currentProgress + progressIncrementValuePerFile;
                delegate.setTotalProgress(state.totalForProgress(currentProgress));
            }
        }
    }

    /**
     * Sends an overall bar value as given, with no state mapping, through the application context;
     * nothing is sent when that context is null.
     */
    public static class PublishUnpackedProgressDelegate {
        public void publishUnpackProgress(int progressPercentage) {
            Context applicationContext = ApplicationDelegate.getContext();

            if (applicationContext != null) {
                Intent progressIntent = new Intent("com.pelnenix.SPLASH_TASK_PROGRESS").putExtra("progress", progressPercentage);
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(progressIntent);
            }

        }
    }

    public PublishUnpackedProgressDelegate mPublishUnpackedProgressDelegate = new PublishUnpackedProgressDelegate();

    public void doSecondaryStartup() {
        if (DEBUG) CCLogger.log(TAG, "doSecondaryStartup", "starting analytics engine");
        AnalyticsEngine.startAnalytics();
    }

    /**
     * True when the database needs recopying or the last run did not reach its end, so a caller
     * can tell whether the startup work has to run.
     */
    public static boolean startupTaskNeeded() {
        return DataMigrationManager.getInstance().databaseRecopyNeeded()
                || !PreferencesHelper.getIsAppStartupTaskFinished();
    }
}
