package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * A lead: a visitor's badge scanned at an event (app database table scans), kept until it is
 * uploaded to the event's hub. scanned_at is in milliseconds.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "scans")
public class Scan extends SyncObject {

    public static final Parcelable.Creator<Scan> CREATOR = new Parcelable.Creator<Scan>() {
        public Scan createFromParcel(Parcel in) {
            return new Scan(in);
        }

        public Scan[] newArray(int size) {
            return new Scan[size];
        }
    };

    public Scan() {
        super();
    }

    public Scan(Parcel in) {
        super(in);
    }

    /** A new, not yet uploaded scan of the code; named after the event's attendee with that ident, if any. */
    public static Scan newScan(String eventOid, String code) {
        Scan scan = new Scan();
        // A random oid, so scanning the same badge twice gives two separate leads.
        scan.put("oid", UUID.randomUUID().toString());
        scan.put("event_oid", eventOid);
        scan.put("code", code);
        // The badge code is looked up as an attendee ident. The name stays null when no attendee
        // matches.
        Attendee attendee = findFirstByField(Attendee.class, "ident", code);
        scan.put("name", attendee == null ? null : attendee.fullNameWithSuffix());
        // Stored as the decimal text of epoch milliseconds, which getScannedAt parses back.
        scan.put("scanned_at", String.valueOf(System.currentTimeMillis()));
        scan.put("uploaded", false);
        return scan;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        for (String column : new String[] {"event_oid", "code", "name", "scanned_at"}) {
            toReturn.put(column, String.class);
        }
        toReturn.put("uploaded", Boolean.class);
        return toReturn;
    }

    /** The lead's name, else the badge code. */
    public String getTitle() {
        // An empty name falls back to the code, the same as a null one.
        return TextUtils.isEmpty(getAsString("name")) ? getAsString("code") : getAsString("name");
    }

    public long getScannedAt() {
        // Throws NumberFormatException when scanned_at is null or not a number.
        return Long.parseLong(getAsString("scanned_at"));
    }
}
