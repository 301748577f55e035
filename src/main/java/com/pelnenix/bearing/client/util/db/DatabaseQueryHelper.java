package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs raw queries on the app or the event database.
 */
public class DatabaseQueryHelper {

    public List<ContentValues> resultsForQuery(String sql, DBContext.DBContextType type) {
        // For queries without ? placeholders.
        return resultsForQuery(sql, null, type);
    }

    /** One ContentValues (column values as strings) per row; null when that database is not open. */
    public List<ContentValues> resultsForQuery(String sql, String[] args, DBContext.DBContextType type) {
        SQLiteDatabaseHolder db = StorageManager.getInstance().getDatabase(type);
        if (db == null) {
            return null;
        }
        List<ContentValues> results = new ArrayList<ContentValues>();
        // The args bind to the ? placeholders in order.
        Cursor cursor = db.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                cursorRowToContentValues(cursor, values);
                results.add(values);
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /** The rows of a query on the open event's database; empty when none is open. */
    public QueryJSONArray jsonResultsForQuery(String sql) {
        // The cursor stays open; the caller releases it with QueryJSONArray.close().
        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
        return new QueryJSONArray(db == null ? null : db.getDatabase().rawQuery(sql, null));
    }

    /** The spellings of true stored in the databases: 1, t, true, y, yes (any case). */
    public static boolean convertStringToBoolean(String value) {
        // Only "1" among digits; "0", "f", "no" and null are false.
        return value != null && (value.equals("1") || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("true")
                || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("yes"));
    }

    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        DatabaseUtils.cursorRowToContentValues(cursor, values);
    }
}
