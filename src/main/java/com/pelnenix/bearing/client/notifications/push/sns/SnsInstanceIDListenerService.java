/*
 * On an instance ID token refresh, sends a "pushTokenRefreshed" broadcast with the shared
 * category, which SnsPushNotificationBroadcastReceiver turns into a manager call.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SnsInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent refreshTokenIntent = new Intent();
        refreshTokenIntent.setAction("pushTokenRefreshed");
        refreshTokenIntent.addCategory("com.pelnenix.appvCT0xJrfV3");
        sendBroadcast(refreshTokenIntent);
    }
}
