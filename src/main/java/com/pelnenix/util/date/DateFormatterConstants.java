/*
 * Holds one shared UTC time zone for date parsing and formatting.
 */
package com.pelnenix.util.date;

import java.util.TimeZone;

public class DateFormatterConstants {
    public static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");
}
