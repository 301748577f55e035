/*
 * Turns each ListItem of the hourly model into one of two views: even positions become a separator
 * showing the hour and the current-time marker, odd positions a card view. For a card row, the
 * hour's items are grouped by the quarter-hour interval of their start, taken in the event's time
 * zone. The groups are handed to SummaryScheduleItemView together with the query and the hour. The
 * model is expected to alternate header and item rows, so that position parity matches the row
 * kind.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.model.list.ListItem;
import com.pelnenix.bearing.client.eventguide.myschedule.view.ScheduleItemHeaderLayout;
import com.pelnenix.bearing.client.eventguide.myschedule.view.SummaryScheduleItemView;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rows of an HourlyScheduleItemModel: even positions the hour's header (with the current-time marker),
 * odd ones its items as cards in quarter-hour lanes, all in the event's time zone.
 */
public class ScheduleItemDataSourceAdapter extends ADataSourceAdapter {

    private final TimeZone timeZone;

    public ScheduleItemDataSourceAdapter(Event event) {
        // Without an event the device's zone is used, so times then show in local time.
        timeZone = event == null ? TimeZone.getDefault() : event.timeZone();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types let the list recycle separators into separators and cards into cards. For
        // example, position 5 is type 1, a card.
        return position % 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        HourlyScheduleItemModel model = (HourlyScheduleItemModel) getModel();
        ListItem<ScheduleItem> row = (ListItem<ScheduleItem>) getItem(position);
        if (position % 2 == 0) {
            if (convertView == null) {
                // Inflated only when no recycled view is given. getItemViewType ensures a recycled
                // view here is a separator.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_schedule_separator, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.my_schedule_separator_hour)).setText(row.getSectionHeader());
            ((ScheduleItemHeaderLayout) convertView).initWithTime(row.getSectionHeader(), model.getQuery(), timeZone);
            return convertView;
        }
        // Reuses a recycled card or builds a new one. The instanceof check keeps a view of another
        // kind from being cast.
        SummaryScheduleItemView view = convertView instanceof SummaryScheduleItemView
                ? (SummaryScheduleItemView) convertView : new SummaryScheduleItemView(parent.getContext());
        // An EnumMap iterates its keys in the enum's order, so the lanes come out in that order
        // whatever the order of the items.
        Map<ScheduleItem.TimeInterval, List<ScheduleItem>> lanes = new EnumMap<>(ScheduleItem.TimeInterval.class);
        for (ScheduleItem item : row.getItems()) {
            // A new Calendar per item, set in the event's zone, so the interval reflects
            // event-local time and not device time.
            Calendar start = Calendar.getInstance(timeZone);
            start.setTime(item.getStartDatetime());
            ScheduleItem.TimeInterval lane = DateUtility.getTimeInterval(start);
            if (!lanes.containsKey(lane)) {
                lanes.put(lane, new ArrayList<ScheduleItem>());
            }
            lanes.get(lane).add(item);
        }
        // The zone is set before setupView, which builds the card from the lanes.
        view.setTimeZone(timeZone);
        view.setupView(model.getQuery(), row.getSectionHeader(), lanes);
        return view;
    }
}
