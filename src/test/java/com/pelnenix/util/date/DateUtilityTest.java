/*
 * Checks DateUtility's date rules under Robolectric: elapsed-time phrases measured from the
 * current clock, start–end ranges formatted in an event's time zone, and custom start times
 * rounded to the zone's quarter hour. The helpers build every instant on 20 May 2026 UTC. The test
 * that switches the device to 24-hour time does so after its 12-hour assertions.
 */
package com.pelnenix.util.date;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

/** The date rules that feeds, schedules, detail pages and appointments show and set times by. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilityTest {

    /**
     * Berlin is UTC+2 in May, so 07:30Z reads as 9:30 AM there.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    /**
     * Los Angeles is UTC-7 (PDT) in May, so 20:00Z reads as 1:00 PM there.
     */
    private static final TimeZone LOS_ANGELES = TimeZone.getTimeZone("America/Los_Angeles");

    /**
     * The trailing Z makes each instant UTC on 20 May 2026, a Wednesday, which the expected "Wed"
     * strings rely on.
     */
    private static Date utc(String time) {
        return DateUtility.stringToDate("2026-05-20T" + time + "Z");
    }

    private static String ago(long millis) {
        // The date is taken back from the wall clock at call time, so each expected phrase depends
        // on the gap alone, not on a fixed date.
        return DateUtility.getElapsedTimeInSmartFormat(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void elapsedTimeSaysJustNowThenMinutesHoursAndDays() {
        assertEquals("Just now", ago(30 * DateUtils.SECOND_IN_MILLIS));
        assertEquals("5 min. ago", ago(5 * DateUtils.MINUTE_IN_MILLIS));
        assertEquals("3 hr. ago", ago(3 * DateUtils.HOUR_IN_MILLIS));
        assertEquals("Yesterday", ago(DateUtils.DAY_IN_MILLIS));
        assertEquals("2 days ago", ago(2 * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void startAndEndShowOneDayOrBothDaysInTheEventsTimeZone() {
        // Start and end fall on the same Berlin day, so the day is written once and only the end
        // time follows the dash.
        assertEquals("Wed, May 20, 9:30 AM - 10:30 AM", DateUtility.formatDisplayableStartAndEndDate(utc("07:30:00"), utc("08:30:00"), BERLIN));
        // 22:00 to 01:00 in Berlin crosses midnight; in Los Angeles it is one afternoon.
        assertEquals("Wed, May 20, 10:00 PM - Thu, May 21, 1:00 AM", DateUtility.formatDisplayableStartAndEndDate(utc("20:00:00"), utc("23:00:00"), BERLIN));
        // 20:00Z–23:00Z is 13:00–16:00 PDT, one afternoon, and the extra true argument is the only
        // call whose expected text ends with the zone name.
        assertEquals("Wed, May 20, 1:00 PM - 4:00 PM PDT", DateUtility.formatDisplayableStartAndEndDate(utc("20:00:00"), utc("23:00:00"), LOS_ANGELES, true));
        // Event database times are the event's wall clock, whatever the device's zone.
        assertEquals("Thu, May 21, 9:30 AM - 10:30 AM", DateUtility.formatDisplayableStartAndEndDate("2026-05-21 09:30:00.000", "2026-05-21 10:30:00.000"));

        // Setting the device to 24-hour time changes the same Berlin range to 09:30 - 10:30; it
        // comes last so the assertions above still see AM/PM.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("Wed, May 20, 09:30 - 10:30", DateUtility.formatDisplayableStartAndEndDate(utc("07:30:00"), utc("08:30:00"), BERLIN));
    }

    @Test
    public void customStartRoundsToTheNearestQuarterHourOfTheZone() {
        // 05:07:29 is just under half of the 15-minute step past 05:00, so it rounds down, while
        // 05:07:30 is exactly half and rounds up to 05:15.
        assertEquals(utc("05:00:00"), DateUtility.getCustomActivityStartDateTime(utc("05:07:29"), BERLIN));
        assertEquals(utc("05:15:00"), DateUtility.getCustomActivityStartDateTime(utc("05:07:30"), BERLIN));
        // 05:53Z is 22:53 PDT, whose nearest quarter is 23:00 local, which is 06:00Z.
        assertEquals(utc("06:00:00"), DateUtility.getCustomActivityStartDateTime(utc("05:53:00"), LOS_ANGELES));
    }
}
