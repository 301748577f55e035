/*
 * Maps one row of the activities table onto a SyncObject and reads its text columns as typed
 * values. Times are parsed by eventDate, which ScheduleItem also calls, so the same timestamp text
 * gives the same Date in both. Related data is queried on every call: subsessions by
 * parent_session_oid, track links in activity_tracks, and image and document assets through Asset.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A session of the program (event table activities). Its times are event database timestamps
 * (yyyy-MM-dd HH:mm:ss.SSS, the event's wall-clock time); track_oid is its main track, and
 * activity_tracks lists all of its tracks.
 */
@DatabaseTable(tableName = "activities")
public class Session extends SyncObject implements IRemindable {

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public Session() {
        super();
    }

    public Session(Parcel in) {
        super(in);
    }

    /** An event database timestamp in the selected event's time zone; null for null. */
    static Date eventDate(String timestamp) {
        // Uses the selected event's zone at call time, so text ending in 09:30:00.000 becomes
        // 09:30 wall time in that zone; a missing time stays null.
        return timestamp == null ? null
                : DateUtility.stringToDate("yyyy-MM-dd HH:mm:ss.SSS", timestamp, Event.getSelectedEventTimeZone());
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Every column added here is stored as text, times included; the getters below convert
        // them.
        for (String column : new String[] {"name", "session_code", "session_description", "parent_session_oid",
                "location_oid", "location_name", "track_oid", "icon_name", "start_datetime", "end_datetime"}) {
            toReturn.put(column, String.class);
        }
        return toReturn;
    }

    @Override
    public String getTableName() {
        // Resolved from Session.class rather than the runtime class, so a subclass reports the
        // same table as Session.
        return tableNameForClass(Session.class);
    }

    public String getName() {
        return getAsString("name");
    }

    public String getSessionCode() {
        return getAsString("session_code");
    }

    public String getSessionDescription() {
        return getAsString("session_description");
    }

    public String getParentSessionOid() {
        return getAsString("parent_session_oid");
    }

    public String getLocationOid() {
        return getAsString("location_oid");
    }

    public String getLocationName() {
        return getAsString("location_name");
    }

    public String getTrackOid() {
        return getAsString("track_oid");
    }

    public String getIconName() {
        return getAsString("icon_name");
    }

    @Override
    public Date getStartDatetime() {
        return eventDate(getAsString("start_datetime"));
    }

    public Date getEndDatetime() {
        return eventDate(getAsString("end_datetime"));
    }

    public Asset imageMainAsset() {
        // Each asset call queries anew; the string argument picks the kind of asset.
        return Asset.mainImageOf(this);
    }

    public List<Asset> imageDetailAssets() {
        return Asset.assetsOf(this, "IMAGE_DETAIL");
    }

    public List<Asset> documentAssets() {
        return Asset.assetsOf(this, "DOCUMENT");
    }

    /** The sessions whose parent this is, by start. */
    public List<Session> getSubsessions() {
        // Ordered by the start_datetime text; the fixed-width, zero-padded format makes text order
        // match time order.
        return findByCriteria(Session.class, "parent_session_oid = ?", new String[] {getOid()}, "start_datetime");
    }

    public boolean isInMultipleTracks() {
        // COUNT(*) returns one row even when there are no links, so tracks is 0 rather than
        // missing.
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT COUNT(*) AS tracks FROM activity_tracks WHERE activity_oid = ?", new String[] {getOid()},
                DBContext.DBContextType.EVENT);
        // Only more than one link counts: a session in one track or none gives false, as does a
        // null or empty result.
        return rows != null && !rows.isEmpty() && rows.get(0).getAsInteger("tracks") > 1;
    }
}
