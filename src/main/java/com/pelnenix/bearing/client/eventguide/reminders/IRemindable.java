package com.pelnenix.bearing.client.eventguide.reminders;

import android.os.Parcelable;

import java.util.Date;

/**
 * Something a reminder can be set for: a row of a table of the event, with a start.
 */
public interface IRemindable extends Parcelable {
    /**
     * The reminder fires a chosen number of minutes before this time.
     */
    Date getStartDatetime();

    /**
     * With getOid, it forms the nx detail URL that the alarm carries and the notification opens.
     */
    String getTableName();

    String getOid();
}
