package com.pelnenix.bearing.client.eventguide.schedule.schema;

/**
 * The view of the user's schedule: the same fields as the activities view, one row per schedule
 * item, with rowid, activity_oid (null for an appointment), my_invitation_ident, is_editable,
 * sent_invitees_count and organizer.
 */
public class VMyScheduleSchema extends VActivitiesSchema {
    @Override
    public String getTableName() {
        // Only the view name differs. Its field columns are named as in the activities view, so
        // the inherited map serves both.
        return "a_v_my_schedule_activity_tracks";
    }
}
