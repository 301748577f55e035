package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * An attendee of the event (event table attendees). ident is the attendee's user ident;
 * powwow_user_id the attendee's id in messaging; contact_id the contacts row of an attendee who is
 * a contact of the user.
 */
@DatabaseTable(tableName = "attendees")
public class Attendee extends ContactablePerson {

    public static final Parcelable.Creator<Attendee> CREATOR = new Parcelable.Creator<Attendee>() {
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    public Attendee() {
        super();
    }

    public Attendee(Parcel in) {
        super(in);
    }

    /** Null when no attendee has that messaging id. */
    public static Attendee loadAttendeeWithPowwowUserId(String powwowUserId) {
        // Only the first match is returned if several attendees share the id.
        return findFirstByField(Attendee.class, "powwow_user_id", powwowUserId);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("ident", String.class);
        toReturn.put("ordered_display_name", String.class);
        toReturn.put("contact_id", String.class);
        toReturn.put("powwow_user_id", String.class);
        toReturn.put("is_confirmed", Boolean.class);
        toReturn.put("visible_on_attendee_list", Boolean.class);
        toReturn.put("sort_index", Integer.class);
        return toReturn;
    }

    public String getIdent() {
        return getAsString("ident");
    }

    public String getContactId() {
        return getAsString("contact_id");
    }

    public boolean isConfirmed() {
        // An unset column counts as not confirmed.
        return Boolean.TRUE.equals(getAsBoolean("is_confirmed"));
    }
}
