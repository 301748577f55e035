package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The day spinner of the schedule over a cursor of (_id, display_text) rows: a day is
 * "year month day weekday" ("2026 05 20 3"), shown as "Wednesday, May 20"; the before-event and
 * after-event rows hold their labels.
 */
public class DateSpinnerAdapter extends CursorAdapter {

    public DateSpinnerAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String text = displayText(cursor);
        String[] day = dayOf(text);
        if (day != null) {
            Calendar date = Calendar.getInstance();
            // clear() drops the current time and other fields left by getInstance, so only the
            // parsed day is set.
            date.clear();
            // Calendar months are 0-based: "2026 05 20 3" sets (2026, 4, 20). The weekday field is
            // not used.
            date.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
            text = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(date.getTime());
        }
        ((TextView) view).setText(text);
    }

    /** The day as "yyyy-MM-dd", or the before/after label. */
    public String getFormattedItem(int position) {
        String text = displayText((Cursor) getItem(position));
        String[] day = dayOf(text);
        // "2026 05 20 3" gives "2026-05-20". Label rows come back unchanged.
        return day != null ? day[0] + "-" + day[1] + "-" + day[2] : text;
    }

    /**
     * The row of the given day: the before (after) row when the day is before (after) the event
     * and that row exists, else the day row nearest to it; -1 when there is none.
     */
    public int getClosestPositionToDate(Event event, Calendar date) {
        // Calendar months are 0-based and LocalDate months 1-based. The time of day is dropped.
        LocalDate day = new LocalDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        // LocalDate.parse reads ISO "yyyy-MM-dd" only, so the event's date formatter must yield
        // that form or this throws.
        LocalDate start = LocalDate.parse(event.getDateFormatter().format(event.getStartDate()));
        LocalDate end = LocalDate.parse(event.getDateFormatter().format(event.getEndDate()));
        String before = mContext.getString(R.string.schedule_schedule_before_event);
        String after = mContext.getString(R.string.schedule_schedule_after_event);
        int closest = -1;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getCount(); i++) {
            String item = getFormattedItem(i);
            // A label row returns at once when the day falls in its bucket. Otherwise it is
            // skipped and never counts as a nearest row.
            if (item.equals(before) || item.equals(after)) {
                if (item.equals(before) ? day.isBefore(start) : day.isAfter(end)) {
                    return i;
                }
            } else {
                int distance = Math.abs(Days.daysBetween(day, LocalDate.parse(item)).getDays());
                // Strict "<" keeps the first of equally near rows. For day 2026-05-22 with rows
                // 05-20 and 05-24 (both 2 days away), 05-20 wins.
                if (distance < closestDistance) {
                    closest = i;
                    closestDistance = distance;
                }
            }
        }
        return closest;
    }

    private static String[] dayOf(String text) {
        // Year of any length, two-digit month and day, one-digit weekday. Labels and any other
        // text give null.
        return text.matches("\\d+ \\d\\d \\d\\d \\d") ? text.split(" ") : null;
    }

    private static String displayText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_text"));
    }
}
