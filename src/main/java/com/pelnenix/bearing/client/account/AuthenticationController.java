/*
 * Runs sign-in or sign-up for the app. It either launches the event challenge activity or hosts a
 * web view fragment, then takes the resulting callback URI and, for some cases, exchanges it with
 * the server off the main thread. On success it may download the chosen event through a bound
 * EventDownloadService and launch SplashController when a local broadcast reports completion.
 * Action, choice, event oid, timeout and preparation flags survive recreation through the saved
 * instance state. onStart binds the service and registers the receiver, and onStop undoes both, so
 * download results only arrive while the activity is started.
 */
package com.pelnenix.bearing.client.account;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.warehouse.auth.AuthenticationActivity;

import java.util.concurrent.CountDownLatch;

public class AuthenticationController extends BaseGameActivity implements IScreenLockable, ManagedPermissionActivity {

    final static String TAG = AuthenticationController.class.getSimpleName();
    public static final boolean DEBUG = DebugConstants.DEBUG_AUTHENTICATION;

    /**
     * "login" selects the authorization URL or the challenge flow; any other value, including
     * null, leads to the sign-up URL. returnToApp resets it to null.
     */
    private String authenticationAction;
    private String authenticationChoice;

    private ProgressBar progressBar;
    private TextView progressText;

    private PermissionManager permissionManager;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Event whose download this screen waits for; broadcasts for any other oid are ignored.
     */
    private String selectedEventOid;

    private static final int REQUEST_CHALLENGE_SIGN_IN = 1;

    /**
     * When true, the challenge flow is skipped, the flag goes into the authorization URL, and
     * pressing back clears the user session.
     */
    private boolean inactivityTimeout = false;

    Messenger eventDownloadService;
    boolean eventDownloadServiceBound;
    boolean isPreparingLaunchEvent = false;
    /**
     * Starts true so nothing counts as visible before onStart; dialogs are suppressed while it is
     * set.
     */
    private boolean activityStopped = true;
    /**
     * Holds an event oid requested before the service connection arrived; only the latest request
     * is kept.
     */
    private String pendingEventOid;

    /** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            eventDownloadService = new Messenger(service);
            eventDownloadServiceBound = true;
            countDownLatch.countDown();
            // Cleared before sending, because a send while the service is still null would store
            // the oid again; clearing afterwards would wipe that new value.
            if (pendingEventOid != null) {
                String eventOid = pendingEventOid;
                pendingEventOid = null;
                sendMessageToEventDownloadService(eventOid);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            eventDownloadService = null;
            eventDownloadServiceBound = false;
        }
    };
    /**
     * Counted down on connect and replaced with a fresh latch on unbind, so each new binding
     * starts unreleased.
     */
    CountDownLatch countDownLatch = new CountDownLatch(1); //To make sure that EventDownloadService is already bound

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the lock state before any content is set up.
        updateLockState();

        // Must run before startSignIn, because the URL and the challenge choice both read the
        // fields it fills.
        initializeParameters(savedInstanceState);

        setContentView(R.layout.authentication_container);
        progressBar = (ProgressBar) findViewById(com.cvent.pollingsdk.R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);

        // enable the back arrow in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // create and set the title
        setTitle(com.pelnenix.bearing.R.string.login_title);

        // Offline, no web view is added.
        permissionManager = new PermissionManager(this);
        // Offline, only the connectivity dialog appears and no sign-in starts. With saved state,
        // the fragment manager restores the existing web view fragment, so sign-in is not started
        // again.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            SimpleAlertDialogBuilder.showCheckConnectivityForAuthDialog(this);
        } else {
            if (savedInstanceState == null) {
                startSignIn();
            }
        }
    }

    /**
     * A login for a downloaded event goes through the event's challenges (AuthenticationActivity), whose
     * result is the hub's callback; the rest loads the hub's sign-in page.
     */
    private void startSignIn() {
        Event event = selectedEventOid == null ? null : SyncObject.findFirstByOid(Event.class, selectedEventOid);
        // All four conditions are needed for the challenge flow; a missing event, a sign-up, a
        // timeout re-login or an email confirmation link all fall back to the web view.
        if (event != null && "login".equals(authenticationAction) && !inactivityTimeout && !isRedirectedFromEmailConfirmation()) {
            startActivityForResult(new Intent(this, AuthenticationActivity.class).putExtra(ActiveEventHelper.ACTIVE_EVENT, event), REQUEST_CHALLENGE_SIGN_IN);
        } else {
            showAuthWebView(getUrlFromBundle());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHALLENGE_SIGN_IN) {
            // Any result other than RESULT_OK passes null, which handleHubCallback treats as a
            // cancelled sign-in.
            handleHubCallback(resultCode == RESULT_OK ? data.getData() : null);
        }
    }

    private void showAuthWebView(String url) {
        // Build the webview and add it to the container/activity
        Fragment webViewFragment = new AuthWebViewFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its starting URL from this argument key.
        bundle.putString("currentWebViewUrl", url);
        webViewFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so a new intent swaps the web view instead of stacking a second
        // one.
        transaction.replace(R.id.container, webViewFragment);
        transaction.commit();
    }

    private void bindEventDownloadService() {
        Intent intent = new Intent(this, EventDownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later and
        // asynchronously.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initializeParameters(Bundle savedInstanceState) {
        isPreparingLaunchEvent = false;

        // Auth calls back to this activity - if login_update is disabled, don't support that
        if (getIntent().getData() != null && !ApplicationSettings.isFeatureEnabled("login_update")) {
            // With login_update off, a callback URI ends the activity with success, since
            // returnToApp finishes when that flag is off.
            returnToApp(true);
        }
        // Restored state takes precedence over intent extras, so recreation keeps values even if
        // the intent is stale.
        if (savedInstanceState != null) {
            authenticationAction = savedInstanceState.getString("auth_action");
            authenticationChoice = savedInstanceState.getString("choice");
            isPreparingLaunchEvent = savedInstanceState.getBoolean("isPreparingEvent");
            inactivityTimeout = savedInstanceState.getBoolean("inactivityTimeout");
            selectedEventOid = savedInstanceState.getString("event_oid");
        } else {
            Intent intent = getIntent();
            // For an email confirmation link the extras are ignored; the event oid is taken from
            // the URI later in getUrlFromBundle.
            if (!isRedirectedFromEmailConfirmation()) {
                if (intent.hasExtra("auth_action")) {
                    authenticationAction = intent.getStringExtra("auth_action");
                }

                if (intent.hasExtra("choice")) {
                    authenticationChoice = intent.getStringExtra("choice");
                }

                if (intent.hasExtra("inactivityTimeout")) {
                    inactivityTimeout = intent.getBooleanExtra("inactivityTimeout", false);
                }

                if (intent.hasExtra("event_oid")) {
                    selectedEventOid = intent.getStringExtra("event_oid");
                } else {
                    // Set explicitly because onNewIntent reuses this method. Action, choice and
                    // timeout keep their old values when an extra is absent, but an old event oid
                    // must not leak into a new request.
                    selectedEventOid = null;
                }
            } else {
                // by default if user click from the email confirmed link, the authentication action should be "login"
                authenticationAction = "login";
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // if login_update is disabled, don't support this
        if (ApplicationSettings.isFeatureEnabled("login_update")) {
            // setIntent must come first so getIntent, and so the email-confirmation check, reads
            // the new URI.
            setIntent(intent);
            initializeParameters(null);
            showAuthWebView(getUrlFromBundle());
        }
    }

    private boolean isRedirectedFromEmailConfirmation() {
        // A confirmation link needs login_update plus non-empty confirmation_token and event_oid
        // query parameters; missing either one treats the link as an ordinary callback.
        return ApplicationSettings.isFeatureEnabled("login_update") &&
                getIntent().getData()!= null &&
                !TextUtils.isEmpty(getIntent().getData().getQueryParameter("confirmation_token")) &&
                !TextUtils.isEmpty(getIntent().getData().getQueryParameter("event_oid"));
    }

    private String getUrlFromBundle() {
        String url;
        // The confirmation branch also overwrites selectedEventOid, so later download and launch
        // steps target the confirmed event.
        if(isRedirectedFromEmailConfirmation()){
            selectedEventOid = getIntent().getData().getQueryParameter("event_oid");
            String confirmationToken = getIntent().getData().getQueryParameter("confirmation_token");
            url = AuthenticationHelper.buildAuthConfirmationUrl(selectedEventOid, confirmationToken);
        } else if (authenticationAction != null && authenticationAction.compareTo("login") == 0) {
            url = AuthenticationHelper.buildAuthorizationUrl(authenticationChoice, selectedEventOid, inactivityTimeout);
        } else {
            url = AuthenticationHelper.buildSignUpUrl();
            // Only the sign-up path logs an analytics action here.
            AnalyticsEngine.logAuthMetrics(TrackedParameterValue.AUTH_ACTION_SIGN_UP);
        }

        return url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding and receiver registration happen on every start and are undone in onStop.
        bindEventDownloadService();
        activityStopped = false;
        registerEventDownloadBroadcastReceiver();

        // Resumes an event preparation that was interrupted, for example by a stop before
        // permission or network allowed the download, or by recreation restoring isPreparingEvent.
        if (ApplicationSettings.isFeatureEnabled("login_update") && isPreparingLaunchEvent) {
            prepareEventToLaunch(selectedEventOid);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in initializeParameters; renaming one breaks restoration.
        outState.putString("auth_action", authenticationAction);
        outState.putString("choice", authenticationChoice);
        outState.putBoolean("isPreparingEvent", isPreparingLaunchEvent);
        outState.putBoolean("inactivityTimeout", inactivityTimeout);
        outState.putString("event_oid", selectedEventOid);
    }

    @Override
    protected void onStop() {
        // Marked stopped first, so a failure broadcast arriving during teardown will not show a
        // dialog.
        activityStopped = true;
        unbindEventDownloadService();
        unregisterEventDownloadBroadcastReceiver();
        super.onStop();
    }

    private void unbindEventDownloadService() {
        // Skipped when the service never connected or has already disconnected, because
        // onServiceDisconnected also clears the flag.
        if (eventDownloadServiceBound) {
            // If we have received the service, and hence registered with it, then
            // now is the time to unregister.
            eventDownloadServiceBound = false;
            countDownLatch = new CountDownLatch(1);
            unbindService(serviceConnection);
        }
    }

    protected void showProgressDialog(String progressMessage) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (progressText != null) {
            // A null or empty message hides the text and leaves only the spinner, as
            // didStartGetRequest uses it.
            if (TextUtils.isEmpty(progressMessage)) {
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progressMessage);
            }
        }
    }

    protected void hideProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the event download broadcast receiver.
     */
    final void registerEventDownloadBroadcastReceiver() {
        // Unregistering first prevents two receivers from handling the same broadcast when
        // registration repeats.
        unregisterEventDownloadBroadcastReceiver();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String eventOidFromReceiver = intent.getStringExtra("EventDownloadService.Extra.EventOid");
                final String eventDownloadStatus = intent.getAction();

                // Cleared on any broadcast, even one for another event, before the oid check.
                isPreparingLaunchEvent = false;

                // A null oid or another event's result is ignored, so downloads started elsewhere
                // do not drive this screen.
                if (eventOidFromReceiver == null || !eventOidFromReceiver.equals(selectedEventOid)) {
                    return;
                }

                hideProgressDialog();

                int action = -1;
                // Maps the two filtered actions to 1 for complete and 0 for error; anything else
                // stays -1 and does nothing.
                switch (eventDownloadStatus) {
                    case "com.pelnenix.event.DownloadComplete":
                        action = 1;
                        break;
                    case "com.pelnenix.event.DownloadError":
                        action = 0;
                        break;
                }

                switch (action) {
                    case 0:
                        showEventDownloadFailDialog();
                        break;
                    case 1:
                        registerPlayerAction(PlayerAction.TriggerName.SIGNUP_LOGIN);
                        Event.setSelectedEvent(eventOidFromReceiver);
                        Event event = SyncObject.findFirstByOid(Event.class, eventOidFromReceiver);

                        // Launch the splash controller to open the selected event
                        Intent openEventIntent = new Intent(AuthenticationController.this, SplashController.class);
                        openEventIntent.putExtra("com.pelnenix.activeEvent", event);
                        openEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Unregistered before launching so later broadcasts cannot act on this
                        // finishing activity. The clear-task flags make the splash screen the root
                        // of a fresh task.
                        unregisterEventDownloadBroadcastReceiver();
                        startActivity(openEventIntent);
                        finish();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.pelnenix.event.DownloadError");
        filter.addAction("com.pelnenix.event.DownloadComplete");

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.registerReceiver(broadcastReceiver, filter);
    }

    private void showEventDownloadFailDialog() {
        AlertDialogFragment openEventErrorDialog = AlertDialogFragment.buildDialog(com.pelnenix.bearing.R.string.event_download_failed_to_open_event_dialog_title, com.pelnenix.bearing.R.string.directory_event_open_failed_message, com.pelnenix.bearing.R.string.universal_ok, new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                finish();
            }
        });
        // After onStop, showing a fragment dialog can throw once state is saved, so the dialog is
        // dropped and the activity stays open.
        if (!activityStopped) {
            // Not cancelable, so OK, which finishes the activity, is the only way out.
            openEventErrorDialog.setCancelable(false);
            openEventErrorDialog.show(getSupportFragmentManager());
        }
    }

    private void unregisterEventDownloadBroadcastReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
            mgr.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsEngine.logAuthMetrics(TrackedParameterValue.AUTH_ACTION_IGNORE);
        // Backing out of an inactivity-timeout re-login clears the session on a pool thread
        // instead of leaving the old user signed in.
        if (inactivityTimeout) {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    User.clearUserSession();
                    return null;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void handleHubCallback(Uri data) {
        // Removes the web view before handling the result. A commit after state is saved throws
        // IllegalStateException, which is logged so the callback is still processed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        try {
            if (fragment != null) {
                ft.remove(fragment);
            }
            ft.commit();
        } catch (IllegalStateException e) {
            // handle a situation an unable to remove the webview from fragment manager if
            // the webview fragment is run into background
            CCLogger.error(TAG, "cannot remove the webview fragment when app is in background. Error message: " + e.getMessage());
        }

        // A null URI means the user cancelled or the challenge failed, so the caller receives
        // RESULT_CANCELED.
        if (data == null) {
            returnToApp(false);
        } else {
            String authMethod = data.getQueryParameter("auth_method");
            String code = data.getQueryParameter("code");
            // Reads the globally selected event, not selectedEventOid, so profileExists reflects
            // the event currently open in the app.
            String eventOid = Event.getSelectedEventOid();

            boolean isLogin = authenticationAction != null && authenticationAction.compareTo("login") == 0;
            boolean isSignup = authenticationAction != null && authenticationAction.compareTo("signup") == 0;
            // A missing auth_method counts as a PelneNix login.
            boolean isPelneNixLogin = authMethod == null || authMethod.compareTo("pelnenix") == 0;
            boolean profileExists = isLogin && eventOid != null && User.getInstance().hasProfileForEvent(eventOid);
            // A sign-up callback without a code means the account still awaits email verification.
            boolean emailVerificationRequired = isSignup && code == null;

            // The URI is exchanged with the server only for: a login with a code, a login where a
            // profile already exists for the selected event, a sign-up through a non-PelneNix
            // method, or a sign-up without a code (email verification). Every other case returns
            // success without a request.
            if ((isLogin && code != null) || profileExists || (isSignup && !isPelneNixLogin) || emailVerificationRequired) {
                (new AsyncTask<Uri, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Uri... params) {
                        Uri uri = params[0];
                        return new AuthenticationHelper().authenticateUserWithUri(uri);
                    }

                    @Override
                    protected void onPreExecute() {
                        // onPreExecute and onPostExecute run on the main thread, so the progress
                        // UI and returnToApp stay on it.
                        didStartGetRequest();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        didFinishGetRequest(result);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            } else {
                returnToApp(true);
            }
        }
    }

    public void didStartGetRequest() {
        showProgressDialog(null);
    }

    public void didFinishGetRequest(boolean success) {
        hideProgressDialog();
        // Failure shows a toast and then returns RESULT_CANCELED through returnToApp.
        if (!success) {
            Toast.makeText(this, com.pelnenix.bearing.R.string.authentication_error_toast, Toast.LENGTH_SHORT).show();
        }
        returnToApp(success);
    }

    private void prepareEventToLaunch(final String eventOid) {
        if (eventOid != null) {
            // Set before any check so onStart retries if the activity stops before the download
            // begins; it is also saved with instance state.
            isPreparingLaunchEvent = true; //avoid missing call to prepare the event
            // Offline, the flag stays set, so the next onStart tries again.
            if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                if (!activityStopped) {
                    SimpleAlertDialogBuilder.showCheckConnectivityForAuthDialog(this);
                }
            } else {
                // Check to insure that we have write external storage permission
                PermissionDelegate permissionDelegate = new PermissionDelegate(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    @Override
                    public void onPermissionGranted(String permission) {
                        sendMessageToEventDownloadService(eventOid);
                    }

                    @Override
                    public void onPermissionDenied(String permission, boolean onlyForever) {
                        sendEventPrepareFailedBroadcast(eventOid);
                    }

                    @Override
                    public void onPermissionShouldBeShown(String permission) {
                        // The rationale case proceeds straight to the download as if the
                        // permission had been granted.
                        onPermissionGranted(eventOid);
                    }

                    @Override
                    public void onPermissionSecurityExceptionThrown(String permission, SecurityException exception) {
                        sendEventPrepareFailedBroadcast(eventOid);
                        CCLogger.error(TAG, "prepareEventToLaunch: Security exception when trying to prepare this event", exception);
                    }
                };

                // The request message inserts the app's display name into the permission
                // explanation string.
                getPermissionManager().requestPermission(34, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionDelegate,
                        String.format(getString(com.pelnenix.bearing.R.string.event_download_permission_request_message), getString(com.pelnenix.bearing.R.string.app_display_name)));
            }
        }
    }

    final void sendEventPrepareFailedBroadcast(String eventOid) {
        // Uses the same action and extra key the receiver filters on, so a local failure takes the
        // same path as a service-reported error.
        Intent failedBroadcast = new Intent("com.pelnenix.event.DownloadError");
        failedBroadcast.putExtra("EventDownloadService.Extra.EventOid", eventOid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(failedBroadcast);
    }

    protected void sendMessageToEventDownloadService(String eventOid) {
        // The download request is sent as the Message payload; the outcome arrives later as a
        // local broadcast, not as a reply here.
        if (eventDownloadService != null) {
            EventDownloadRequest.Builder requestBuilder = new EventDownloadRequest.Builder();
            requestBuilder
                    .taskType(3)
                    .isUserInitiated(true)
                    .eventOid(eventOid);
            Message msg = Message.obtain(null, 3, requestBuilder.build());
            try {
                eventDownloadService.send(msg);
            } catch (RemoteException e) {
                // A dead service connection is turned into a download error, so the user sees the
                // fail dialog instead of a spinner that never ends.
                sendEventPrepareFailedBroadcast(eventOid);
                CCLogger.warn(TAG, "Encounter error when trying to send preparing event message to event download service" + e.getMessage());
            }
        } else {
            // Not yet bound: the oid is held and sent from onServiceConnected.
            pendingEventOid = eventOid;
        }
    }

    public void returnToApp(boolean success) {
        // The result is set before any branch, so the caller sees it however the activity ends.
        PreferencesHelper.setIsFirstLoad(false);
        authenticationAction = null;
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

        // Example: selectedEventOid "E2" while "E1" is open starts a download of E2, and the
        // activity finishes later from the receiver. If both are "E1", it finishes at once.
        if (success && ApplicationSettings.isFeatureEnabled("login_update") &&
                selectedEventOid != null && !selectedEventOid.equals(Event.getSelectedEventOid())) {
            prepareEventToLaunch(selectedEventOid);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // An optional next-destination URL is opened before this activity finishes.
                String destinationUrl = extras.getString("nx_url_to_open_next");
                if (!TextUtils.isEmpty(destinationUrl)) {
                    // Open destination URL if one was passed
                    IntentBuilder intentBuilder = new IntentBuilder();
                    startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(this, destinationUrl));
                }
            }

            // The sign-up/login player action is recorded only on success with an event; the
            // download path records it in the receiver instead.
            if (success && !TextUtils.isEmpty(selectedEventOid)) {
                registerPlayerAction(PlayerAction.TriggerName.SIGNUP_LOGIN);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the dialog's OK and returnToApp, drops the receiver so no
        // broadcast reaches a finished activity.
        unregisterEventDownloadBroadcastReceiver();
        super.finish();
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }
}
