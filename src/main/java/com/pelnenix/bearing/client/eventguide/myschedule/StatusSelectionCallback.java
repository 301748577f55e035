package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

/** Told the answer picked in the StatusChooser. */
public interface StatusSelectionCallback {
    void onSelection(ScheduleItemInvitee.State state);
}
