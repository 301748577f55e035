package com.pelnenix.bearing.client.eventguide.detail.model;

import android.databinding.ObservableField;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

/**
 * An attendee invited to an appointment, with the answer given. The attendee rows' binding reads
 * one; nothing in the app makes one, so no attendee is ever set here.
 */
public class AppointmentAttendee {

    public ObservableField<ScheduleItemInvitee.State> appointmentState;
    private Attendee attendee;

    public String getName() {
        return attendee.fullNameWithSuffix();
    }

    public String getTitleAndCompany() {
        String title = attendee.getJobTitle();
        String company = attendee.getOrganizationName();
        // Title "Engineer" and company "Org" give "Engineer, Org". If either is empty the other is
        // returned alone; if both are empty, the company value is returned.
        return TextUtils.isEmpty(title) ? company : TextUtils.isEmpty(company) ? title : title + ", " + company;
    }

    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        // One upper-cased letter from each non-empty name: "ada" and "" give "A"; two empty names
        // give "".
        for (String name : new String[] {attendee.getAsString("first_name"), attendee.getAsString("last_name")}) {
            if (!TextUtils.isEmpty(name)) {
                initials.append(Character.toUpperCase(name.charAt(0)));
            }
        }
        return initials.toString();
    }

    public String getAvatarUrl() {
        return attendee.getAvatarUrl();
    }

    /** The attendee's detail page (by contact id); null when the attendee has none. */
    public String getDetailUrl() {
        // The contact id is appended as it stands.
        return TextUtils.isEmpty(attendee.getContactId()) ? null
                : "nx://detail?tableName=attendees&oid=" + attendee.getContactId();
    }
}
