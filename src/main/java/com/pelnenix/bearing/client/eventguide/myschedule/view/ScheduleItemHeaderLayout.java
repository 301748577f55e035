/*
 * Draws a schedule block's header and shows its current-time indicator only while the block is
 * running now. The indicator is shown when the block's date is today, its hour is the current
 * hour, and the current time falls in the INTERVAL_00 slot. The indicator child is looked up in
 * onFinishInflate. initWithTime stores the hour, date and time zone, parses them into markerTime
 * and then calls update. update can be called again later with a fresh time to recompute the
 * indicator.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledLinearLayout;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleItemHeaderLayout extends StyledLinearLayout {
    private final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    View indicator;

    TimeZone tz;
    String date;
    String hour;

    private Calendar markerTime;

    public ScheduleItemHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHour(String hour){
        this.hour = hour;
    }

    public void setTz(TimeZone tz){
        this.tz = tz;
    }

    public void setDate(String date){
        this.date = date;
    }

    /**
     * Needs onFinishInflate to have run first when the block is for today and the current hour,
     * because update then calls setVisibility on indicator.
     */
    public void initWithTime(String hour, String date, TimeZone tz){
        setTz(tz);
        setDate(date);
        setHour(hour);

        this.markerTime = Calendar.getInstance();
        // Joins date and hour with a space and parses them in tz, so hour must read like "3 PM"
        // for the "h a" part of the pattern.
        markerTime.setTime(DateUtility.stringToDate("yyyy-MM-dd h a", String.format("%s %s", date, hour), tz));
        update(Calendar.getInstance());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = findViewById(R.id.cc_my_schedule_card_current_time_indicator);
    }

    public void update(Calendar now){
        setupCurrentTimeIndicator(now);
    }

    /**
     * Returns whether the indicator ended up visible. When the date is not today it returns false
     * without touching the indicator's current visibility.
     */
    boolean setupCurrentTimeIndicator(Calendar now){
        if(! DateUtility.isToday(date, tz)){
            return false;
        }
        else if(DateUtility.isCurrentHour(markerTime)){
            boolean atIntervalStart = false;
            ScheduleItem.TimeInterval minute = DateUtility.getTimeInterval(now);
            // A null interval leaves atIntervalStart false, so the indicator is hidden.
            if(minute != null){
                atIntervalStart = minute == ScheduleItem.TimeInterval.INTERVAL_00;
            }

            indicator.setVisibility(atIntervalStart? View.VISIBLE: View.GONE);
            return atIntervalStart;
        }
        else{
            indicator.setVisibility(View.GONE);
            return false;
        }
    }
}
