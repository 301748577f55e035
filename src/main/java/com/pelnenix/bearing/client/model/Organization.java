/*
 * Declares the columns of the organizations table and reads them. Every column is text except
 * is_sponsor and is_exhibitor, which are Boolean. The booth is held both as location_oid and as
 * location_name, and both are read straight from this row.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * An exhibitor or sponsor (event table organizations), with its booth location.
 */
@DatabaseTable(tableName = "organizations")
public class Organization extends SyncObject {

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    public Organization() {
        super();
    }

    public Organization(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // The columns are added in array order after the parent's columns, and the two Boolean
        // columns go last.
        for (String column : new String[] {"organization_name", "org_description", "location_oid", "location_name",
                "sponsorship_level_oid", "email", "email2", "website", "website2", "linkedin_url", "twitter_url",
                "facebook_url"}) {
            toReturn.put(column, String.class);
        }
        toReturn.put("is_sponsor", Boolean.class);
        toReturn.put("is_exhibitor", Boolean.class);
        return toReturn;
    }

    public String getOrganizationName() {
        return getAsString("organization_name");
    }

    public String getOrgDescription() {
        return getAsString("org_description");
    }

    /**
     * Finding the image is left to Asset.mainImageOf, which receives this organization.
     */
    public Asset imageMainAsset() {
        return Asset.mainImageOf(this);
    }

    /**
     * Holds the oid of the booth's row in locations.
     */
    public String getLocationOid() {
        return getAsString("location_oid");
    }

    /**
     * This value is read from this row, not from the Location, so it can differ from that
     * location's own name if the two rows disagree.
     */
    public String getLocationName() {
        return getAsString("location_name");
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
