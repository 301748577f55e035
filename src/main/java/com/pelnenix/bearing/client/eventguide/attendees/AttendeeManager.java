package com.pelnenix.bearing.client.eventguide.attendees;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.EventAttendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/** The signed-in user as an attendee of the open event. */
public class AttendeeManager {

    /** Null when signed out or not an attendee of the event. */
    public static EventAttendee getSelectedAttendee() {
        String ident = User.getInstance().getIdent();
        // Null or empty ident means signed out, so no lookup is made. The result is also null when
        // no attendee has the ident.
        return TextUtils.isEmpty(ident) ? null : SyncObject.findFirstByField(EventAttendee.class, "ident", ident);
    }
}
