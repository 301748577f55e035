/*
 * Sets or clears the reminder of one item by keeping a row in the event's reminders table and an
 * AlarmManager alarm together. The alarm's broadcast intent carries the item's nx detail URL as
 * its data, which ReminderReceiver later opens. An older reminder is always cancelled and deleted
 * before a new one is saved, so each item keeps at most one.
 */
package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Keeps the user's reminders: the reminder row of an item (event table reminders) and its alarm,
 * which the ReminderReceiver turns into a notification.
 */
public class ReminderManager {
    private final Context context;

    public ReminderManager(Context context) {
        this.context = context;
    }

    /**
     * Option 0 of R.array.reminder_intervals clears the item's reminder (false); another option
     * replaces it with one that fires that many minutes before the start (true). A time already
     * past throws.
     */
    public boolean dialogSelectedOptionAtIndexWithRemindable(int index, IRemindable remindable,
                                                             TrackedParameterContext actionContext) {
        // The fire time is the item's start minus the chosen interval. For example, a 10:00 start
        // with a 15-minute option fires at 09:45; if it is already 09:50, any option after index 0
        // throws. Clearing never throws.
        Date fireDate = new Date(remindable.getStartDatetime().getTime()
                - Reminder.reminderIntervalMinutesForIndex(index) * 60000L);
        if (index > 0 && fireDate.before(new Date())) {
            throw new IllegalArgumentException("the reminder time has passed");
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same table name and oid always give an equal intent (the data URI is part of intent
        // matching), so this PendingIntent matches the alarm set earlier for the item and can
        // cancel it. Different items get separate alarms.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class)
                .setData(Uri.parse("nx://detail?tableName=" + remindable.getTableName() + "&oid=" + remindable.getOid())),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Reminder reminder = Reminder.reminderForRemindable(remindable);
        // The alarm is cancelled only when a reminder row exists.
        if (reminder != null) {
            alarmManager.cancel(alarm);
            reminder.delete();
        }
        if (index == 0) {
            return false;
        }
        // Stored times are written as text in the selected event's time zone, to the millisecond.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(Event.getSelectedEventTimeZone());
        reminder = new Reminder();
        reminder.put("oid", UUID.randomUUID().toString());
        reminder.put("entity_table_name", remindable.getTableName());
        reminder.put("entity_record_oid", remindable.getOid());
        reminder.put("start_datetime", format.format(remindable.getStartDatetime()));
        reminder.put("fire_date", format.format(fireDate));
        reminder.save();
        // RTC_WAKEUP fires at that wall-clock time even while the device sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate.getTime(), alarm);
        return true;
    }
}
