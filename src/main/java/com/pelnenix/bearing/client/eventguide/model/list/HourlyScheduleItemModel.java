/*
 * Builds the hour-by-hour list of the user's schedule items for one day, the day being the query
 * string in yyyy-MM-dd form. The no-argument constructor starts at today's date in the selected
 * event's time zone when there is one. fetch turns the query into a one-day range and loads the
 * items starting in it, ordered by start time; apply spreads them over 24 hours as a header row
 * and an item row each. getCount, getItem and getHeaderStringForPosition read those rows. Only the
 * query is written to and read from a Parcel, so the rows stay empty until the day is loaded
 * again.
 */
package com.pelnenix.bearing.client.eventguide.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The user's schedule items of one day (query "yyyy-MM-dd"), as 24 hours of two rows each: the
 * hour's header ("9 AM") and the row of the items that start in that hour.
 */
public class HourlyScheduleItemModel extends Model<List<ScheduleItem>> implements ISectionedModel, Parcelable {

    /**
     * Guards expandedScheduleItems.
     */
    public static final Object lock = new Object();
    /**
     * Items whose stacked group is shown expanded.
     */
    public static final Collection<ScheduleItem> expandedScheduleItems = new HashSet<ScheduleItem>();

    private String query;
    private final List<ListItem<ScheduleItem>> rows = new ArrayList<ListItem<ScheduleItem>>();

    public HourlyScheduleItemModel() {
        // Without an event time zone, the formatter keeps the device's default zone, so today may
        // differ from the event's today.
        SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TimeZone zone = Event.getSelectedEventTimeZone();
        if (zone != null) {
            today.setTimeZone(zone);
        }
        query = today.format(new Date());
    }

    protected HourlyScheduleItemModel(Parcel in) {
        // Only the query comes back; rows stay empty until the next load.
        query = in.readString();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Loads the day again; the adapter hears the result.
     */
    public void refreshData(ADataSourceAdapter adapter) {
        addDelegate(adapter);
        loadWithMore(false);
    }

    @Override
    protected List<ScheduleItem> fetch(boolean more) throws ParseException {
        // The query is parsed at UTC midnight and moved on one calendar day, so a month's last day
        // rolls into the next month's first; UTC keeps daylight-saving changes from shifting the
        // day. The bounds are compared with start_datetime as text, starting with the query and
        // ending before the next day's string.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar next = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        next.setTime(day.parse(query));
        next.add(Calendar.DAY_OF_MONTH, 1);
        return ScheduleItem.findByCriteria(ScheduleItem.class, "start_datetime >= ? AND start_datetime < ?",
                new String[] {query, day.format(next.getTime())}, "start_datetime");
    }

    @Override
    protected void apply(List<ScheduleItem> items, boolean more) {
        // Rebuilt from scratch on each load, whatever more is; an empty day still gives 48 rows,
        // all with empty item lists.
        rows.clear();
        for (int hour = 0; hour < 24; hour++) {
            // Hour 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM" and 13 gives "1 PM".
            String header = String.format(Locale.US, "%d %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM");
            List<ScheduleItem> hourItems = new ArrayList<ScheduleItem>();
            for (ScheduleItem item : items) {
                // Characters 11 and 12 of start_datetime are read as the hour, with no time-zone
                // conversion, so a value with a time part of "09:30" goes under 9 AM. A shorter or
                // non-numeric value throws.
                if (Integer.parseInt(item.getAsString("start_datetime").substring(11, 13)) == hour) {
                    hourItems.add(item);
                }
            }
            // The header row has an empty list and is followed by the hour's item row with the
            // same header, so position 2h is hour h's header and 2h+1 its items.
            rows.add(new ListItem<ScheduleItem>(header, Collections.<ScheduleItem>emptyList()));
            rows.add(new ListItem<ScheduleItem>(header, hourItems));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ListItem<ScheduleItem> getItem(int position) {
        return rows.get(position);
    }

    /**
     * Even positions are the hour headers.
     */
    @Override
    public String getHeaderStringForPosition(int position) {
        // Odd positions and positions past the end give null.
        return position % 2 == 0 && position < rows.size() ? rows.get(position).getSectionHeader() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
    }

    public static final Parcelable.Creator<HourlyScheduleItemModel> CREATOR = new Parcelable.Creator<HourlyScheduleItemModel>() {
        @Override
        public HourlyScheduleItemModel createFromParcel(Parcel in) {
            return new HourlyScheduleItemModel(in);
        }

        @Override
        public HourlyScheduleItemModel[] newArray(int size) {
            return new HourlyScheduleItemModel[size];
        }
    };
}
