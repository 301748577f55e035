package com.pelnenix.bearing.client.eventguide.messaging.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * The time of an inbox row: the clock time for today's messages, the date for older ones.
 */
public class InboxTimestampFormatter {

    private final Context context;

    public InboxTimestampFormatter(Context context) {
        this.context = context;
    }

    public String timestampForTime(long time) {
        // Today in the device's time zone.
        if (DateUtils.isToday(time)) {
            // Follows the device's 12- or 24-hour setting.
            return DateFormat.getTimeFormat(context).format(new Date(time));
        }
        // An older message shows its date with an abbreviated month and no time.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
