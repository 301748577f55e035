/*
 * Forwards each incoming cloud message as a broadcast once the base class has handled it. The raw
 * data bundle goes under "bundlePushMessage" with action "pushMessageReceived", limited to this
 * app's package, for SnsPushNotificationBroadcastReceiver to hand to the manager.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class SnsListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        Intent pushMessageIntent = new Intent();
        pushMessageIntent.setPackage(getPackageName());
        pushMessageIntent.putExtra("bundlePushMessage", data);
        pushMessageIntent.setAction("pushMessageReceived");
        pushMessageIntent.addCategory("com.pelnenix.appvCT0xJrfV3");
        sendBroadcast(pushMessageIntent);
    }
}
