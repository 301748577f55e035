/*
 * Declares the columns of the pages table, name and description, and reads them along with the
 * page's main image.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * An information page of the event (event table pages).
 */
@DatabaseTable(tableName = "pages")
public class Page extends SyncObject {

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    public Page() {
        super();
    }

    public Page(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // Both columns go after the ones SyncObject declares, in LinkedHashMap insertion order.
        toReturn.put("name", String.class);
        toReturn.put("description", String.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }

    public String getDescription() {
        return getAsString("description");
    }

    /**
     * Image lookup is left to Asset.mainImageOf, which receives this page. Organization and Person
     * make the same call.
     */
    public Asset imageMainAsset() {
        return Asset.mainImageOf(this);
    }
}
