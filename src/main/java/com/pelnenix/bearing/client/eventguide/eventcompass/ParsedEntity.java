package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.List;

/**
 * The entity a feed post is about (its target's object type and oid), read from the event DB.
 */
public class ParsedEntity {

    /**
     * Stays null when the object type has no table, or when no row has this oid.
     */
    private String name;

    public ParsedEntity(String objectType, String oid) {
        CompassItem.TableNameProvider provider = CompassItem.TableNameProvider.providerFor(objectType);
        if (provider != null) {
            String table = provider.getPluralForm();
            // Organizations and people keep their name in their own column; every other table is
            // read from "name".
            String column = "organizations".equals(table) ? "organization_name" : "people".equals(table) ? "display_name" : "name";
            List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                    "SELECT " + column + " FROM " + table + " WHERE oid = ?", new String[] {oid}, DBContext.DBContextType.EVENT);
            if (rows != null && !rows.isEmpty()) {
                // Only the first matching row is read.
                name = rows.get(0).getAsString(column);
            }
        }
    }

    /** The entity's name; null when there is no such entity. */
    public String getName() {
        return name;
    }
}
