/*
 * Serves the app database's events table to content resolvers, read-only. Query returns rows,
 * while insert, delete and update change nothing and report null or 0. getEventUri appends an
 * event's oid to the events URI, so notifications can name a single event.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * The app database's events, for loaders; getEventUri(event) is the URI that changes to one event's
 * data are notified on.
 */
public class AppContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pelnenix.appvCT0xJrfV3.app.provider";

    public static Uri getEventsUri() {
        return Uri.parse("content://" + AUTHORITY + "/events");
    }

    public static Uri getEventUri(Event event) {
        return getEventsUri().buildUpon().appendPath(event.getOid()).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because the database is looked up on each query.
        return true;
    }

    /** Rows of the events table; null before the app database exists. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Looked up per query, so a provider created before the app database file exists starts
        // returning rows once the file is there.
        SQLiteDatabaseHolder db = StorageManager.getInstance().getDatabase(DBContext.DBContextType.APP);
        if (db == null) {
            return null;
        }
        // The URI's path does not narrow the rows; only selection and selectionArgs do, so an
        // event URI with no selection still reads the whole table.
        Cursor cursor = db.getDatabase().query("events", projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI, so a change notified on it reaches loaders holding
        // this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
