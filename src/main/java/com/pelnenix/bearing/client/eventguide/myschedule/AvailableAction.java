package com.pelnenix.bearing.client.eventguide.myschedule;

/**
 * What the user can do with an entity and My Schedule.
 */
public enum AvailableAction {
    /**
     * Given when My Schedule is off in the opened event.
     */
    NO_AVAILABLE_ACTION,
    ADD_TO_SCHEDULE,
    REMOVE_FROM_SCHEDULE
}
