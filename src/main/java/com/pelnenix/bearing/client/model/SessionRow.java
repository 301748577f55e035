package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A session shown as a row of another session's detail: one of its subsessions, or a session
 * sharing a tag with it.
 */
@DatabaseTable(tableName = "activities")
public class SessionRow extends Session {

    public enum SessionType {
        SUBSESSION,
        RELATED
    }

    public static final Parcelable.Creator<SessionRow> CREATOR = new Parcelable.Creator<SessionRow>() {
        public SessionRow createFromParcel(Parcel in) {
            return new SessionRow(in);
        }

        public SessionRow[] newArray(int size) {
            return new SessionRow[size];
        }
    };

    public SessionRow() {
        super();
    }

    public SessionRow(Parcel in) {
        super(in);
    }

    /** The session's subsessions, or the other sessions sharing one of its tags; by start. */
    public static List<SessionRow> getSessions(SessionType type, String sessionOid) {
        if (type == SessionType.SUBSESSION) {
            // The direct children only, by start.
            return findByCriteria(SessionRow.class, "parent_session_oid = ?", new String[] {sessionOid}, "start_datetime");
        }
        // Sessions sharing at least one activities tag with this one, excluding itself. IN lists
        // each session once, however many tags it shares. The oid is bound twice, for the
        // exclusion and for the tag lookup.
        return findByCriteria(SessionRow.class, "oid != ? AND oid IN (SELECT entity_record_oid FROM taggings"
                + " WHERE entity_table_name = 'activities' AND tag_oid IN (SELECT tag_oid FROM taggings"
                + " WHERE entity_table_name = 'activities' AND entity_record_oid = ?))",
                new String[] {sessionOid, sessionOid}, "start_datetime");
    }

    public String getDetailUrl() {
        // The in-app link that opens this row's session detail.
        return "nx://detail?tableName=activities&oid=" + getOid();
    }
}
