package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;

import java.util.Calendar;

/**
 * The where clause (one placeholder) and its value that limit a schedule list to one spinner
 * entry: a day ("yyyy-MM-dd"), or the before-event / after-event buckets, whose bounds match the
 * date spinner's query (the event's first day, the day after its last day).
 */
public class ScheduleSpinnerStatement {

    public String getSelection(String selectedDate) {
        if (isLabel(selectedDate, R.string.schedule_schedule_before_event)) {
            // Both buckets take one value, from getSelectionValue with the same selectedDate.
            return "start_datetime < ?";
        } else if (isLabel(selectedDate, R.string.schedule_schedule_after_event)) {
            // The value is the day after the last day. An end of 2026-05-22 gives "2026-05-23". As
            // text, "2026-05-23 09:00" is greater than "2026-05-23", so sessions on that day fall
            // in this bucket.
            return "start_datetime > ?";
        }
        return "date(start_datetime) = ?";
    }

    public String getSelectionValue(String selectedDate, Event event) {
        if (isLabel(selectedDate, R.string.schedule_schedule_before_event)) {
            return event.getDateFormatter().format(event.getStartDate());
        } else if (isLabel(selectedDate, R.string.schedule_schedule_after_event)) {
            Calendar dayAfter = event.getEndCalendar();
            dayAfter.add(Calendar.DATE, 1);
            return event.getDateFormatter().format(dayAfter.getTime());
        }
        return selectedDate;
    }

    private static boolean isLabel(String selectedDate, int label) {
        // Labels are compared in the current language. A "yyyy-MM-dd" day never equals them.
        return ApplicationDelegate.getContext().getString(label).equals(selectedDate);
    }
}
