package com.pelnenix.bearing.client.notifications.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push notification process, started and stopped by NotificationSyncHelper. Receiving pushes
 * comes with notifications ([J15]); until then it runs without work.
 */
public class PushNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
