/*
 * Copies four columns from the cursor's current row into final fields, so the object keeps its
 * values after the cursor moves on or is closed.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.model;

import android.database.Cursor;

/**
 * The sponsor on the current row of a SponsorsContentProvider cursor.
 */
public class Sponsor {

    private final String oid;
    private final String assetUrl;
    private final String organizationName;
    private final String locationName;

    public Sponsor(Cursor cursor) {
        // The cursor has to be positioned on a row, and each column is looked up by its name and
        // not by its position.
        oid = cursor.getString(cursor.getColumnIndex("oid"));
        assetUrl = cursor.getString(cursor.getColumnIndex("asset_url"));
        organizationName = cursor.getString(cursor.getColumnIndex("organization_name"));
        locationName = cursor.getString(cursor.getColumnIndex("location_name"));
    }

    public String getOid() {
        return oid;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getLocationName() {
        return locationName;
    }
}
