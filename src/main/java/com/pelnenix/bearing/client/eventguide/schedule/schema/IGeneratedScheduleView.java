package com.pelnenix.bearing.client.eventguide.schedule.schema;

import java.util.Map;

/**
 * A schedule view of the event database: its name and the view column behind each field the
 * schedule list shows (name, location_name, track_name, track_color, asset_url, icon_name, start,
 * end, schedule_item_oid).
 */
public interface IGeneratedScheduleView {
    String getTableName();

    /**
     * Keys are the schedule list's field names; values are this view's column names.
     */
    Map<String, String> getFields();
}
