package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.model.Attendee;

/**
 * One conversation of the inbox: the other attendee (null when not in the event) and the last message.
 */
public class InboxItem {

    /**
     * Null when the other participant is not an attendee of the event; the two flags come from the
     * inbox row and default to false there.
     */
    private final Attendee attendee;
    private final Message message;
    private final boolean blocking;
    private final boolean blocked;

    public InboxItem(Attendee attendee, Message message, boolean blocking, boolean blocked) {
        this.attendee = attendee;
        this.message = message;
        this.blocking = blocking;
        this.blocked = blocked;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public Message getMessage() {
        return message;
    }

    /** The user blocks the other attendee. */
    public boolean isBlocking() {
        return blocking;
    }

    /** The other attendee blocks the user. */
    public boolean isBlocked() {
        return blocked;
    }
}
