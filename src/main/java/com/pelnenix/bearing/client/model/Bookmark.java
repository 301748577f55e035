/*
 * Keeps the user's bookmarks as bookmarks rows that point at any entity through entity_table_name
 * and entity_record_oid, with static lookups by that pair. The map's BOOKMARKS filter matches on
 * these same two columns.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * An entity the user bookmarked (event table bookmarks).
 */
@DatabaseTable(tableName = "bookmarks")
public class Bookmark extends SyncObject {

    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    public Bookmark() {
        super();
    }

    public Bookmark(Parcel in) {
        super(in);
    }

    public static List<Bookmark> bookmarksFor(String tableName, String oid) {
        // Returns every matching row with no ordering, so duplicate bookmarks of one entity all
        // appear.
        return findByCriteria(Bookmark.class, "entity_table_name = ? AND entity_record_oid = ?", new String[]{tableName, oid}, null);
    }

    public static boolean isBookmark(String tableName, String oid) {
        // True when at least one row matches; it loads the rows rather than counting them.
        return !bookmarksFor(tableName, oid).isEmpty();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("entity_table_name", String.class);
        toReturn.put("entity_record_oid", String.class);
        return toReturn;
    }
}
