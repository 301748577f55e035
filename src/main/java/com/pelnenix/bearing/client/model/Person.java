/*
 * Declares the columns of the people table, all of them text, and builds a shown name from them.
 * load fills the object by setting its oid and then reloading. displayName prefers display_name
 * over a name joined from the first and last name.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * A speaker or other person of the event program (event table people).
 */
@DatabaseTable(tableName = "people")
public class Person extends SyncObject {

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public Person() {
        super();
    }

    public Person(Parcel in) {
        super(in);
    }

    /** Reads the person with the oid into this object. */
    public void load(String oid) {
        // The oid must be in place before reload, which runs on the object as it stands after this
        // put.
        put("oid", oid);
        reload();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Thirteen text columns are added after the parent's columns, in array order.
        for (String column : new String[] {"first_name", "last_name", "display_name", "job_title", "organization_name",
                "bio", "email", "email2", "website", "website2", "linkedin_url", "twitter_url", "facebook_url"}) {
            toReturn.put(column, String.class);
        }
        return toReturn;
    }

    /** The display name, else first and last name. */
    public String displayName() {
        String name = getAsString("display_name");
        // TextUtils.isEmpty treats null and "" alike, so both fall back. For example, display_name
        // "" with first_name "Ada" and last_name "Lovelace" gives whatever
        // ContactablePerson.joinName makes of those two values.
        return TextUtils.isEmpty(name) ? ContactablePerson.joinName(getAsString("first_name"), getAsString("last_name")) : name;
    }

    /**
     * Image lookup is left to Asset.mainImageOf, which receives this person.
     */
    public Asset imageMainAsset() {
        return Asset.mainImageOf(this);
    }

    public String getBio() {
        return getAsString("bio");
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
