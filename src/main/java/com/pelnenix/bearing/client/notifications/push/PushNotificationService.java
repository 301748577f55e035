package com.pelnenix.bearing.client.notifications.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push notification process, started and stopped by NotificationSyncHelper: runs a
 * PushNotificationManager while it lives.
 */
public class PushNotificationService extends Service {

    private PushNotificationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new PushNotificationManager(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the manager's receivers before the service context goes away.
        manager.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
