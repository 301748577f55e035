package com.pelnenix.bearing.client.util.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a query read one at a time as JSON objects (column name to string value); close()
 * releases the query.
 */
public class QueryJSONArray {
    private final Cursor cursor;

    /**
     * A null cursor stands for no open database.
     */
    QueryJSONArray(Cursor cursor) {
        this.cursor = cursor;
    }

    public int length() {
        // With no database, zero rows.
        return cursor == null ? 0 : cursor.getCount();
    }

    /** Null when there is no such row. */
    public JSONObject optJSONObject(int index) {
        // moveToPosition is false for any index outside the rows, negatives included.
        if (cursor == null || !cursor.moveToPosition(index)) {
            return null;
        }
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // SQL NULL becomes JSONObject.NULL, so the key is still present; other values are
                // read as strings.
                row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
            }
        } catch (JSONException e) {
            // A failure drops the whole row.
            return null;
        }
        return row;
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
