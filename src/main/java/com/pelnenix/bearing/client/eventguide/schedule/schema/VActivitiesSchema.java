package com.pelnenix.bearing.client.eventguide.schedule.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of all activities with their tracks: one row per activity and track, with oid, pk,
 * start_datetime, end_datetime and the schedule_item_oid of the user's schedule item (null when the
 * activity is not on the user's schedule).
 */
public class VActivitiesSchema implements IGeneratedScheduleView {
    /**
     * One static map is shared by every instance and by subclasses. A caller changing the returned
     * map changes it for all views.
     */
    private static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        for (String field : new String[] {"name", "location_name", "track_name", "track_color", "asset_url", "icon_name", "schedule_item_oid"}) {
            FIELDS.put(field, field);
        }
        // Only start and end differ from their field names. All other fields map to same-named
        // columns.
        FIELDS.put("start", "start_datetime");
        FIELDS.put("end", "end_datetime");
    }

    @Override
    public String getTableName() {
        return "a_v_activity_tracks";
    }

    @Override
    public Map<String, String> getFields() {
        return FIELDS;
    }
}
