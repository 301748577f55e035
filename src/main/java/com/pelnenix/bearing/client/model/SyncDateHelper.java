/*
 * Parses a stored timestamp in a given zone, with the same pattern that Session.eventDate uses.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.TimeZone;

/** Dates as synced rows store them: "yyyy-MM-dd HH:mm:ss.SSS". */
public class SyncDateHelper {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static Date getDate(String dateTime, TimeZone timeZone) {
        // The zone decides the instant, so the same text gives different Dates in different zones.
        return DateUtility.stringToDate(PATTERN, dateTime, timeZone);
    }
}
