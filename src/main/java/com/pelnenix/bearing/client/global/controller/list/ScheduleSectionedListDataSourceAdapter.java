/*
 * Specializes the sectioned adapter for the schedule. The superclass builds each view first; for
 * header rows, this class then hides the current-time indicator and, if the view is a
 * ScheduleItemHeaderLayout, sets it up with the section's timestamp, the model's query string and
 * the event's time zone. Header rows need the model to be an HourlyScheduleItemModel, because the
 * cast is made without a check.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.model.list.ListItem;
import com.pelnenix.bearing.client.eventguide.myschedule.view.ScheduleItemHeaderLayout;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.DebugConstants;

import java.util.TimeZone;

/**
 *
 * A sectioned list data source adapter specialized for displaying the multi-day schedule.
 */
public class ScheduleSectionedListDataSourceAdapter extends SectionedListDataSourceAdapter {

    private static final Object TAG = ScheduleSectionedListDataSourceAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    /**
     * The event's time zone, or the device default when no event is given; it is used only to set
     * up the header rows.
     */
    private TimeZone tz;

    public ScheduleSectionedListDataSourceAdapter(Context context, ADataSourceAdapter wrapped, ISectionedModel model, int headerResID, int headerTitleID, Event event) {
        super(context, wrapped, model, headerResID, headerTitleID);

        if (event != null) {
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
            tz = TimeZone.getTimeZone(event.getTimeZone());
        }
        else {
            tz = TimeZone.getDefault();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Only header rows are changed; other rows are returned just as the superclass built them.
        if (getItemViewType(position) == _sectionHeaderType) {
            // Hide the current time indicator in section headers.
            ImageView curTimeImage = (ImageView) view.findViewById(R.id.cc_my_schedule_card_current_time_indicator);
            curTimeImage.setVisibility(View.INVISIBLE);

            // This assumes that we have a specialized model with knowledge of the query which generated it.
            HourlyScheduleItemModel model = (HourlyScheduleItemModel)getModel();
            // The model is indexed by the adapter position, just as
            // SectionedListDataSourceAdapter.getItem does it.
            ListItem<ScheduleItem> listItem = model.getItem(position);
            String dateQuery = model.getQuery();
            String timeStamp = listItem.getSectionHeader();

            // Other header layouts keep only the text the superclass set.
            if (view instanceof ScheduleItemHeaderLayout) {
                ScheduleItemHeaderLayout headerLayout = (ScheduleItemHeaderLayout)view;
                headerLayout.initWithTime(timeStamp, dateQuery, tz);
            }
        }

        return view;
    }
}
