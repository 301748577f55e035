/*
 * Runs the event directory screen. On creation it restores the saved search state, may forward to
 * a screen built from an nx URL extra, and starts background services. On each start it either
 * shows a progress dialog and waits for StartupService broadcasts, or goes straight to the finish
 * path. That path shows the directory fragment, sets the title, starts the periodic user refresh
 * and may open an event named by a deep link. A SearchParcel, shared by the menu, the expand and
 * collapse callbacks and the saved instance state, holds the search state, and the
 * "centerFragment" tag lets the directory and the search results find each other.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryFragment;
import com.pelnenix.bearing.client.eventdirectory.event.LegacyEventDirectoryFragment;
import com.pelnenix.bearing.client.eventdirectory.event.SearchEventsListFragment;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.widget.BaseDrawerActivity;
import com.pelnenix.bearing.widget.KeyboardHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import org.json.JSONObject;

/**
 * An implementation of {@link BaseDrawerActivity} that hosts the EventDirectory.
 * <p>
 * The first EventDirectory displayed is an {@link EventDirectoryFragment} or a {@link LegacyEventDirectoryFragment},
 * but other directories can be loaded by calling {@link EventDirectoryController#exchangeFragmentByTag(Fragment, String, int)}
 * <p>
 * This controller cancels all outstanding requests in its {@link EventDirectoryController#onStop()} method.
 *
 */
@SuppressWarnings({"unchecked"})
public class EventDirectoryController extends BaseDrawerActivity implements ManagedPermissionActivity, Runnable  {

    // Log tag passed to CCLogger when fragment transactions or nx URL forwarding fail.
    private static final String TAG = EventDirectoryController.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_EVENT_DIRECTORY;
    // Created in onCreate; onRequestPermissionsResult forwards results to it and
    // getPermissionManager exposes it.
    private PermissionManager permissionManager;
    // Schedules this activity's run() for the periodic user refresh; onStop removes its callbacks
    // so refreshing stops while the screen is hidden.
    private Handler userUpdateHandler = new Handler();
    // Holds the ongoing query and whether the search view is expanded so a rebuilt menu can
    // restore both; null until getSearchParcel creates it or saved state restores it.
    private SearchParcel searchParcel;
    // Overlay shown while search is expanded; the show and hide helpers check for null because
    // findViewById may not find the view.
    private LinearLayout searchBackground;

    // Bundle key used by onSaveInstanceState and onCreate for the search parcel.
    private static final String SEARCH_PARCEL = "search_parcel";
    @Override
    protected int specifyContentViewId() {
        return R.layout.view_event_directory;
    }

    @Override
    protected void onDrawerOpen() {
        // Do nothing
    }

    // The search view's keyboard may still be up when the drawer closes.
    @Override
    protected void onDrawerClose() {
        //dismiss the keyboard in case the search view is open
        KeyboardHelper.dismissKeyboard(this);
    }

    // Only with the directory optimization feature: records the expanded state so
    // onCreateOptionsMenu re-expands search after recreation, and shows the overlay.
    @Override
    public void onExpandSearchView(MenuItem item) {
        super.onExpandSearchView(item);
        if(ApplicationSettings.isFeatureEnabled("event_directory_optimization"))
        {
            getSearchParcel().setSearchExpanded(true);
            showSearchBackground();
        }
    }

    @Override
    public void onCollapseSearchView(MenuItem item) {
        // With the feature flag on, collapsing also removes a visible results fragment:
        // onBackPressed pops the back stack entry that onQueryTextSubmit added, so the directory
        // shows again.
        super.onCollapseSearchView(item);
        if(ApplicationSettings.isFeatureEnabled("event_directory_optimization"))
        {
            getSearchParcel().setSearchExpanded(false);
            hideSearchBackground();

            Fragment frag = getSupportFragmentManager().findFragmentByTag("centerFragment");
            if (frag instanceof SearchEventsListFragment)
            {
                onBackPressed();
            }
        }
    }

    // Safe to call before onCreate has found the view; it does nothing while the field is null.
    public void showSearchBackground() {
        if(searchBackground != null)
        {
            searchBackground.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchBackground() {
        if(searchBackground != null)
        {
            searchBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first so the layout is in place before findViewById below.
        super.onCreate(savedInstanceState);

        // keep the soft keyboard hidden when the screen is opened
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Restored before any menu is built, because onCreateOptionsMenu reads the parcel; a null
        // saved value is replaced lazily by getSearchParcel.
        if(savedInstanceState != null) {
            searchParcel = savedInstanceState.getParcelable(SEARCH_PARCEL);
        }
        permissionManager = new PermissionManager(this);
        // Stored in preferences so onAppStartupTaskFinished can read it later and turn off push
        // notifications.
        PreferencesHelper.setIsScreenshotMode(getIntent().getBooleanExtra("screenshot_mode", false));

        searchBackground = (LinearLayout)findViewById(R.id.event_directory_search_background);

        // A launcher intent that lands on top of an existing task would create a duplicate instance; close it.
        final boolean taskRestored = !isTaskRoot();
        // Finishes only when all three hold: not the task root, launcher category and ACTION_MAIN;
        // a deep link or other intent on a non-root task still goes on.
        if(taskRestored && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN))
        {
            finish();
        }
        else
        {
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // When this extra is non-empty the built screen starts on top while this activity
                // keeps setting up; any exception is logged and onCreate carries on.
                String nxUrlToOpen = extras.getString("nx_url_to_open_next");

                if (!TextUtils.isEmpty(nxUrlToOpen))
                {
                    Bundle extraData = extras.getBundle("com.pelnenix.extraData");
                    try
                    {
                        IntentBuilder nxIntentBuilder = new IntentBuilder();
                        // A null result means the URL could not be mapped, and nothing is started.
                        Intent nxIntent = nxIntentBuilder.buildBaseActivityIntentFromNxUrl(this, nxUrlToOpen);
                        if(nxIntent != null) {
                            if (extraData != null) {
                                // Extras from the nested bundle go to the forwarded screen, not to
                                // this one.
                                nxIntent.putExtras(extraData);
                            }
                            startActivity(nxIntent);
                        }
                    }
                    catch (Exception e)
                    {
                        CCLogger.error(TAG, "onCreate", String.format("Error opening nx url = %s. Error message = %s", nxUrlToOpen, e.getLocalizedMessage()), e);
                    }
                }
            }
            // These services start on every creation that is not finished early above.
            startService(new Intent(this, AnalyticsEngine.class));
            BeaconMonitoringService.startService(this, "event-directory-opened");
            ScansUploadingService.startService(this, "event-directory-opened");

            // When startup work is pending, the fragment is shown later, from
            // onAppStartupTaskFinished once the FINISHED broadcast arrives.
            if (!StartupService.startupTaskNeeded()) {
                showEventDirectoryFragment();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true, so with the feature off only the items added by super appear.
        super.onCreateOptionsMenu(menu);
        if(ApplicationSettings.isFeatureEnabled("event_directory_optimization"))
        {
            getMenuInflater().inflate(R.menu.directory_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            final SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
            sv.setQueryHint(getString(com.pelnenix.bearing.R.string.directory_search_place_holder_text_all_events));

            // Read before the listener is set, so restoring text below cannot feed back into the
            // parcel through onQueryTextChange.
            final String queryText = getSearchParcel().getOngoingSearch().toString();
            final boolean isExpanded = getSearchParcel().isSearchExpanded();
            final Fragment frag = getSupportFragmentManager().findFragmentByTag("centerFragment");
            // The overlay sits over the directory, so it stays hidden when the results fragment is
            // already on top.
            if(isExpanded && !(frag instanceof SearchEventsListFragment) ) {
                showSearchBackground();
            }
            else {
                hideSearchBackground();
            }
            if(isExpanded)
            {
                searchItem.expandActionView();
                // Submit is false so restoring the text after recreation does not run a new
                // search.
                sv.setQuery(queryText, false);
            }
            else
            {
                searchItem.collapseActionView();
            }

            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Re-fetched at submit time because the fragment may have changed since the
                    // menu was built.
                    final Fragment frag = getSupportFragmentManager().findFragmentByTag("centerFragment");
                    if (frag instanceof SearchEventsListFragment)
                    {
                        SearchEventsListFragment searchFragment = (SearchEventsListFragment) frag;
                        searchFragment.onSearch(s); // query the fragment that is already on stack
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("query", s);
                        SearchEventsListFragment newFragment = new SearchEventsListFragment();
                        newFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        // Added rather than replaced, so the directory stays under the results and
                        // popping the back stack entry brings it back.
                        fragmentTransaction.add(R.id.container, newFragment, "centerFragment");
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        // Runs the transaction now so a quick second submit finds the results
                        // fragment by tag instead of adding another.
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    hideSearchBackground();
                    KeyboardHelper.dismissKeyboard(EventDirectoryController.this);
                    sv.clearFocus();
                    // Returning true marks the submit as handled by this listener.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each keystroke is saved so the query survives recreation through
                    // onSaveInstanceState.
                    getSearchParcel().setOngoingSearch(s);
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when search was never used; onCreate then restores null and getSearchParcel
        // creates a fresh parcel.
        outState.putParcelable(SEARCH_PARCEL,searchParcel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the startup check, dialog and listener registration pair with
        // the unregistering in onStop.
        super.onStart();

        // Clear the pending notifications count
        PendingNotificationsCount.getInstance().clear();

        if (StartupService.startupTaskNeeded())
        {
            // The dialog is shown before the service starts so early progress broadcasts have a
            // dialog to update.
            showProgressDialog();
            registerLocalBroadcastListener();
            startService(new Intent(this, StartupService.class));
        }
        else
        {
            // With no startup work, each start runs the finish path directly, which refreshes the
            // title and restarts the user refresh.
            onAppStartupTaskFinished();
        }
    }

    /**
     * Schedules a {@link User} update to run immediately, and then again every 60 seconds.
     */
    private void updateUserInfo() {
        // Removing first keeps repeated calls, one per onStart, from stacking several periodic
        // chains.
        userUpdateHandler.removeCallbacks(this);
        userUpdateHandler.post(this);
    }

    /**
     * An implementation of {@link Runnable} that encapsulates the update operation for the {@link User}.
     */
    @Override
    public void run() {
        // Removing here and posting again at the end keeps exactly one pending run; when offline
        // no task starts but the next attempt is still scheduled, e.g. offline at 0 s means the
        // next try at 60 s.
        userUpdateHandler.removeCallbacks(this);

        if(NetworkAvailabilityCheck.isNetworkAvailable()) {
            AsyncTask<Void, Void, Void> updateUserTask = new NamedAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doNamedInBackground(Void... tParams) {
                    // A blocking update, kept on the background thread.
                    User.getInstance().updateSynchronously();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread once the update has returned.
                    handleUserUpdate();
                }
            };

            if (updateUserTask instanceof AsyncTask) {
                // Runs the task through the instrumentation wrapper.
                AsyncTaskInstrumentation.execute(updateUserTask);
            } else {
                updateUserTask.execute();
            }
        }

        // Run the task again in a minute
        userUpdateHandler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
    }

    // Only for an authenticated user without app-level admin rights: if the user still has preview
    // events they are no longer tied to, those events are deleted locally; a count of zero leaves
    // everything as is.
    private void handleUserUpdate(){
        // In case we are logged in
        if (AuthenticationHelper.isAuthenticated()) {
            if (!User.getInstance().isAdminAtAppLevel()) {

                final int dissociatedPreviewEventsCount = User.getInstance().getDissociatedPreviewEventsCount();
                if(dissociatedPreviewEventsCount>0) {
                    // User is not admin any more of any Preview event the he was admin previously
                    User.getInstance().deleteDissociatedPreviewEvents();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the selected event each time the directory is shown; the deep link path sets it
        // again before leaving.
        Event.setSelectedEvent((JSONObject)null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the startup receiver so broadcasts arriving while stopped do not touch the
        // dialog.
        unregisterLocalBroadcastListener();
        userUpdateHandler.removeCallbacks(this);
        CompassHttpClient.cancelAllRequestsInContext(this);
    }

    /**
     * BroadcastReceiver for {@link StartupService}
     */
    BroadcastReceiver receiver;

    // Never returns null: creates an empty parcel on first use, so callers need no null checks.
    private SearchParcel getSearchParcel() {
        if(searchParcel == null)
        {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }
    /**
     * Builds a {@link IntentFilter} of the app start-up related boundaries and uses it to register a listener.
     */
    private void registerLocalBroadcastListener () {
        // A new receiver is built on each call; onStop unregisters the one held in the field, so
        // each start and stop cycle pairs one registration with one removal.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String broadcastAction = intent.getAction();
                // showProgressDialog skips the show when a dialog with its tag already exists, so
                // this and onStart cannot stack two dialogs.
                if ("com.pelnenix.SPLASH_TASK_STARTED".equals(broadcastAction)) {
                    showProgressDialog();
                } else if ("com.pelnenix.SPLASH_TASK_PROGRESS".equals(broadcastAction)) {
                    // A non-null message wins: a broadcast carrying both a message and a progress
                    // value only updates the text. A missing progress value reads as -1 and is
                    // ignored.
                    String dialogMessage = intent.getStringExtra("message");
                    if (dialogMessage != null) {
                        setDialogMessage(dialogMessage);
                    } else {
                        int percentComplete = intent.getIntExtra("progress", -1);
                        if (percentComplete != -1) {
                            setBarProgress(percentComplete);
                        }
                    }
                } else if ("com.pelnenix.SPLASH_TASK_FINISHED".equals(broadcastAction)) {
                    // The receiver stays registered after this; it is removed in onStop.
                    onAppStartupTaskFinished();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.SPLASH_TASK_STARTED");
        intentFilter.addAction("com.pelnenix.SPLASH_TASK_PROGRESS");
        intentFilter.addAction("com.pelnenix.SPLASH_TASK_FINISHED");

        // The application context is used so the same manager is found again when unregistering.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    // Uses the same application-context manager as registration; does nothing if no receiver was
    // ever built.
    private void unregisterLocalBroadcastListener() {
        if(receiver != null) {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            mgr.unregisterReceiver(receiver);
        }
    }

    // Creates a fragment only when none holds the tag, so a fragment restored after recreation is
    // reused. Returns false only when the transaction throws IllegalStateException, and the caller
    // then skips the rest of startup.
    private boolean showEventDirectoryFragment() {
        final Fragment frag = getSupportFragmentManager().findFragmentByTag("centerFragment");
        if (frag == null) {
            Fragment directoryFragment;

            if(ApplicationSettings.isFeatureEnabled("event_directory_optimization")) {
                directoryFragment = new EventDirectoryFragment();
            } else {
                directoryFragment = new LegacyEventDirectoryFragment();
            }

            try {
                exchangeFragmentByTag(directoryFragment, "centerFragment", R.id.container);
            } catch(IllegalStateException e) {
                CCLogger.error(TAG, "showEventDirectoryFragment", "illegal state exception in exchangeFragmentByTag", e);
                
                return false;
            }
        }

        return true;
    }

    /**
     * Called when the {@link StartupService} is finished.
     */
    private void onAppStartupTaskFinished() {

        updateTheme();

        dismissProgressDialog();

        if(showEventDirectoryFragment()) {
            // Screenshot mode turns push off before the registration check below.
            if (PreferencesHelper.getIsScreenshotMode()) {
                NotificationSyncHelper.enablePushNotifications(false);
            }
            if (NotificationSyncHelper.hasRegisteredForPush()) {
                NotificationSyncHelper.startPushNotificationProcess(this);
            }

            checkPlayServices();

            // Falls back to the default title string when the app setting is absent.
            String appDisplayName = AppSetting.settingValueForName("appDisplayName");
            if (appDisplayName != null) {
                setTitle(appDisplayName);
            } else {
                setTitle(getString(com.pelnenix.bearing.R.string.directory_title_default));
            }

            updateUserInfo();

            // After onNewIntent this is the latest intent, so a deep link that arrives while the
            // activity exists is handled on the next start.
            Intent intent = getIntent();

            if(intent != null) {
                Uri appUri = getIntent().getData();

                if (appUri != null) {
                    Uri eventLinkUri = Uri.parse(appUri.toString());
                    // An absent or empty event_oid starts no lookup.
                    String eventOid = eventLinkUri.getQueryParameter("event_oid");
                    if (!TextUtils.isEmpty(eventOid)) {
                        // The task is tied to this activity; when it detaches the task cancels
                        // itself, so the isCancelled check below stops navigation from a gone
                        // screen.
                        CustomAsyncTask<String, Void, Event> openEventTask = new CustomAsyncTask<String, Void, Event>(this) {

                            @Override
                            protected void onActivityDetached() {
                                super.onActivityDetached();

                                cancel(true);
                            }

                            @Override
                            protected Event doInBackground(String... params) {
                                String eventOid = params[0];

                                // Looks up the stored event whose oid matches the deep link.
                                return SyncObject.findFirstByOid(Event.class, eventOid);
                            }

                            @Override
                            protected void onPostExecute(Event event) {
                                super.onPostExecute(event);

                                if (!isCancelled()) {
                                    // The selected event is set before leaving, after onResume
                                    // cleared it.
                                    Event.setSelectedEvent(event);

                                    if (EventDirectoryController.this != null) {
                                        // Hands the event to SplashController and finishes, so the
                                        // directory does not stay beneath the event screen.
                                        Intent splashIntent = new Intent(EventDirectoryController.this, SplashController.class);
                                        splashIntent.putExtra("com.pelnenix.activeEvent", event);

                                        EventDirectoryController.this.startActivity(splashIntent);
                                        EventDirectoryController.this.finish();
                                    }
                                }
                            }

                        };

                        if (openEventTask instanceof AsyncTask) {
                            AsyncTaskInstrumentation.execute(openEventTask, eventOid);
                        } else {
                            openEventTask.execute(eventOid);
                        }
                    }
                }
            }
        }
    }

    // Progress dialog that cannot be cancelled. It keeps its message and percentage in fields so
    // values set before the dialog exists are applied in onCreateDialog; the horizontal bar uses
    // ProgressDialog's default maximum of 100, which setBarProgress clamps to.
    @Instrumented
    public static class ProgressDialogFragment extends DialogFragment implements TraceFieldInterface {

        private ProgressDialog dialog;
        private int percentage = 0;
        /**
         * Set from the application context at construction, before any activity is attached.
         */
        private String message = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.directory_initialize_message);

        /**
         * Empty hook required by TraceFieldInterface.
         */
        @Override
        public void _nr_setTrace(Trace trace) {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(message);
            dialog.setProgress(percentage);
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * Before onCreateDialog only the field changes; afterwards the visible dialog is updated
         * too.
         */
        public void setMessage(String message) {
            this.message = message;
            if (dialog != null) {
                dialog.setMessage(this.message);
            }
        }

        public void setProgress(int percent) {
            this.percentage = percent;
            if (dialog != null) {
                dialog.setProgress(this.percentage);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reports start and stop to the state monitor alongside the fragment lifecycle.
            ApplicationStateMonitor.getInstance().activityStarted();
        }

        @Override
        public void onStop() {
            super.onStop();
            ApplicationStateMonitor.getInstance().activityStopped();
        }
    }

    // Clamps to 0..100 before use, e.g. 150 becomes 100 and -5 becomes 0; it assumes any fragment
    // under the dialog tag is a ProgressDialogFragment and does nothing when none exists.
    public void setBarProgress(int progress) {
        if(progress > 100) {
            progress = 100;
        }
        if(progress < 0) {
            progress = 0;
        }
        final DialogFragment processDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialogTag");
        if(processDialog != null) {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) processDialog;
            progressDialogFragment.setProgress(progress);
        }
    }

    // The tag check stops duplicates, and a destroyed fragment manager is skipped because a dialog
    // cannot be shown through it.
    private void showProgressDialog(){
        final DialogFragment progressDialogFragment = new ProgressDialogFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(fragmentManager != null && !fragmentManager.isDestroyed() && fragmentManager.findFragmentByTag
                ("progressDialogTag") == null)
            progressDialogFragment.show(fragmentManager, "progressDialogTag");

    }

    private void dismissProgressDialog(){
        final DialogFragment processDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialogTag");
        // Allowing state loss lets the dialog be dismissed even after the activity's state has
        // been saved.
        if(processDialog != null)
            processDialog.dismissAllowingStateLoss();
    }

    public void setDialogMessage(final String message) {
        // runOnUiThread runs at once when already on the UI thread, otherwise it posts there, so
        // callers on any thread can set the text.
        runOnUiThread (new Runnable() {
            public void run() {
                final DialogFragment processDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialogTag");
                if(processDialog != null) {
                    ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) processDialog;
                    progressDialogFragment.setMessage(message);
                }
            }
        });
    }

    private void checkPlayServices() {
        // Updates the security provider asynchronously. Success needs no action; a user-resolvable
        // failure shows the Play services error dialog with request code 9000, and any other
        // failure is ignored.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // Provider is up-to-date, app can make secure network calls.
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
                if (googleAvailability.isUserResolvableError(errorCode)) {
                    // Recoverable error. Show a dialog prompting the user to
                    // install/update/enable Google Play services.
                    googleAvailability.getErrorDialog(
                            EventDirectoryController.this,
                            errorCode,
                            9000).show();
                }
            }
        });
    }

    /**
     * Stores the new intent so that {@link #getIntent()} returns it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without this, getIntent would keep returning the first intent and
        // onAppStartupTaskFinished would miss newer deep links.
        setIntent(intent);
    }

    @Override
    protected DBContext.DBContextType getDBContextType() {
        // The directory works in the app-level database context, not one tied to a single event.
        return DBContext.DBContextType.APP;
    }

    @Override
    protected boolean isBadgeable() {
        // The directory screen does not take part in badging.
        return false;
    }
}
