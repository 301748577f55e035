/*
 * Subscribes and unsubscribes this device for per-event notifications on the server, and stores
 * the push-enabled setting. Registering uses the ANDROID platform with the push token when push is
 * enabled, and otherwise the GENERIC platform with the device udid. It POSTs a JSON body and, on
 * success, saves the token as the "apid" setting that unsubscribing later reads. Unsubscribing
 * sends a DELETE when the network is up, or parks the event oid in a static queue guarded by lock.
 * A receiver, registered by each constructed instance, drains that queue on network-change or
 * foreground broadcasts, so queued oids are retried only once an instance exists.
 */
package com.pelnenix.bearing.client.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserProfile;
import com.pelnenix.bearing.client.notifications.push.PushNotificationService;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSyncHelper {
    public static final String TAG = NotificationSyncHelper.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_PUSH;

    /**
     * A LinkedHashSet keeps insertion order and ignores duplicates, so repeated offline
     * unsubscribes for one event are queued once.
     */
    private static final Set<String> unsubscribeQueue = new LinkedHashSet<String>();
    private static final Object lock = new Object();

    /**
     * Each new instance registers another receiver, and every one of them drains the shared queue.
     */
    public NotificationSyncHelper(){
        registerForNetworkChanges();
    }

    public enum NotificationPlatform
    {
        ANDROID,
        GENERIC
    }

    /**
     * Returns null when the chosen source has no token yet; both enum values are handled, so the
     * default branch does nothing.
     */
    public static String getDeviceToken(NotificationPlatform notificationPlatform)
    {
        String deviceToken = null;
        switch( notificationPlatform ) {
            case ANDROID:
                deviceToken = PreferencesHelper.getPushToken();
                break;
            case GENERIC:
                deviceToken = WebServiceClientHelper.getInstance().getDeviceUdid();
                break;
            default:
                break;
        }
        return deviceToken;
    }

    /**
     * Only checks that the setting exists, whatever its value; isPushEnabled is the check for
     * whether it is switched on.
     */
    public static boolean hasRegisteredForPush()
    {
        AppSetting wantsPushSetting = AppSetting.settingForName("enablePushNotifs");
        if (DEBUG) {
            CCLogger.log(TAG, "hasRegisteredForPush",
                    String.format("is registered = %s, wantsPushSetting = %s", ( null != wantsPushSetting ), wantsPushSetting));
        }
        return null != wantsPushSetting;
    }

    public static boolean isPushEnabled(){
        return AppSetting.settingEnabledForKey("enablePushNotifs");
    }

    public static void startPushNotificationProcess(Context context){
        if(context != null){
            context.startService(new Intent(context, PushNotificationService.class));
        }
    }

    public static void stopPushNotificationProcess(Context context){
        if(context != null){
            context.stopService(new Intent(context, PushNotificationService.class));
        }
    }

    private static void subscribeToNotificationsAsPlatform(NotificationPlatform platform, String eventOid, String deviceToken, String ident){

        if( DEBUG ) {
            CCLogger.log(TAG, "subscribeToNotificationsAsPlatform",
                    String.format("platform = %s, DeviceToken found = %s. Registering device with server for event oid = %s", platform, deviceToken, eventOid));
        }

        // Removing from unsubscribe queue if already present.
        synchronized (lock) {
            // Dropping a pending unsubscribe here keeps a later queue drain from undoing this
            // newer subscription.
            if (unsubscribeQueue.contains(eventOid)) {
                unsubscribeQueue.remove(eventOid);
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("format", "js");
            // Sends "android" or "generic".
            json.put("platform", platform.name().toLowerCase(Locale.US));
            json.put("app_oid", CompassUriBuilder.getAppOid());
            json.put("resource_type", "Event");
            json.put("resource_oid", eventOid);
            json.put("device_token", deviceToken );

            // The ident is left out of the body when it is null or empty.
            if (!TextUtils.isEmpty(ident)) {
                json.put("ident", ident);
            }

            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);

            Response.Listener<JSONObject> onResponseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Storing the token that the server accepted gives
                    // unsubscribeFromNotifications a token to send later. The write is skipped
                    // when the stored value already matches, ignoring case.
                    String currentToken = AppSetting.settingValueForName("apid");
                    if (TextUtils.isEmpty(currentToken) || !currentToken.equalsIgnoreCase(deviceToken)) {
                        AppSetting.saveSettingValueForName(deviceToken, "apid");
                    }
                }
            };

            Response.ErrorListener onErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null networkResponse means no HTTP reply arrived, so there is no status
                    // code to log.
                    if (error.networkResponse != null ) {
                        CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("onErrorResponse : Error on registering device with event center. platform %s, jsonToPost = %s, StatusCode = %s, Error Message = %s", platform, json, error.networkResponse.statusCode, error.getMessage()));
                    } else {
                        CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("onErrorResponse : Error connecting to server. platform %s, jsonToPost = %s, Error Message = %s", platform, json, error.getMessage()));
                    }
                }
            };

            Request jsonRequest = new NetworkQueue.CCJsonObjectRequest(Request.Method.POST, builder.build().toString(), json,
                    onResponseListener, onErrorListener);

            if( DEBUG ) {
                CCLogger.log( TAG, json.toString() );
            }
            // The request runs asynchronously, so this method returns before either listener
            // fires.
            NetworkQueue.getInstance().addToRequestQueue(jsonRequest);
        } catch (JSONException e) {
            // Only the json.put calls throw here; when one does, no request is queued.
            CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", String.format("AsyncTask.doInBackground : Error on registering device with event center. platform %s, jsonToPost = %s, Error Message = %s", platform, json, e.getMessage()), e);
        }
    }

    public static void registerForEventNotifications()
    {
        final List<Event> events = Event.getDownloadedEvents();
        if( DEBUG ) {
            StringBuilder eventOids = new StringBuilder();
            for (Event event: events) {
                if (eventOids.length() > 0) {
                    eventOids.append(", ");
                }
                eventOids.append(event.getOid());
            }
            if (DEBUG) {
                CCLogger.log(TAG, "registerForPushNotifications",
                        String.format("register for downloaded event oids = %s", eventOids.toString()));
            }
        }

        if (!events.isEmpty()) {
            for (Event event: events) {
                registerForEventNotifications(event.getOid());
            }
        }
    }

    /**
     * Nothing is sent when the selected platform has no token.
     */
    public static void registerForEventNotifications(final String eventOid)
    {
        final boolean pushEnabled = isPushEnabled();
        if( DEBUG ) {
            CCLogger.log( TAG, "registerForPushNotifications",
                    String.format("pushEnabled = %s, event oid = %s", pushEnabled, eventOid));
        }

        NotificationPlatform notificationPlatform = pushEnabled ? NotificationPlatform.ANDROID : NotificationPlatform.GENERIC;
        String deviceToken = getDeviceToken(notificationPlatform);
        String ident = fetchIdent(eventOid);

        if (deviceToken != null) {
            if (pushEnabled)
                subscribeToNotificationsAsPlatform(NotificationPlatform.ANDROID, eventOid, deviceToken, ident);
            else {
                subscribeToNotificationsAsPlatform(NotificationPlatform.GENERIC, eventOid, deviceToken, ident);
            }
        }
    }

    /**
     * Fetches the ident of the user, either an App wide ident or an
     * event specific user ident if there is one.
     *
     * @param eventOid oid of the event whose profile ident is used
     * @return the ident of the user, if the user has one.
     */
    static String fetchIdent(String eventOid) {
        String ident = null;
        // An app-wide user ident takes precedence; the event profile is consulted only when the
        // user is not authenticated as an app user.
        if( User.getInstance().isAuthenticatedAsAppUser() ){
            ident = User.getInstance().getIdent();
        } else {
            if( UserProfile.hasProfileForEvent(eventOid)) {
                UserProfile userProfile = UserProfile.getEventProfile(eventOid);
                ident = userProfile.getIdent();
            }
        }
        return ident;
    }

    public static void enablePushNotifications(boolean enabled)
    {
        if (DEBUG) {
            CCLogger.log(TAG, "enablePushNotifications",
                    String.format("enable push notifications = %s", enabled));
        }

    	// Stored as "1" or "0", which isPushEnabled reads back to choose the platform on the next
    	// registration.
    	AppSetting.saveSettingValueForName(enabled?"1":"0", "enablePushNotifs", true);

        Intent pushIntent = new Intent();
        pushIntent.setAction("actionEnablePushMessages");
        pushIntent.putExtra("pushMessagingEnabled", enabled);
        // Sent through Context.sendBroadcast, not the LocalBroadcastManager used for the network
        // receiver, and only when an application context exists.
        pushIntent.addCategory("com.pelnenix.appvCT0xJrfV3");

        Context context = ApplicationDelegate.getContext();
        if(context != null){
            context.sendBroadcast(pushIntent);
        }
    }

    private void registerForNetworkChanges() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String intentAction = intent.getAction();
                if ("com.pelnenix.networkChanged".equals(intentAction) ||
                        "com.pelnenix.foregroundApplication".equals(intentAction)) {
                    // A foreground event while offline does nothing, and the queue waits for the
                    // next broadcast.
                    if (NetworkAvailabilityCheck.isNetworkAvailable()) {
                        processUnsubscribeQueue();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.pelnenix.networkChanged");
        intentFilter.addAction("com.pelnenix.foregroundApplication");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs under lock, and removes only the oids whose unsubscribe request was sent. If the
     * network drops mid-loop, the call re-adds an oid that is already present, so the set is
     * unchanged and iteration continues. The synchronized block is reentrant for the same thread.
     */
    private void processUnsubscribeQueue() {
        if (DEBUG) CCLogger.log(TAG, "processUnsubscribeQueue", String.format("Processing unsubscribe queue = %s", unsubscribeQueue));

        synchronized (lock) {
            Iterator<String> iterator = unsubscribeQueue.iterator();
            while (iterator.hasNext()) {
                String eventOid = iterator.next();
                // True means the DELETE was queued, not that the server confirmed it; a failed
                // request re-adds the oid through its error listener.
                if( unsubscribeFromNotifications(eventOid) ) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Un-subscribe from notifications received for this event.
     * @param eventOid oid of the event to unsubscribe from
     * @return true if the unsubscribe request was sent, false otherwise
     */
    public static boolean unsubscribeFromNotifications(String eventOid) {
        boolean unsubscribed = false;
        // "apid" is written only after a successful subscribe. Without it, or with an empty oid,
        // the method returns false and queues nothing.
        String deviceToken = AppSetting.settingValueForName("apid");
        if( !StringUtility.isNullOrEmpty(deviceToken) && !StringUtility.isNullOrEmpty(eventOid)) {
            if( NetworkAvailabilityCheck.isNetworkAvailable() ) {
                unsubscribeFromNotificationsWithoutQueueing(eventOid);
                unsubscribed = true;
            } else {
                synchronized (lock){
                    unsubscribeQueue.add(eventOid);
                }
                if( DEBUG ) CCLogger.log( TAG, "unsubscribeFromNotifications", String.format("Network unavailable, unsubscribing event %s from notifications later", eventOid ));
            }
        }
        return unsubscribed;
    }

    public static void unsubscribeFromNotificationsWithoutQueueing(final  String eventOid) {
        String deviceToken = AppSetting.settingValueForName("apid");
        // The platform is uppercased below, so the query carries "ANDROID" or "GENERIC", while the
        // subscribe body sends lowercase names.
        String platform = isPushEnabled() ? "android" : "generic";
        CompassUriBuilder builder = buildUnsubscribeNotificationUri(deviceToken, eventOid, "Event");
        builder.appendQueryParameter("platform", platform.toUpperCase(Locale.US));
        builder.appendQueryParameter("app_oid", CompassUriBuilder.getAppOid());

        // Uses only the app-wide user ident, not the event profile ident that fetchIdent can fall
        // back to.
        String ident = User.getInstance().getIdent();
        if(!TextUtils.isEmpty(ident)){
            builder.appendQueryParameter("ident", ident);
        }

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if( DEBUG ) CCLogger.log(TAG, "unsubscribeFromNotifications", String.format("delegate.didFinishRequest: response=%s", response));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CCLogger.error(TAG, "unsubscribeFromNotifications", String.format("delegate.didFinishWithError: Error error = %s", error));

                // Queue up again for later unsubscription.
                unsubscribeQueue.add(eventOid);
            }
        };

        // A DELETE request with no body; the token travels in the path and everything else in the
        // query string.
        Request request = new NetworkQueue.CCStringRequest( Request.Method.DELETE, builder.build().toString(),
                                                            responseListener, errorListener);

        NetworkQueue.getInstance().addToRequestQueue(request);

        if( DEBUG ) {
            CCLogger.log( TAG, "unsubscribeFromNotifications", String.format("eventOid = %s, url = %s", eventOid, builder.toString()));
        }
    }

    protected static CompassUriBuilder buildSubscribeNotificationUri(String deviceToken, String eventOid, String resourceType) {
        return buildNotificationUri(deviceToken, eventOid, resourceType, true);
    }

    protected static CompassUriBuilder buildUnsubscribeNotificationUri(String deviceToken, String eventOid, String resourceType) {
        return buildNotificationUri(deviceToken, eventOid, resourceType, false);
    }

    /**
     * Subscribe puts the token in the query, while unsubscribe appends it unencoded as a path
     * segment. For example, token "abc" and event "e1" for unsubscribe add the segment "abc", then
     * resource_oid=e1, resource_type=Event and format=js.
     */
    private static CompassUriBuilder buildNotificationUri(String deviceToken, String eventOid, String resourceType, boolean isSubscribe) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);

        if(isSubscribe) {
            builder.appendQueryParameter("device_token", deviceToken);
        } else {
            builder.appendEncodedPath(deviceToken);
        }

        builder.appendQueryParameter("resource_oid", eventOid);
        builder.appendQueryParameter("resource_type", resourceType);
        builder.appendQueryParameter("format", "js");

        return builder;
    }
}
