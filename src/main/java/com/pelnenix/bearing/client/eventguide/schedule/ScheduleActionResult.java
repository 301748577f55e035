package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;

import java.util.List;
import java.util.UUID;

/**
 * Adding a session to the user's schedule or removing it, and its status: 0 done, else the
 * policy status that refused it (see EntityPolicyHelper).
 */
public class ScheduleActionResult {

    /**
     * Gets the status from perform and whether the user meant to add.
     */
    public interface ScheduleActionCallback {
        void onScheduleActionFinished(int actionResultStatus, boolean intentToAdd);
    }

    /** Writes the change to the schedule_items of the open event; returns the status. */
    public static int perform(boolean add, String activityOid) {
        // The rows are matched by table and oid, so a session may have several.
        List<ScheduleItem> items = ScheduleItem.findByCriteria(ScheduleItem.class,
                "entity_table_name = ? AND entity_record_oid = ?", new String[] {"activities", activityOid}, null);
        if (!add) {
            // Removing deletes every matching row and returns 0 even when none existed.
            for (ScheduleItem item : items) {
                item.delete();
            }
        } else if (items.isEmpty()) {
            Session session = Session.findFirstByOid(Session.class, activityOid);
            if (session == null) {
                // -1 means the session oid is not in the event data.
                return -1;
            }
            ScheduleItem item = new ScheduleItem();
            item.put("oid", UUID.randomUUID().toString());
            item.put("name", session.getName());
            item.put("start_datetime", session.getAsString("start_datetime"));
            item.put("end_datetime", session.getAsString("end_datetime"));
            item.put("entity_table_name", "activities");
            item.put("entity_record_oid", activityOid);
            // The row copies the session's name and times and is marked as neither editable nor
            // changed by the user.
            item.put("is_editable", false);
            item.put("is_user_updated", false);
            item.save();
        }
        return 0;
    }
}
