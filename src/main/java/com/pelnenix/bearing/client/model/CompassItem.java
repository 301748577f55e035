package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A note or share of the user about an entity (event table compass_items); updated_at is a UTC
 * timestamp (yyyy-MM-dd HH:mm:ss.SSS).
 */
@DatabaseTable(tableName = "compass_items")
public class CompassItem extends SyncObject {

    /** What is shared: the entity itself, or a photo of it. */
    public enum ShareType {
        ENTITY,
        PHOTO
    }

    /** The tables that feed posts can be about, by the post target's object type. */
    public enum TableNameProvider {
        ACTIVITY("activity", "activities"),
        PERSON("person", "people"),
        ORGANIZATION("organization", "organizations"),
        LOCATION("location", "locations"),
        PAGE("page", "pages");

        private final String objectType;
        private final String pluralForm;

        TableNameProvider(String objectType, String pluralForm) {
            this.objectType = objectType;
            this.pluralForm = pluralForm;
        }

        /** Null for an object type without a table; the table name itself is taken too. */
        public static TableNameProvider providerFor(String objectType) {
            for (TableNameProvider provider : values()) {
                // The match ignores case and takes either form; "Activity" and "ACTIVITIES" both
                // give ACTIVITY. A null object type matches nothing.
                if (provider.objectType.equalsIgnoreCase(objectType) || provider.pluralForm.equalsIgnoreCase(objectType)) {
                    return provider;
                }
            }
            return null;
        }

        /** The table name. */
        public String getPluralForm() {
            return pluralForm;
        }
    }

    public static final Parcelable.Creator<CompassItem> CREATOR = new Parcelable.Creator<CompassItem>() {
        public CompassItem createFromParcel(Parcel in) {
            return new CompassItem(in);
        }

        public CompassItem[] newArray(int size) {
            return new CompassItem[size];
        }
    };

    public CompassItem() {
        super();
    }

    public CompassItem(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        // All five columns, updated_at included, are stored as text.
        for (String column : new String[] {"message", "entity_table_name", "entity_record_oid", "share_type", "updated_at"}) {
            toReturn.put(column, String.class);
        }
        return toReturn;
    }

    public String getMessage() {
        return getAsString("message");
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public Date getUpdatedAt() {
        // The text is read as UTC, so the Date is the same instant whatever the device's time
        // zone.
        return DateUtility.stringToDate("yyyy-MM-dd HH:mm:ss.SSS", getAsString("updated_at"), TimeZone.getTimeZone("UTC"));
    }

    /** Deletes the note and leaves the deleted_items row that the notes sync sends to the hub. */
    public void deleteNote() {
        // The row is deleted before the deleted_items row is written, and the two steps are not in
        // one transaction. A failed insert leaves the note gone with nothing to send.
        delete();
        ContentValues deleted = new ContentValues();
        // Each deletion gets a fresh random oid, so deleting notes repeatedly never collides on
        // the oid.
        deleted.put("oid", UUID.randomUUID().toString());
        deleted.put("entity_table_name", "compass_items");
        deleted.put("entity_record_oid", getOid());
        // CONFLICT_NONE neither replaces nor ignores a conflicting row.
        StorageManager.getInstance().getWritableDatabase().insertWithOnConflict("deleted_items", null, deleted,
                SQLiteDatabase.CONFLICT_NONE);
    }
}
