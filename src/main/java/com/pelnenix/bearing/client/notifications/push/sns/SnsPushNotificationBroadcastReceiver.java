/*
 * Routes the three push broadcasts to the PushNotificationManager given at construction. A
 * received message's bundle goes to onPushReceived, and a token refresh goes to onTokenRefreshed.
 * The enable action turns push on or off from its boolean extra. The receiver only acts once
 * registered with the filter from buildIntentFilter, whose actions match the three cases handled
 * in onReceive.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

public class SnsPushNotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SnsPushNotificationBroadcastReceiver.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_PUSH;

    /**
     * Supplied by the registering code and used for every dispatch; the receiver keeps no state of
     * its own.
     */
    private PushNotificationManager manager; //Controller object

    public SnsPushNotificationBroadcastReceiver(PushNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the three cases fall through the switch with no effect.
        switch(intent.getAction()){
            case "pushMessageReceived":
                // The bundle is passed unchanged, so the manager gets exactly what
                // SnsListenerService put under "bundlePushMessage".
                Bundle data = intent.getBundleExtra("bundlePushMessage");
                this.manager.onPushReceived(context, data);
                break;
            case "pushTokenRefreshed":
                this.manager.onTokenRefreshed();
                break;
            case "actionEnablePushMessages":
                // A missing "pushMessagingEnabled" extra reads as false, so such an intent
                // disables push.
                boolean enable = intent.getBooleanExtra("pushMessagingEnabled", false);
                if(DEBUG) CCLogger.log(TAG, "Push Notifications Enabled: " + String.valueOf(enable));
                if(enable) {
                    this.manager.enablePushNotifications();
                }
                else{
                    this.manager.disablePushNotifications();
                }
                break;
        }
    }

    public IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pushMessageReceived");
        filter.addAction("pushTokenRefreshed");
        filter.addAction("actionEnablePushMessages");
        filter.addCategory("com.pelnenix.appvCT0xJrfV3");
        return filter;
    }
}
