/*
 * Receives a reminder alarm and posts a notification on the reminders channel. Tapping the
 * notification opens the activity that IntentBuilder resolves from the alarm's nx URL, in a new
 * task because it starts outside any activity.
 */
package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/** A reminder's alarm: notifies the user; the notification opens the item (its nx URL, the data). */
public class ReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every alarm. Creating a channel that already exists keeps its
        // settings, and Android 8 and later drop notifications posted to a channel that does not
        // exist.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.reminder_set_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, intent.getDataString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_notification_title))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // The id comes from the item's URL, so a second alarm for the same item replaces its
        // notification, while different items each get their own.
        manager.notify(intent.getDataString().hashCode(), notification);
    }
}
