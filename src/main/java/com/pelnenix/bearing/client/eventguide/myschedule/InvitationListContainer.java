package com.pelnenix.bearing.client.eventguide.myschedule;

import java.util.Map;

import org.json.JSONObject;

/**
 * A screen that holds the invitations of the schedule item it shows, keyed by attendee oid.
 */
public interface InvitationListContainer {
    Map<String, JSONObject> getInvitations();

    /**
     * Takes the attendee oid, the same key used by getInvitations.
     */
    void removeInvitation(String oid);
}
