package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

/**
 * My Schedule of the opened event: what the user can do with an entity, and where its items lead.
 */
public class MyScheduleHandler {

    /** Nothing when My Schedule is off; else add, or remove when the entity is on it. */
    public AvailableAction getNextAvailableScheduleUserAction(String tableName, String oid) {
        // My Schedule off: no action, whatever the schedule holds.
        if (!new OpenedEvent().isMyScheduleEnabled()) {
            return AvailableAction.NO_AVAILABLE_ACTION;
        }
        // Any schedule item on this entity makes the action "remove"; none makes it "add".
        return SyncObject.findByCriteria(ScheduleItem.class, "entity_table_name = ? AND entity_record_oid = ?",
                new String[] {tableName, oid}, null).isEmpty() ? AvailableAction.ADD_TO_SCHEDULE : AvailableAction.REMOVE_FROM_SCHEDULE;
    }

    /** The detail page of the item's session; null when the session is not in the event. */
    public String getNxUrlForActivity(ScheduleItem item) {
        Session session = item.getBackingActivity();
        // Sessions live in the "activities" table.
        return session == null ? null : NavigatorUrl.detailUrlWithTableNameAndOid("activities", session.getOid());
    }

    public String getNxUrlForScheduleItem(ScheduleItem item) {
        return NavigatorUrl.detailUrlWithTableNameAndOid("schedule_items", item.getOid());
    }
}
