/*
 * Represents a row of the tracks table in the event database, declaring name and color after oid.
 * The getters read the stored text as it is, so color is not parsed or checked. The CREATOR
 * rebuilds a Track through the Parcel constructor.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * A track of the program (event table tracks); color is a #RRGGBB text.
 */
@DatabaseTable(tableName = "tracks")
public class Track extends SyncObject {

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public Track() {
        super();
    }

    public Track(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Columns added here are the ones that save() and toJSON() will write.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("name", String.class);
        toReturn.put("color", String.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }

    public String getColor() {
        return getAsString("color");
    }
}
