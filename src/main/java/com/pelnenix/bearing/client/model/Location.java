/*
 * Maps a location row to typed getters. Every column is declared as text, coordinates included,
 * and latitude and longitude become numbers only when they are read. The columns are added after
 * the inherited ones, in the order of the array.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * A place of the event (event table locations), with its map coordinates.
 */
@DatabaseTable(tableName = "locations")
public class Location extends SyncObject {

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public Location() {
        super();
    }

    public Location(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Adding the columns in a loop keeps the array's order in the LinkedHashMap, after the
        // columns that SyncObject declares.
        for (String column : new String[] {"name", "location_description", "map_oid", "latitude", "longitude",
                "email", "email2", "website", "website2", "linkedin_url", "twitter_url", "facebook_url"}) {
            toReturn.put(column, String.class);
        }
        return toReturn;
    }

    private Double coordinate(String column) {
        String value = getAsString(column);
        // A null column gives null rather than 0. A value such as "48.85" gives 48.85, and any
        // text that is not a number, even "", makes Double.valueOf throw NumberFormatException.
        return value == null ? null : Double.valueOf(value);
    }

    public String getName() {
        return getAsString("name");
    }

    public String getLocationDescription() {
        return getAsString("location_description");
    }

    /** Null when the location has no coordinates. */
    public Double getLatitude() {
        return coordinate("latitude");
    }

    /**
     * Longitude is read independently of latitude, so one may be null while the other is not, and
     * a caller that needs a point must check both.
     */
    public Double getLongitude() {
        return coordinate("longitude");
    }

    public String getEmail() {
        return getAsString("email");
    }

    public String getEmail2() {
        return getAsString("email2");
    }

    public String getWebsite() {
        return getAsString("website");
    }

    public String getWebsite2() {
        return getAsString("website2");
    }

    public String getLinkedinUrl() {
        return getAsString("linkedin_url");
    }

    public String getTwitterUrl() {
        return getAsString("twitter_url");
    }

    public String getFacebookUrl() {
        return getAsString("facebook_url");
    }
}
