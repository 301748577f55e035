package com.pelnenix.util.date;

import android.text.format.DateUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.CCLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing, display and comparison. Displays follow the device locale and 12/24-hour setting and are made in
 * the time zone given (the event's), or the device's when none is given. A text that does not parse gives
 * DISTANT_PAST, which isDistantPast recognises.
 */
public class DateUtility {

    private static final String TAG = DateUtility.class.getSimpleName();
    /** Server timestamps, UTC or with an offset: 2016-05-03T14:05:00Z. */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /** Event database timestamps, in the event's wall-clock time. */
    private static final String EVENT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /** 0001-01-01T00:00:00Z. */
    private static final Date DISTANT_PAST = new Date(-62135596800000L);
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Built once, with the device locale and zone current when the class loads; later changes to
     * either are not picked up.
     */
    public static final DateFormat MESSAGE_DATE_FORMATTER = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    /**
     * A new format each call, since SimpleDateFormat holds state while parsing. A null zone means
     * the device's. Text that does not parse gives DISTANT_PAST instead of throwing, and text
     * after a valid date is ignored.
     */
    public static Date stringToDate(String pattern, String value, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone(timeZone));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            CCLogger.warn(TAG, "stringToDate", "cannot parse " + value + " as " + pattern);
            return DISTANT_PAST;
        }
    }

    public static Date stringToDate(String serverDate) {
        // The Z or offset in the text fixes the instant; text without one does not parse.
        return stringToDate(SERVER_DATE_PATTERN, serverDate, UTC);
    }

    public static boolean isDistantPast(Date date) {
        // Anything within a year after the sentinel counts, so DISTANT_PAST still matches after a
        // zone offset shifts it.
        return date.getTime() < DISTANT_PAST.getTime() + DateUtils.YEAR_IN_MILLIS;
    }

    /** date is yyyy-MM-dd. */
    public static boolean isToday(String date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(zone(timeZone));
        // This compares text, so the date must be zero-padded: 2016-5-3 never matches.
        return format.format(new Date()).equals(date);
    }

    public static boolean isToday(Calendar calendar) {
        // Now is taken in the calendar's own zone, so both days are read in the same zone.
        return isSameDay(calendar, Calendar.getInstance(calendar.getTimeZone()));
    }

    public static boolean isCurrentHour(Calendar calendar) {
        Calendar now = Calendar.getInstance(calendar.getTimeZone());
        return isSameDay(calendar, now) && calendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY);
    }

    /** Same calendar day, each read in its own time zone; false when either is null. */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first != null && second != null
                && first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** The quarter of the hour the calendar's minute falls in; null for no calendar. */
    public static ScheduleItem.TimeInterval getTimeInterval(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        int minute = calendar.get(Calendar.MINUTE);
        // Minute 14 gives INTERVAL_00, 15 gives INTERVAL_15 and 59 gives INTERVAL_45.
        return minute < 15 ? ScheduleItem.TimeInterval.INTERVAL_00
                : minute < 30 ? ScheduleItem.TimeInterval.INTERVAL_15
                : minute < 45 ? ScheduleItem.TimeInterval.INTERVAL_30
                : ScheduleItem.TimeInterval.INTERVAL_45;
    }

    /** The date rounded to the nearest quarter hour of the time zone (7:07:29 gives 7:00, 7:07:30 gives 7:15). */
    public static Date getCustomActivityStartDateTime(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(zone(timeZone));
        calendar.setTime(date);
        // Seconds into the hour, 0 to 3599. Milliseconds are dropped, so 7:07:29.999 gives 7:00.
        int seconds = calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding 450 s, half a quarter hour, rounds to the nearest. 7:52:30 is 3150 s, and (3150 +
        // 450) / 900 = 4, so 60 minutes are added and add carries this to 8:00.
        calendar.add(Calendar.MINUTE, (seconds + 450) / 900 * 15);
        return calendar.getTime();
    }

    /** Whole minutes from later back to earlier: (start, fire date) of a reminder an hour before gives 60. */
    public static int differenceInMinutes(Date later, Date earlier) {
        // Truncates toward zero, so 59.9 minutes gives 59; earlier after later gives a negative
        // count.
        return (int) ((later.getTime() - earlier.getTime()) / DateUtils.MINUTE_IN_MILLIS);
    }

    public static long getElapsedTimeInSecondsSinceCreation(Date created) {
        return (System.currentTimeMillis() - created.getTime()) / DateUtils.SECOND_IN_MILLIS;
    }

    /** "Just now" under a minute, then "5 min. ago", "3 hr. ago", "Yesterday", "2 days ago", then the date. */
    public static String getElapsedTimeInSmartFormat(Date date) {
        long now = System.currentTimeMillis();
        // A date in the future also gives "Just now", since the difference is then negative.
        if (now - date.getTime() < DateUtils.MINUTE_IN_MILLIS) {
            return ApplicationDelegate.getContext().getString(R.string.elapsed_time_just_now);
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** "Monday, March 3". */
    public static CharSequence formatTodayDate() {
        return format(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd"), new Date(), null);
    }

    public static String formatTimeOnly(Date date, TimeZone timeZone) {
        return format(timePattern(), date, timeZone);
    }

    /** "9:00 AM - 10:30 AM" in the selected event's time zone, the zone its dates are read in. */
    public static String formatDisplayableStartAndEndTime(Date start, Date end) {
        TimeZone zone = Event.getSelectedEventTimeZone();
        return formatTimeOnly(start, zone) + " - " + formatTimeOnly(end, zone);
    }

    public static String formatDisplayableStartAndEndDate(Date start, Date end, TimeZone timeZone) {
        return formatDisplayableStartAndEndDate(start, end, timeZone, false);
    }

    /**
     * "Mon, Mar 3, 9:00 AM - 10:30 AM" within one day of the time zone, "Mon, Mar 3, 9:00 AM - Tue, Mar 4, 5:00 PM"
     * across days; with showTimeZone the zone's short name follows ("... 10:30 AM PST").
     */
    public static String formatDisplayableStartAndEndDate(Date start, Date end, TimeZone timeZone, boolean showTimeZone) {
        TimeZone zone = zone(timeZone);
        String day = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMd");
        String startDay = format(day, start, zone);
        String endDay = format(day, end, zone);
        String text = startDay + ", " + formatTimeOnly(start, zone) + " - "
                + (startDay.equals(endDay) ? "" : endDay + ", ") + formatTimeOnly(end, zone);
        // The daylight or standard name is chosen from the start alone, even when the end falls
        // after a change.
        return showTimeZone ? text + " " + zone.getDisplayName(zone.inDaylightTime(start), TimeZone.SHORT) : text;
    }

    /** Event database timestamps (yyyy-MM-dd HH:mm:ss.SSS), shown in their own wall-clock time. */
    public static String formatDisplayableStartAndEndDate(String start, String end) {
        // Both parsed and shown in UTC, so the stored wall-clock digits come back unchanged
        // whatever the device zone.
        return formatDisplayableStartAndEndDate(stringToDate(EVENT_DATE_PATTERN, start, UTC),
                stringToDate(EVENT_DATE_PATTERN, end, UTC), UTC);
    }

    private static String timePattern() {
        // Read on every call, so a changed 12/24-hour setting shows at once.
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(ApplicationDelegate.getContext());
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), is24Hour ? "Hm" : "hm");
    }

    private static String format(String pattern, Date date, TimeZone timeZone) {
        // Device locale for month and day names, unlike parsing, which uses Locale.US.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone(timeZone));
        return format.format(date);
    }

    private static TimeZone zone(TimeZone timeZone) {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }
}
