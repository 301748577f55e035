/*
 * Represents a row of the tags table in the event database, since the class has no @DBContext. Its
 * only extra column is name, declared after oid. getRelatedTagsForEntity reaches tags through the
 * taggings table by entity table name and record oid. The CREATOR rebuilds a Tag through the
 * Parcel constructor.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A tag (event table tags); taggings tie tags to entities.
 */
@DatabaseTable(tableName = "tags")
public class Tag extends SyncObject {

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public Tag() {
        super();
    }

    public Tag(Parcel in) {
        super(in);
    }

    /** The tags of the entity. */
    public static List<Tag> getRelatedTagsForEntity(String tableName, String oid, String orderBy) {
        // The subquery selects the tag oids tied to that entity in taggings; a tag tagged twice is
        // still returned once.
        return findByCriteria(Tag.class,
                "oid IN (SELECT tag_oid FROM taggings WHERE entity_table_name = ? AND entity_record_oid = ?)",
                new String[] {tableName, oid}, orderBy);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the base map, so oid stays first and save() writes oid and name.
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("name", String.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }
}
