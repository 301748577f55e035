package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the user's schedule (event table schedule_items): a session added to it
 * (entity_table_name activities, entity_record_oid the session) or an appointment, which its
 * organizer (an attendee ident) may invite attendees to (schedule_item_invitees). Times are event
 * database timestamps.
 */
@DatabaseTable(tableName = "schedule_items")
public class ScheduleItem extends SyncObject {

    /** The quarter of an hour a time falls in. */
    public enum TimeInterval {
        INTERVAL_00,
        INTERVAL_15,
        INTERVAL_30,
        INTERVAL_45
    }

    public interface HasInviteesCallback {
        /** persisted: the item is a stored one (it has an oid). */
        void onCallback(boolean hasInvitees, boolean persisted);
    }

    public interface GetResponseStateCallback {
        /** The user's answer to the item; null when the user is not invited. */
        void onCallback(ScheduleItemInvitee.State state);
    }

    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        public ScheduleItem createFromParcel(Parcel in) {
            return new ScheduleItem(in);
        }

        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };

    /**
     * The cached answer of hasInvitees. Null means it has not been read yet.
     */
    private Boolean hasInvitees;

    public ScheduleItem() {
        super();
    }

    public ScheduleItem(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        for (String column : new String[] {"name", "location", "note", "organizer", "start_datetime", "end_datetime",
                "entity_table_name", "entity_record_oid"}) {
            toReturn.put(column, String.class);
        }
        toReturn.put("is_editable", Boolean.class);
        toReturn.put("is_user_updated", Boolean.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }

    public String getLocation() {
        return getAsString("location");
    }

    public String getNote() {
        return getAsString("note");
    }

    /** The ident of the attendee who made the appointment; null for other items. */
    public String getOrganizer() {
        return getAsString("organizer");
    }

    public Date getStartDatetime() {
        return Session.eventDate(getAsString("start_datetime"));
    }

    public Date getEndDatetime() {
        return Session.eventDate(getAsString("end_datetime"));
    }

    /** The session's oid for a session on the schedule. */
    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    /** The session for a session on the schedule, else null. */
    public Session getBackingActivity() {
        // An item that backs no session returns null without a query.
        return getEntityRecordOid() == null ? null : findFirstByOid(Session.class, getEntityRecordOid());
    }

    public boolean isEditable() {
        // A null column counts as false.
        return Boolean.TRUE.equals(getAsBoolean("is_editable"));
    }

    /** Made or changed by the user (an appointment), not by the planner. */
    public boolean isUserUpdated() {
        return Boolean.TRUE.equals(getAsBoolean("is_user_updated"));
    }

    /** The invited attendees by oid, each as {"oid", "ordered_display_name"}. */
    public Map<String, JSONObject> getInvitees() {
        Map<String, JSONObject> invitees = new LinkedHashMap<String, JSONObject>();
        // The join drops invitees whose ident has no attendee row. The rest come ordered by
        // display name ignoring case, and the LinkedHashMap keeps that order.
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT a.oid, a.ordered_display_name FROM schedule_item_invitees i JOIN attendees a ON a.ident = i.ident"
                        + " WHERE i.schedule_item_oid = ? ORDER BY a.ordered_display_name COLLATE NOCASE",
                new String[] {getOid()}, DBContext.DBContextType.EVENT);
        // A null result is treated as no invitees.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            try {
                invitees.put(rows.get(i).getAsString("oid"), new JSONObject()
                        .put("oid", rows.get(i).getAsString("oid"))
                        .put("ordered_display_name", rows.get(i).getAsString("ordered_display_name")));
            } catch (JSONException e) {
                // The keys are non-null literals, so put should not throw here. It is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        return invitees;
    }

    /** Whether anyone is invited; read once and kept unless refresh. */
    public void hasInvitees(HasInviteesCallback callback, boolean refresh) {
        // An item with no oid is never queried and counts as having no invitees.
        if (refresh || hasInvitees == null) {
            hasInvitees = getOid() != null && !findByCriteria(ScheduleItemInvitee.class, "schedule_item_oid = ?",
                    new String[] {getOid()}, null).isEmpty();
        }
        // The callback runs at once on the calling thread.
        callback.onCallback(hasInvitees, getOid() != null);
    }

    public void getResponseState(GetResponseStateCallback callback) {
        // Looks up the current user's own invitation to this item.
        ScheduleItemInvitee invitee = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(User.getInstance().getIdent(), getOid());
        callback.onCallback(invitee == null ? null : invitee.getState());
    }

    /** The hub's appointments of the selected event: .../api/v3/events/<event>/schedule_items. */
    public static CompassUriBuilder serverUri() {
        // appendEncodedPath keeps the slashes of the fixed prefix. appendPath encodes the event
        // oid as a single segment.
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/events")
                .appendPath(Event.getSelectedEventOid()).appendPath("schedule_items");
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the oid alone. An item without an oid is never equal to any item.
        return o instanceof ScheduleItem && getOid() != null && getOid().equals(((ScheduleItem) o).getOid());
    }

    @Override
    public int hashCode() {
        // Matches equals: items with the same oid hash alike.
        return getOid() == null ? 0 : getOid().hashCode();
    }
}
