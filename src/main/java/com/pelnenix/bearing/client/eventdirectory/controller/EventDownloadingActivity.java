/*
 * Shows download progress for one event, asks the bound download service to fetch it, and opens
 * the event when a completion broadcast for that event's oid arrives. On each start, onStart binds
 * the service, registers a local broadcast receiver, requests storage write permission and shows
 * an offline dialog if there is no network. When permission is granted, a background thread waits
 * on a latch that onServiceConnected releases, then sends the request message. A completion
 * broadcast selects the event and launches the splash screen. Back or cancel sends a cancel
 * message and logs an analytics action. onStop unbinds, resets the latch and unregisters the
 * receiver.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadReceiver;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.view.DownloadProgressBar;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.KeyboardHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.view.util.ProgressUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the progress of an event download and opens the event once it completes.
 */
public class EventDownloadingActivity extends BaseGameActivity
        implements DownloadReceiver.DownloadReceiverDelegate, IScreenLockable, ManagedPermissionActivity {

    /**
     * Intent extra keys; buildEventDownloadingIntent writes these and onCreate reads them back, so
     * both sides must keep the same names.
     */
    private final static String EVENT_OID = "eventOid";
    private final static String EVENT_NAME = "eventName";
    private final static String DIRECTORY_INFO_URL = "directoryInfoUrl";
    private final static String EVENT_JSON_KEY = "eventJson";
    private final static String LIGHT_WEIGHT_EVENT = "lightWeightEvent";
    private final static String METRIC_CONTEXT = "metricContext";
    /**
     * Request code handed to the permission manager; onRequestPermissionsResult forwards every
     * result to that manager.
     */
    private final static int EVENT_DOWNLOAD_PERMISSION_REQUEST = 34;
    /**
     * Messenger for the bound service, set in onServiceConnected and cleared on disconnect; both
     * send paths check it for null before use.
     */
    Messenger eventDownloadService;
    String eventOid;
    String directoryInfoUrl;
    /**
     * Count-one gate that the permission thread awaits before sending the request;
     * onServiceConnected counts it down, and each unbind replaces it so a later send waits for the
     * new connection.
     */
    CountDownLatch countDownLatch;
    /**
     * True from connect until unbind or disconnect; unbindEventDownloadService checks it so
     * unbindService is only called while bound.
     */
    boolean eventDownloadServiceBound;
    private PermissionManager permissionManager;
    private String eventName;
    /**
     * Receiver currently registered with LocalBroadcastManager, or null when none is; register and
     * unregister both go through this field.
     */
    private DownloadReceiver broadcastReceiver;
    /**
     * Built on the first getResources call and reused after that.
     */
    private ResourceProxy mResources;
    private TrackedParameterContext metricContext;
    /**
     * Raw event JSON from the intent, which may be null; it goes into the download request and, on
     * cancel, is used to build lightWeightEvent for analytics.
     */
    private String eventJson;
    private LightWeightEvent lightWeightEvent;


    public EventDownloadingActivity() {
        // The first latch is created here so a permission grant that comes before the service
        // connects blocks until it connects.
        countDownLatch = new CountDownLatch(1);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The messenger is set before the latch is counted down, so the waiting thread finds
            // it non-null when await returns.
            eventDownloadService = new Messenger(binder);
            eventDownloadServiceBound = true;
            countDownLatch.countDown();
        }

        public void onServiceDisconnected(ComponentName className) {
            // The latch is not reset here, so a later request will not wait for a reconnection.
            eventDownloadService = null;
            eventDownloadServiceBound = false;
        }

    };


    /**
     * Builds the intent that starts this screen; lightWeightEvent travels as a Parcelable and
     * metricContext as a Serializable, matching how onCreate reads them.
     */
    public static Intent buildEventDownloadingIntent(Context context, String eventOid, String eventName, String directoryInfoUrl, String downloadingEventJsonString, LightWeightEvent lightWeightEvent, TrackedParameterContext metricContext) {

        final Intent intent = new Intent(context, EventDownloadingActivity.class);
        intent.putExtra(EventDownloadingActivity.EVENT_OID, eventOid);
        intent.putExtra(EventDownloadingActivity.EVENT_NAME, eventName);
        intent.putExtra(EventDownloadingActivity.DIRECTORY_INFO_URL, directoryInfoUrl);
        intent.putExtra(EventDownloadingActivity.EVENT_JSON_KEY, downloadingEventJsonString);
        intent.putExtra(EventDownloadingActivity.LIGHT_WEIGHT_EVENT, lightWeightEvent);
        intent.putExtra(EventDownloadingActivity.METRIC_CONTEXT, metricContext);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock state is applied before the layout is set.
        updateLockState();

        setContentView(R.layout.event_downloading_layout);
        permissionManager = new PermissionManager(this);

        // Any missing extra leaves its field null; a null eventOid makes every download broadcast
        // fail the oid check.
        eventOid = getIntent().getStringExtra(EVENT_OID);
        eventName = getIntent().getStringExtra(EVENT_NAME);
        directoryInfoUrl = getIntent().getStringExtra(DIRECTORY_INFO_URL);
        eventJson = getIntent().getStringExtra(EVENT_JSON_KEY);
        lightWeightEvent = getIntent().getParcelableExtra(LIGHT_WEIGHT_EVENT);
        metricContext = (TrackedParameterContext) getIntent().getSerializableExtra(METRIC_CONTEXT);

        DownloadProgressBar downloadProgressBar = (DownloadProgressBar) findViewById(R.id.downloading_progress_bar);
        // The progress bar is given this event's oid.
        downloadProgressBar.setOid(eventOid);

        TextView downloadTitle = (TextView) findViewById(R.id.downloading_progress_hint);
        downloadTitle.setText(getString(com.pelnenix.bearing.R.string.event_loading_downloading_help_text, eventName));

        View cancelDownload = findViewById(R.id.cancel_download);
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling goes through onBackPressed, so the cancel message and the analytics
                // log are the same as for the back key.
                onBackPressed();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.downloading_progress_bar);
        // The progress bar is restyled on every resume.
        stylingProgressBar(progressBar);
    }

    /**
     * On API 21 and up, both layers are tinted with tint lists. Older versions instead set colour
     * filters on the progress and background layers, and only when the progress drawable is a
     * LayerDrawable. mutate() keeps each filter from changing other drawables that share the same
     * state. The background uses light grey on newer versions and dark grey on older ones.
     */
    private void stylingProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.cc_light_grey)));
                progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_button_color)));
                progressBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                if (progressBar.getProgressDrawable() instanceof LayerDrawable) {

                    LayerDrawable layerDrawable = ((LayerDrawable) progressBar.getProgressDrawable());

                    Drawable d1 = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                    d1.mutate().setColorFilter(getResources().getColor(R.color.app_button_color), PorterDuff.Mode.SRC_IN);

                    Drawable d2 = layerDrawable.findDrawableByLayerId(android.R.id.background);
                    d2.mutate().setColorFilter(getResources().getColor(R.color.cc_dark_grey), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    /**
     * Builds a ResourceProxy once, from the default display's metrics and the base configuration,
     * and attaches the real resources. Because the result is cached, the context type given on the
     * first call is kept for all later calls.
     */
    protected Resources getResources(DBContext.DBContextType context) {
        if (mResources == null) {
            WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            mResources = new ResourceProxy(getAssets(), metrics, super
                    .getResources().getConfiguration(), this, context);

            mResources.setRealResources(super.getResources());
        }

        return mResources;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including getColor in the styling code, goes
        // through the proxy with the APP context.
        return getResources(DBContext.DBContextType.APP);
    }

    @Override
    protected void onStart() {
        // The order matters. The service is bound before the permission request, so the grant
        // thread has a connection to wait for. The receiver is registered before any request is
        // sent, so no broadcast is missed.
        super.onStart();

        //Hide keyboard when transition to a new activity
        KeyboardHelper.dismissKeyboard(this);

        //Bind to the EventDownloadService
        bindEventDownloadService();

        // Register to listen for event download packet activity
        registerEventDownloadBroadcastReceiver();

        // The permission request is made even when offline; the dialog below is shown on top of
        // it.
        getPermission();
        if (!NetworkAvailabilityCheck.isOnline()) {
            showDeviceOfflineDialog();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding and unregistering here means no messages are sent and no broadcasts are
        // handled while stopped; onStart sets both up again.
        unbindEventDownloadService();
        // Don't get download event updates while stopped
        unregisterEventDownloadBroadcastReceiver();
    }

    private void bindEventDownloadService() {
        // Bind to service to prepare event
        Intent anIntent = new Intent(this, EventDownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection
        // arrives later, through serviceConnection.
        bindService(anIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindEventDownloadService() {
        // Unbind from event download service
        if (eventDownloadServiceBound) {
            // The flag is cleared and a fresh latch is installed before unbinding, so the next
            // start's permission thread waits for the new connection.
            eventDownloadServiceBound = false;
            countDownLatch = new CountDownLatch(1);
            unbindService(serviceConnection);
        }
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showDeviceOfflineDialog() {
        // Pressing OK goes through onBackPressed, so it also cancels the download and closes the
        // screen.
        AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialogFragment) {
                onBackPressed();
            }
        };

        AlertDialogFragment deviceOfflineDialogFragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("dialogTagDeviceOffline");

        // If a dialog with this tag already exists, only this instance's delegate is attached to
        // it, so a second dialog is not stacked.
        if (deviceOfflineDialogFragment != null) {
            deviceOfflineDialogFragment.setDelegate(delegate);
        } else {
            deviceOfflineDialogFragment = AlertDialogFragment.newInstance();
            deviceOfflineDialogFragment.setArguments(getString(com.pelnenix.bearing.R.string.directory_offline_download_event_modal_header),
                    getString(com.pelnenix.bearing.R.string.directory_offline_download_event_modal_message),
                    getString(com.pelnenix.bearing.R.string.universal_ok));

            deviceOfflineDialogFragment.setDelegate(delegate);
            // The dialog cannot be dismissed without pressing OK.
            deviceOfflineDialogFragment.setCancelable(false);

            deviceOfflineDialogFragment.show(getSupportFragmentManager(),
                    "dialogTagDeviceOffline");
        }
    }

    private void getPermission() {
        // The download starts only after the permission is granted; a denial does nothing and
        // leaves the screen as it is.
        PermissionDelegate onPermissionAllowedListener = new PermissionDelegate(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            @Override
            public void onPermissionGranted() {
                // The thread reads the latch field when it runs and blocks until the service
                // connects. If it is interrupted, it exits without sending.
                new Thread(() -> { try { countDownLatch.await(); sendMessageToEventDownloadService(eventOid, directoryInfoUrl); } catch (InterruptedException e) { } }).start();
            }

            @Override
            public void onPermissionDenied() {
            }
        };
        // The rationale message is formatted with the app's display name.
        getPermissionManager().requestPermission(EVENT_DOWNLOAD_PERMISSION_REQUEST,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                onPermissionAllowedListener,
                String.format(getString(com.pelnenix.bearing.R.string.event_download_permission_request_message), this.getString(com.pelnenix.bearing.R.string.app_display_name)));
    }


    final void registerEventDownloadBroadcastReceiver() {
        // Any earlier receiver is removed first, so repeated starts never leave two registered.
        unregisterEventDownloadBroadcastReceiver();

        broadcastReceiver = new DownloadReceiver(this, "event");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(broadcastReceiver, broadcastReceiver.getIntentFilter());
    }

    /**
     * Start broadcasts are not handled by this screen.
     */
    @Override
    public void onDownloadStart(JSONObject object) throws JSONException {

    }

    /**
     * Progress broadcasts are not handled here either.
     */
    @Override
    public void onDownloadUpdate(JSONObject object, int progress) throws JSONException {

    }

    @Override
    public void onDownloadComplete(JSONObject object) throws JSONException {
        // Only this screen's own event.
        if (!object.optString("oid").equals(eventOid)) {
            return;
        }

        // Observers of the events URI are told the stored events have changed.
        getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);

        Event event = Event.fromJSON(object);

        Event.setSelectedEvent(event);

        // reset the splash screen banner index for this event
        PreferencesHelper.setCurrentBannerIndexForEvent(event.getOid(), 0);

        Intent opened = new Intent(this, SplashController.class);
        opened.putExtra("com.pelnenix.activeEvent", event);

        // Unregistering before startActivity keeps later broadcasts from reaching a screen that is
        // closing. The second unregister in finish() does nothing because the field is already
        // null.
        unregisterEventDownloadBroadcastReceiver();

        startActivity(opened);

        AuthenticationHelper.checkUserInactivity(this);
        finish();
    }

    @Override
    public void onDownloadError(JSONObject object, String error, Exception e) throws JSONException {
        // Same oid filter as in onDownloadComplete.
        if (!object.optString("oid").equals(eventOid)) {
            return;
        }
        // A network failure reopens the offline dialog, which sends the user back. Any other
        // failure shows a toast, made with the application context, and the screen stays open.
        if (e instanceof NetworkErrorException) {
            showDeviceOfflineDialog();
        } else {
            Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string.directory_event_download_failed_toast, Toast.LENGTH_SHORT).show();
        }
    }

    private void unregisterEventDownloadBroadcastReceiver() {

        // The null check makes this safe to call repeatedly, which happens from register, onStop,
        // onDownloadComplete and finish.
        if (broadcastReceiver != null) {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
            mgr.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Broadcast an intent that indicates the event download failed.
     */
    final void sendEventPrepareFailedBroadcast(String eventOid) {
        // Called when the message to the service cannot be delivered, so listeners get the same
        // error signal the service would send.
        Intent intent = new Intent("com.pelnenix.event.DownloadError");
        intent.putExtra("EventDownloadService.Extra.EventOid", eventOid);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.sendBroadcast(intent);
    }


    /**
     * Requests the {@link EventDownloadService} to prepare a downloaded event
     *
     * @param eventOid The OID of the event to prepare
     */
    protected void sendMessageToEventDownloadService(final String eventOid, final String directoryInfoUrl) {
        // This runs on the permission thread. If the service disconnected after the latch was
        // released, nothing is sent.
        if (eventDownloadService != null) {
            EventDownloadRequest.Builder reqBuilder = new EventDownloadRequest.Builder();
            reqBuilder.taskType(3)
                    .isUserInitiated(true)
                    .directoryInfoUrl(directoryInfoUrl)
                    .eventOid(eventOid);

            // Event JSON is attached only when it parses. A null eventJson makes the JSONObject
            // constructor throw NullPointerException, which is caught, so the request goes out
            // without it.
            try {
                reqBuilder.eventJSON(new JSONObject(eventJson));
            } catch (JSONException | NullPointerException e) {
            }

            // The built request is sent as the message's obj, with what set to 3.
            Message message = Message.obtain(null, 3, reqBuilder.build());
            try {
                eventDownloadService.send(message);
            } catch (RemoteException e) {
                // A RemoteException is turned into the local failure broadcast.
                sendEventPrepareFailedBroadcast(eventOid);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The cancel runs before super, while the service may still be bound.
        cancelDownload();
        super.onBackPressed();
    }

    private void cancelDownload() {
        // lightWeightEvent is filled in from the raw JSON only for analytics; if parsing fails it
        // stays null and null is logged.
        if (lightWeightEvent == null && eventJson != null) {
            try {
                Event event = Event.fromJSON(new JSONObject(eventJson));
                if (event != null) {
                    lightWeightEvent = LightWeightEvent.fromEvent(event);
                }
            } catch (JSONException e) {

            }
        }

        AnalyticsEngine.logEventDirectoryMetrics(metricContext, TrackedActionType.EVENT_DIRECTORY_ACTION, lightWeightEvent, TrackedParameterValue.EVENT_ACTION_CANCEL);
        if (eventDownloadService != null) {
            // The cancel message carries the oid as obj, with what set to 7. Send failures are
            // ignored, so going back always proceeds.
            Message message = Message.obtain(null, 7, eventOid);
            try {
                eventDownloadService.send(message);
            } catch (RemoteException | NullPointerException e) {
            }
        }
    }

    @Override
    public void finish() {
        // Stop listening for downloads.
        unregisterEventDownloadBroadcastReceiver();
        super.finish();
    }
}
