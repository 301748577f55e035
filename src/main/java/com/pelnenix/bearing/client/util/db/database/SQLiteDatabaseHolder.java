package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open database, handed out by StorageManager. It is not itself a SQLiteDatabase; getDatabase()
 * gives the one it holds.
 */
public class SQLiteDatabaseHolder {
    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** A new builder on this database for each query. */
    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder() {
        // A fresh builder for each query, so tables, projection map and where fragments set for
        // one query never carry into the next.
        return new SQLiteQueryBuilderHolder(database);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Each begin must be paired with endTransaction. The work commits only if
     * setTransactionSuccessful was called before it; otherwise it rolls back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
