/*
 * Links a person to a session through entity_table_name and entity_record_oid, and finds a
 * session's presenters ordered by sort_order_key. Both lookups share one WHERE fragment that is
 * fixed to the activities table, with the session oid as its only parameter.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A person presenting a session (event table presenters), in sort_order_key order.
 */
@DatabaseTable(tableName = "presenters")
public class Presenter extends SyncObject {

    /**
     * The table name 'activities' is hard-coded, so presenters of other entity tables never match.
     * Callers append further conditions with AND.
     */
    private static final String OF_ACTIVITY = "entity_table_name = 'activities' AND entity_record_oid = ?";

    public static final Parcelable.Creator<Presenter> CREATOR = new Parcelable.Creator<Presenter>() {
        public Presenter createFromParcel(Parcel in) {
            return new Presenter(in);
        }

        public Presenter[] newArray(int size) {
            return new Presenter[size];
        }
    };

    public Presenter() {
        super();
    }

    public Presenter(Parcel in) {
        super(in);
    }

    /** Null when the session has no presenter. */
    public static Presenter getFirstPresenterByActivity(String activityOid) {
        // All matching presenters are fetched and only the first is kept, so which one is returned
        // depends on the sort_order_key ordering.
        List<Presenter> presenters = findByCriteria(Presenter.class, OF_ACTIVITY, new String[] {activityOid}, "sort_order_key");
        return presenters.isEmpty() ? null : presenters.get(0);
    }

    /** The session's presenters whose person is in the event. */
    public static List<Presenter> getPresentersForActivityWithRelatedItems(String activityOid) {
        // The subquery drops presenters whose person_oid has no row in people, and the list may be
        // empty.
        return findByCriteria(Presenter.class, OF_ACTIVITY + " AND person_oid IN (SELECT oid FROM people)",
                new String[] {activityOid}, "sort_order_key");
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("entity_table_name", String.class);
        toReturn.put("entity_record_oid", String.class);
        toReturn.put("person_oid", String.class);
        toReturn.put("sort_order_key", Integer.class);
        return toReturn;
    }

    public String getPersonOid() {
        return getAsString("person_oid");
    }
}
