/*
 * Maps rows of the app database's users table under a class that declares only oid, ident and
 * event_oid. getEventProfile returns the first row whose event_oid matches the given one.
 * hasProfileForEvent tests that result for null.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.LinkedHashMap;

/** The user's profile in one event: a users row with that event_oid. */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "users")
public class UserProfile extends SyncObject {

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public UserProfile() {
        super();
    }

    public UserProfile(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Since only these three columns are declared, a save() through this class never
        // overwrites the other user columns.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("ident", String.class);
        toReturn.put("event_oid", String.class);
        return toReturn;
    }

    public String getIdent() {
        return getAsString("ident");
    }

    public static boolean hasProfileForEvent(String eventOid) {
        return getEventProfile(eventOid) != null;
    }

    public static UserProfile getEventProfile(String eventOid) {
        // A null eventOid returns null without querying. With several matching rows, whichever row
        // the database yields first is returned, because there is no ordering.
        return findFirstByField(UserProfile.class, "event_oid", eventOid);
    }
}
