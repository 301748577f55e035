/*
 * Wraps one SQLiteQueryBuilder together with the SQLiteDatabase it runs against, so callers set
 * tables, a projection map and where fragments, then call query without passing the database.
 * Every setter changes the same single builder, so all setup has to come before query, and it also
 * carries over to any later query made through this holder.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Map;

/**
 * A SQLiteQueryBuilder bound to the database it queries.
 */
public class SQLiteQueryBuilderHolder {
    private final SQLiteDatabase database;
    private final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

    /**
     * Only code in this package can create a holder; it keeps the given database for every query.
     */
    SQLiteQueryBuilderHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void setProjectionMap(Map<String, String> projectionMap) {
        builder.setProjectionMap(projectionMap);
    }

    /** Appended as it is: fragments after the first carry their own " AND ". */
    public void appendWhere(String where) {
        builder.appendWhere(where);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder) {
        // A null limit adds no LIMIT clause, so every matching row is returned.
        return query(projection, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder, String limit) {
        return builder.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
