/*
 * Shows subsessions or related sessions as rows. Each row shows the image, the name, and a
 * subtitle of the formatted time plus the location. A tap opens the session's own detail URL.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

/**
 * Subsessions or related sessions: image, name, time and place; a tap opens the session.
 */
public class SessionRowDataBinder extends DetailRowDataBinder<SessionRow> {

    public SessionRowDataBinder(RecyclerViewDataBindAdapter adapter, List<SessionRow> sessions) {
        super(adapter, sessions);
    }

    @Override
    void bindRow(RowHolder holder, SessionRow session) {
        // Start and end are formatted in the selected event's time zone, not the device's.
        String time = DateUtility.formatDisplayableStartAndEndDate(session.getStartDatetime(), session.getEndDatetime(),
                Event.getSelectedEventTimeZone(), true);
        Asset image = session.imageMainAsset();
        // The location goes on a second line only when present. With no location, the subtitle is
        // just the time.
        holder.show(session.getName(), TextUtils.isEmpty(session.getLocationName()) ? time
                : time + "\n" + session.getLocationName(), image != null ? image.getAssetUrl() : null);
    }

    /**
     * A null detail URL leaves the row without a tap target.
     */
    @Override
    String urlOf(SessionRow session) {
        return session.getDetailUrl();
    }
}
