/*
 * Holds one row of the invitations list: the user's invitee record as read from the database, plus
 * the appointment's title, its formatted date range and its organizer's name, all fixed when the
 * object is built.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.model;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

/** An appointment the user is invited to: the user's invitee record and what the list shows of the item. */
public class Invitation {
    private final ScheduleItemInvitee invitee;
    private final String title;
    private final String displayDate;
    private final String organizerName;

    public Invitation(ScheduleItemInvitee invitee, String title, String displayDate, String organizerName) {
        this.invitee = invitee;
        this.title = title;
        this.displayDate = displayDate;
        this.organizerName = organizerName;
    }

    public ScheduleItemInvitee getInvitee() {
        return invitee;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    /**
     * Uses the invitee's schedule_item_oid, so opening an invitation leads to the invited schedule
     * item's detail page and not to the invitee row.
     */
    public String getScheduleItemNxUrl() {
        return NavigatorUrl.detailUrlWithTableNameAndOid("schedule_items", invitee.getAsString("schedule_item_oid"));
    }
}
