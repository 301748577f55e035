package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An attendee of the open event who uses this app: the signed-in user's attendee row. */
@DatabaseTable(tableName = "attendees")
public class EventAttendee extends Attendee {

    /**
     * Redeclared so unparceling yields an EventAttendee, not the superclass.
     */
    public static final Parcelable.Creator<EventAttendee> CREATOR = new Parcelable.Creator<EventAttendee>() {
        public EventAttendee createFromParcel(Parcel in) {
            return new EventAttendee(in);
        }

        public EventAttendee[] newArray(int size) {
            return new EventAttendee[size];
        }
    };

    public EventAttendee() {
        super();
    }

    public EventAttendee(Parcel in) {
        super(in);
    }
}
