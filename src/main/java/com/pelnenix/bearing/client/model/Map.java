/*
 * Declares the columns of the maps table, name and asset_url, on top of those that SyncObject
 * supplies, and reads the name. asset_url is declared but has no getter here.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * One of the event's maps (event table maps): its image is at asset_url; locations point at it by
 * map_oid.
 */
@DatabaseTable(tableName = "maps")
public class Map extends SyncObject {

    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    public Map() {
        super();
    }

    public Map(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Insertion order in the LinkedHashMap puts name and asset_url after the parent's columns.
        toReturn.put("name", String.class);
        toReturn.put("asset_url", String.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }
}
