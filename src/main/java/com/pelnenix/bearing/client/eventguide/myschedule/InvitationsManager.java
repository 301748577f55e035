package com.pelnenix.bearing.client.eventguide.myschedule;

import com.pelnenix.bearing.client.model.EventAttendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

/** The user's appointment invitations in the open event. */
public class InvitationsManager {
    private static final InvitationsManager INSTANCE = new InvitationsManager();

    public static InvitationsManager getInstance() {
        return INSTANCE;
    }

    /** The invitations to the attendee not answered yet; 0 without an attendee. */
    public int getInboxNewCount(EventAttendee attendee) {
        if (attendee == null) {
            return 0;
        }
        // Counts PENDING invitee rows for the attendee's ident across all schedule items. It loads
        // the rows in order to count them.
        return ScheduleItemInvitee.findByCriteria(ScheduleItemInvitee.class, "ident = ? AND state = ?",
                new String[] {attendee.getIdent(), "PENDING"}, null).size();
    }
}
