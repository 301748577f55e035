package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One level of a multi-level list (event table list_templates): its title, the table its rows come
 * from, its SQL query (":name" stands for the list URL's parameter of that name) and its list
 * parameters as JSON (e.g. cellFavoriting).
 */
@DatabaseTable(tableName = "list_templates")
public class ListTemplate extends SyncObject {

    public static final Parcelable.Creator<ListTemplate> CREATOR = new Parcelable.Creator<ListTemplate>() {
        public ListTemplate createFromParcel(Parcel in) {
            return new ListTemplate(in);
        }

        public ListTemplate[] newArray(int size) {
            return new ListTemplate[size];
        }
    };

    public ListTemplate() {
        super();
    }

    public ListTemplate(Parcel in) {
        super(in);
    }

    /** The template of the list's level, or null when the event has none. */
    public static ListTemplate findByListName(String listName, String listLevel) {
        // If several rows match, the first one returned is used. No order is given.
        List<ListTemplate> found = findByCriteria(ListTemplate.class, "list_name = ? AND list_level = ?",
                new String[] {listName, listLevel}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // These keys must match the columns of list_templates. They are added after the
        // superclass's columns.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("list_name", String.class);
        // list_level is an Integer column but is matched against a String parameter in
        // findByListName.
        toReturn.put("list_level", Integer.class);
        toReturn.put("title", String.class);
        toReturn.put("table_name", String.class);
        toReturn.put("query", String.class);
        toReturn.put("list_params", String.class);
        return toReturn;
    }

    public String getTitle() {
        return getAsString("title");
    }

    public String getTableName() {
        return getAsString("table_name");
    }

    /**
     * This is raw SQL with its ":name" placeholders still unfilled. Callers fill them from the
     * list URL.
     */
    public String getQuery() {
        return getAsString("query");
    }

    public String getListParams() {
        // This is JSON text. Parsing it is left to the caller.
        return getAsString("list_params");
    }
}
