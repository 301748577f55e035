/*
 * Holds the push side of the app for the life of one instance. The constructor registers three
 * receivers, and release must be called once afterwards to unregister them. A push goes from its
 * Bundle to a Notification model and is written into its event's own database. Content observers
 * are then told, and a system notification is shown if push is on. A tap on that notification
 * sends a package-bound broadcast that carries the original Bundle.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

import com.google.android.gms.iid.InstanceID;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushNotificationBroadcastReceiver;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

/**
 * The push side while PushNotificationService runs: keeps the device's token registered for every
 * downloaded event, stores each push in its event's notifications and shows it, opens a selected one,
 * and tells the unsubscribe queue when the network changes.
 */
public class PushNotificationManager {
    private static final String TAG = PushNotificationManager.class.getSimpleName();
    /**
     * The same id is used when creating the channel and when building each notification, so both
     * refer to one channel.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * The context the receivers are registered on; release unregisters them from this same
     * context.
     */
    private final Context context;
    private final SnsPushNotificationBroadcastReceiver snsReceiver = new SnsPushNotificationBroadcastReceiver(this);
    private final PushNotificationSelectedReceiver selectedReceiver = new PushNotificationSelectedReceiver();
    /**
     * Passes the system connectivity change on as a local in-app broadcast, so code inside the app
     * can react without a system receiver of its own.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnenix.networkChanged"));
        }
    };

    public PushNotificationManager(Context context) {
        this.context = context;
        // Registering as not exported keeps broadcasts from other apps out; system broadcasts such
        // as the connectivity change still arrive.
        context.registerReceiver(snsReceiver, snsReceiver.buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(selectedReceiver, selectedReceiver.buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        new NotificationSyncHelper();
        // Applies the stored push preference at start; registration with the events runs on both
        // branches.
        if (NotificationSyncHelper.isPushEnabled()) {
            enablePushNotifications();
        } else {
            disablePushNotifications();
        }
    }

    /**
     * Calling this twice, or calling it before the constructor finishes, throws
     * IllegalArgumentException, because Android rejects unregistering a receiver that is not
     * registered.
     */
    public void release() {
        context.unregisterReceiver(snsReceiver);
        context.unregisterReceiver(selectedReceiver);
        context.unregisterReceiver(networkReceiver);
    }

    public void onPushReceived(Context context, Bundle data) {
        Notification notification;
        // A Bundle that cannot be parsed is logged and dropped, so nothing is stored or shown.
        try {
            notification = Notification.fromBundle(data);
        } catch (Exception e) {
            CCLogger.error(TAG, "onPushReceived", "Ignoring a push that is not a notification: " + data, e);
            return;
        }
        String eventOid = notification.getEventOid();
        // Without an event oid, or without that event's database file on the device, there is
        // nowhere to store the push, so it is dropped.
        if (TextUtils.isEmpty(eventOid) || !DatabaseHelper.databaseFileExists(eventOid)) {
            CCLogger.warn(TAG, "onPushReceived", "Ignoring a push for no downloaded event: " + eventOid);
            return;
        }
        // Each model property becomes a column value stored as a string.
        ContentValues values = new ContentValues();
        for (String column : notification.propertyNames()) {
            values.put(column, notification.getAsString(column));
        }
        // The database is closed in the finally block even when the insert throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.eventDatabaseFile(eventOid).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // With CONFLICT_REPLACE, a row that clashes with an existing key replaces it, so a
            // repeated push does not fail.
            db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
        // Lets any observer of this event's notifications reload after the write.
        context.getContentResolver().notifyChange(EventContentProvider.buildEntityUri(eventOid, "notifications").build(), null);
        // The push is always stored; it is only shown when push is enabled.
        if (NotificationSyncHelper.isPushEnabled()) {
            show(context, notification, eventOid, data);
        }
    }

    private void show(Context context, Notification notification, String eventOid, Bundle data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(com.pelnenix.bearing.R.string.notifications_title), NotificationManager.IMPORTANCE_DEFAULT));
        Intent selected = new Intent("pushMessageSelected").addCategory("com.pelnenix.appvCT0xJrfV3")
                .setPackage(context.getPackageName()).putExtra("extraPushNotification", data);
        // Deriving the id from the notification oid makes a repeated push replace its shown
        // notification. The same value is the PendingIntent request code, and FLAG_UPDATE_CURRENT
        // refreshes that intent's extras.
        int id = notification.getOid().hashCode();
        // If no event row is found, the title falls back to the generic notifications title.
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);
        manager.notify(id, new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(event != null ? event.getName() : context.getString(com.pelnenix.bearing.R.string.notifications_title))
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, selected,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    /**
     * With push off, a new token is not registered.
     */
    public void onTokenRefreshed() {
        if (NotificationSyncHelper.isPushEnabled()) {
            enablePushNotifications();
        }
    }

    /** Registers the device's push token for every downloaded event. */
    public void enablePushNotifications() {
        // If fetching the token fails, setPushToken is skipped but event registration below still
        // runs.
        try {
            PreferencesHelper.setPushToken(InstanceID.getInstance(context)
                    .getToken(context.getString(com.pelnenix.bearing.R.string.push_sender_id), "GCM"));
        } catch (IOException e) {
            CCLogger.error(TAG, "enablePushNotifications", "Could not get the push token", e);
        }
        NotificationSyncHelper.registerForEventNotifications();
    }

    /** Registers the device id (no push) for every downloaded event. */
    public void disablePushNotifications() {
        NotificationSyncHelper.registerForEventNotifications();
    }
}
