package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * A contact of the user (event table contacts): an exchange with another attendee, in the state
 * status, or a scanned badge.
 */
@DatabaseTable(tableName = "contacts")
public class Contact extends ContactablePerson {

    /** The status column's values. */
    public enum Status {
        accepted,
        requested,
        pending,
        scanned
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact() {
        super();
    }

    public Contact(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Stored as the name of a Status constant, so renaming a constant changes what
        // isScannedContact matches.
        toReturn.put("status", String.class);
        toReturn.put("is_linkedin_connection", Boolean.class);
        return toReturn;
    }

    public boolean isScannedContact() {
        // True only when the status is exactly "scanned"; a null or any other status gives false.
        return Status.scanned.name().equals(getAsString("status"));
    }
}
