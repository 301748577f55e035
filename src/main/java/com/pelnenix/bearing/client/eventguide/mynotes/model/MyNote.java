package com.pelnenix.bearing.client.eventguide.mynotes.model;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.List;

/**
 * A note of the user (a CompassItem) with the name of the entity it is about.
 */
public class MyNote {

    private final CompassItem compassItem;
    private final String name;

    public MyNote(CompassItem compassItem, String name) {
        this.compassItem = compassItem;
        this.name = name;
    }

    public CompassItem getCompassItem() {
        return compassItem;
    }

    public String getName() {
        return name;
    }

    /** The entity's title in the event's search index; "" when it has none. */
    public static String nameOf(String table, String oid) {
        // Looked up in the event database. When several rows match, the first one's title is used.
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT title FROM full_text_search WHERE entity_table_name = ? AND entity_record_oid = ?",
                new String[] {table, oid}, DBContext.DBContextType.EVENT);
        // Gives "" when there is no row, and null when the row's title is null.
        return rows == null || rows.isEmpty() ? "" : rows.get(0).getAsString("title");
    }
}
