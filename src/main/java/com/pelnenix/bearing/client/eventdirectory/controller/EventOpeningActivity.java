/*
 * Shows an opening screen for one event while a migration of that event's database runs off the
 * main thread, then opens the event or reports the failure. onResume starts the migration only if
 * none has been started for this activity instance. onPostExecute, on the main thread, hands the
 * status to openEventWithMigrationResult. On success, the stored event is looked up by oid,
 * selected, and passed to the splash screen. Both error dialogs go back when OK is pressed.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.widget.KeyboardHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Displays a loading screen while the selected event's database is migrated
 * off the main thread in an AsyncTask, then opens the event or shows an error.
 */
public class EventOpeningActivity extends BaseGameActivity 
    implements IScreenLockable {

    /**
     * Extra keys shared by buildEventOpeningIntent and onCreate.
     */
    private final static String EVENT_OID = "eventOid" ;
    private final static String EVENT_NAME = "eventName" ;
    

    String eventOid ;
    String eventName ;
    
    boolean onPauseCalled ;    
    
    private ResourceProxy mResources;
    
    /**
     * Set in launchEvent to the stored event found for eventOid.
     */
    Event event;
    
    /**
     * Null until the first onResume and never cleared, so at most one migration runs per activity
     * instance, even across pause and resume.
     */
    AsyncTask migrationTask ;

    public static Intent buildEventOpeningIntent(Context context, String eventOid,  String eventName) {

        final Intent intent = new Intent(context, EventOpeningActivity.class);

        intent.putExtra(EventOpeningActivity.EVENT_OID, eventOid);
        intent.putExtra(EventOpeningActivity.EVENT_NAME, eventName);

        return intent;        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        updateLockState();
        
        setContentView(R.layout.event_opening_layout);

        // A missing oid leaves eventOid null, and that null is passed to the migration and to the
        // lookup.
        eventOid = getIntent().getStringExtra(EVENT_OID);
        eventName = getIntent().getStringExtra(EVENT_NAME);
        
        TextView eventOpeningText = (TextView) findViewById(R.id.downloading_progress_hint);
        eventOpeningText.setText(getString(com.pelnenix.bearing.R.string.event_loading_opening_help_text, eventName));
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Hide keyboard when transitioning to a new activity.
        KeyboardHelper.dismissKeyboard(EventOpeningActivity.this);
        
        onPauseCalled = false ;
        
        // start one migrationTask if one does not exist.
        if(migrationTask == null) {
            // After a pause, onResume sees the existing task and does not start another.
            executeEventMigrationTask();
        }
    }
    
    /**
     * Execute, in a separate thread, the migration task for the event 
     * clicked on.
     */
    public void executeEventMigrationTask() {
        // doInBackground runs the migration on a worker thread with this activity as context.
        // onPostExecute runs on the main thread, so it can open activities or show dialogs.
        migrationTask = new AsyncTask<Void, Void, EventDatabaseMigrationUtility.MigrationStatus>() {
            @Override
            protected EventDatabaseMigrationUtility.MigrationStatus doInBackground(Void... params ) {
                return 
                        EventDatabaseMigrationUtility.getInstance().migrateEventIfNecessary(EventOpeningActivity.this, eventOid);
            }

            @Override
            protected void onPostExecute( EventDatabaseMigrationUtility.MigrationStatus result) {
                openEventWithMigrationResult(result) ;
            }
        } ;  
        // The task is started through the instrumentation helper instead of calling execute
        // directly, with no parameters.
        AsyncTaskInstrumentation.execute(migrationTask, new Void[0]);

    }

    
    @Override
    protected void onPause() {
        super.onPause();
        
        onPauseCalled = true ;
    }

    protected void openEventWithMigrationResult(EventDatabaseMigrationUtility.MigrationStatus result) {
        // Each of the three statuses has its own handler. A status with no case here leaves the
        // loading screen showing, and a null result would throw when switched on.
        switch(result) {
            case SUCCESS: 
                launchEvent() ;
                break ;
            case OUT_OF_SPACE_ERROR:
                showOutOfSpaceError() ;
                break ;
            case GENERAL_ERROR:
                showGeneralMigrationError() ;
                break ;
        }
    }
    
    private void launchEvent() {
        // The event is loaded from storage by oid instead of being carried in the intent. It is
        // stored in the field and made the selected event before the splash screen starts.
        Event.setSelectedEvent(event = Event.findFirstByOid(Event.class, eventOid));

        // reset the splash screen banner index for this event
        PreferencesHelper.setCurrentBannerIndexForEvent(eventOid, 0);

        Intent opened = new Intent(this, SplashController.class);
        opened.putExtra("com.pelnenix.activeEvent", event);
        
        startActivity(opened);

        // The inactivity check runs after the splash screen is started and before this screen
        // finishes.
        AuthenticationHelper.checkUserInactivity(this) ;
        finish() ;    
    }
    
    private void showOutOfSpaceError() {
        AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialogFragment) {
                onBackPressed() ;
            }
        };

        // The out-of-space message is shown under the shared failed-to-open title; OK goes back.
        AlertDialogFragment.buildAndShowDialog(com.pelnenix.bearing.R.string.event_download_failed_to_open_event_dialog_title, com.pelnenix.bearing.R.string.event_database_migration_out_of_space_error_message, com.pelnenix.bearing.R.string.universal_ok, this, delegate) ;
    }

    private void showGeneralMigrationError() {
        AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialogFragment) {
                onBackPressed() ;
            }
        };

        // Same dialog as the out-of-space one but with the general open-failed message.
        AlertDialogFragment.buildAndShowDialog(com.pelnenix.bearing.R.string.event_download_failed_to_open_event_dialog_title, com.pelnenix.bearing.R.string.directory_event_open_failed_message, com.pelnenix.bearing.R.string.universal_ok, this, delegate) ;
    }


    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }
    
    /**
     * Builds the ResourceProxy once from the default display's metrics and the base configuration.
     * The cached proxy keeps the context type from the first call.
     */
    protected Resources getResources(DBContext.DBContextType context) {
        if (mResources == null) {
            WindowManager wm = (WindowManager)ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            mResources = new ResourceProxy(getAssets(), metrics, super.getResources().getConfiguration(), this, context);
            
            mResources.setRealResources(super.getResources());
        }
        
        return mResources;
    }
    
    @Override
    public Resources getResources() {
        return getResources(DBContext.DBContextType.APP);
    }
    
}
