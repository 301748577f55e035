package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the open event says about its tables (event table entity_metadata: table_name,
 * base_table_name, display_name_plural, model_name), read once and kept until invalidateCache().
 */
public class EntityMetadata {
    /**
     * Keyed by table_name and only touched under the class lock; null means not read yet.
     */
    private static Map<String, ContentValues> cache;

    public static synchronized void invalidateCache() {
        // The next lookup reads the table again.
        cache = null;
    }

    private static synchronized ContentValues metadataFor(String tableName) {
        if (cache == null) {
            List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper()
                    .resultsForQuery("SELECT * FROM entity_metadata", DBContext.DBContextType.EVENT);
            // A null result leaves the cache unset, so the next call queries again.
            if (rows == null) {
                return null;
            }
            cache = new HashMap<String, ContentValues>();
            for (ContentValues row : rows) {
                // If a table_name repeats, the last row wins.
                cache.put(row.getAsString("table_name"), row);
            }
        }
        return cache.get(tableName);
    }

    private static String valueFor(String tableName, String column) {
        ContentValues metadata = metadataFor(tableName);
        String value = metadata == null ? null : metadata.getAsString(column);
        // A missing row or column falls back to the table name itself.
        return value == null ? tableName : value;
    }

    /** The model class (in this package) of the table's rows, or null when it has none. */
    public static Class<? extends SyncObject> modelClassForTableName(String tableName) {
        ContentValues metadata = metadataFor(tableName);
        String modelName = metadata == null ? null : metadata.getAsString("model_name");
        try {
            return modelName == null ? null
                    : Class.forName(EntityMetadata.class.getPackage().getName() + "." + modelName).asSubclass(SyncObject.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The table a list or view table shows the rows of; the table itself by default. */
    public static String baseTableNameFor(String tableName) {
        return valueFor(tableName, "base_table_name");
    }

    public static String pluralDisplayNameForTableName(String tableName) {
        return valueFor(tableName, "display_name_plural");
    }
}
