package com.pelnenix.bearing.client.eventguide.myschedule;

/** Whether the user's schedule was changed since the schedule screens last reloaded. */
public class MyScheduleUpdateStatus {
    private static final MyScheduleUpdateStatus INSTANCE = new MyScheduleUpdateStatus();

    /**
     * A plain field with no synchronization; starts false.
     */
    private boolean updated;

    public static MyScheduleUpdateStatus getInstance() {
        return INSTANCE;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
