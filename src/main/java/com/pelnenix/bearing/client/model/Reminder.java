/*
 * Stores a reminder as a row keyed by entity_table_name and entity_record_oid, and turns its two
 * timestamps into Dates through Session.eventDate. The lookups take the first matching row, so any
 * further reminder for the same entity goes unseen by these methods. The interval table maps each
 * choice in the dialog to a number of minutes.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A reminder the user set for an entity (event table reminders): it fires at fire_date, before the
 * entity's start_datetime (both event database timestamps).
 */
@DatabaseTable(tableName = "reminders")
public class Reminder extends SyncObject {

    /** Minutes before the start, per option of the reminder dialog (R.array.reminder_intervals). */
    private static final int[] INTERVAL_MINUTES = {0, 5, 15, 30, 60};

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    public Reminder() {
        super();
    }

    public Reminder(Parcel in) {
        super(in);
    }

    /**
     * Index 2 gives 15 and index 4 gives 60. An index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int reminderIntervalMinutesForIndex(int index) {
        return INTERVAL_MINUTES[index];
    }

    /** Null when there is no reminder for it. */
    public static Reminder reminderForRemindable(IRemindable remindable) {
        // The remindable's table name and oid bind to the two placeholders, in that order.
        List<Reminder> reminders = findByCriteria(Reminder.class, "entity_table_name = ? AND entity_record_oid = ?",
                new String[] {remindable.getTableName(), remindable.getOid()}, null);
        return reminders.isEmpty() ? null : reminders.get(0);
    }

    public static boolean reminderExistsFor(IRemindable remindable) {
        return reminderForRemindable(remindable) != null;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("entity_table_name", String.class);
        toReturn.put("entity_record_oid", String.class);
        toReturn.put("start_datetime", String.class);
        toReturn.put("fire_date", String.class);
        return toReturn;
    }

    public Date getStartDatetime() {
        // Parsed the same way as session times, so both dates follow the event's own time
        // handling.
        return Session.eventDate(getAsString("start_datetime"));
    }

    public Date getFireDate() {
        return Session.eventDate(getAsString("fire_date"));
    }
}
