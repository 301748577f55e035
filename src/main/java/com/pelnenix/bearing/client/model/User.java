package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The user of the app (app database table users): the row without event_oid; rows with an
 * event_oid are the user's profiles in those events. The user is signed in while the row holds an
 * access token; without a row it is the anonymous user.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "users")
public class User extends SyncObject {

    /**
     * Replaced by load() on reload and on sign-out, so a User kept elsewhere can hold old values.
     */
    private static User instance;

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User() {
        super();
    }

    public User(Parcel in) {
        super(in);
    }

    /**
     * Synchronized so that calls racing on first use load the user only once.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static User load() {
        // Only the row without event_oid is the app user; with no such row a new, unsaved User
        // stands for the anonymous user.
        List<User> users = findByCriteria(User.class, "event_oid IS NULL", null);
        return users.isEmpty() ? new User() : users.get(0);
    }

    /** Signs the user out: the user's rows go and the user is read again. */
    public static synchronized void clearUserSession() {
        // Event profile rows are deleted too, so load() then finds no row and gives the anonymous
        // user.
        for (User user : allObjectsOfClass(User.class)) {
            user.delete();
        }
        instance = load();
    }

    /** Reads the user again (the rows may have been replaced); getInstance() gives the new one. */
    @Override
    public void reload() {
        // Replaces the shared instance; this object keeps its old values.
        synchronized (User.class) {
            instance = load();
        }
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("ident", String.class);
        toReturn.put("event_oid", String.class);
        toReturn.put("first_name", String.class);
        toReturn.put("last_name", String.class);
        toReturn.put("display_name", String.class);
        toReturn.put("email", String.class);
        toReturn.put("avatar_url", String.class);
        toReturn.put("access_token", String.class);
        toReturn.put("is_admin", Boolean.class);
        return toReturn;
    }

    /** Empty for the anonymous user. */
    public String getIdent() {
        String ident = getAsString("ident");
        return ident == null ? "" : ident;
    }

    public String getAccessToken() {
        return getAsString("access_token");
    }

    public boolean isAuthenticatedAsAppUser() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public boolean isAdminAtAppLevel() {
        // A missing or null is_admin counts as false.
        return Boolean.TRUE.equals(getAsBoolean("is_admin"));
    }

    /** The display name, else first and last name. */
    public String displayName() {
        String name = getAsString("display_name");
        // An empty display_name counts as missing.
        return TextUtils.isEmpty(name) ? ContactablePerson.joinName(getAsString("first_name"), getAsString("last_name")) : name;
    }

    /** The avatar, null when the user has none. */
    public ILoadable getUserIcon() {
        return ContactablePerson.imageAt(getAsString("avatar_url"));
    }

    /** Reads the signed-in user again from the hub and replaces the user rows (AuthenticationHelper.syncUser). */
    public void updateSynchronously() {
        if (isAuthenticatedAsAppUser()) {
            try {
                AuthenticationHelper.syncUser(getAccessToken(), 0);
            } catch (JSONException e) {
                CCLogger.error(User.class.getSimpleName(), "updateSynchronously", "bad user answer", e);
            }
        }
    }

    /** The lead form of the open event (its survey of the scans) for the signed-in user; null signed out. */
    public Survey getLeadRetrievalSimpleSurvey() {
        // Finds the first survey whose entity_table_name is "scans".
        return isAuthenticatedAsAppUser() ? findFirstByField(Survey.class, "entity_table_name", "scans") : null;
    }

    /** The user has a profile in the event. */
    public boolean hasProfileForEvent(String eventOid) {
        return findFirstByField(User.class, "event_oid", eventOid) != null;
    }

    /** Downloaded preview events the user is no longer an admin of (no admin profile for them). */
    private static List<Event> dissociatedPreviewEvents() {
        // The subquery leaves out null event_oid because a NULL in a NOT IN list would make the
        // test match no event.
        return findByCriteria(Event.class, "is_preview = 1 AND is_downloaded = 1 AND oid NOT IN "
                + "(SELECT event_oid FROM users WHERE event_oid IS NOT NULL AND is_admin = 1)", null);
    }

    public int getDissociatedPreviewEventsCount() {
        return dissociatedPreviewEvents().size();
    }

    /** Removes those events from the device: their rows, their databases and their push subscriptions. */
    public void deleteDissociatedPreviewEvents() {
        for (Event event : dissociatedPreviewEvents()) {
            event.delete();
            // The event's database file goes together with its row.
            SQLiteDatabase.deleteDatabase(DatabaseHelper.eventDatabaseFile(event.getOid()));
            NotificationSyncHelper.unsubscribeFromNotifications(event.getOid());
        }
        // Sent once after all deletions so observers of the events list reload.
        ApplicationDelegate.getContext().getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);
    }
}
