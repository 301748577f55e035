package com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsContentProvider extends ContentProvider {

    static final String TAG = AttachmentsContentProvider.class.getSimpleName();

    private static final String AUTHORITY = "com.pelnenix.appvCT0xJrfV3.attachments.provider";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each * matches one path segment, so code 1 is an event's whole list and code 2 is a
        // single attachment within it.
        uriMatcher.addURI(AUTHORITY, "*/attachments", 1);
        uriMatcher.addURI(AUTHORITY, "*/attachments/*", 2);
    }

    /**
     * Returns a builder rather than a Uri so callers can append an attachment oid before building,
     * as insert does.
     */
    public static Uri.Builder getUri(String eventOid) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(eventOid)
                .appendPath("attachments");
    }

    /**
     * A null projection returns all columns.
     */
    public static Cursor defaultQuery(ContentResolver cr, String eventOid, final String kind, boolean orderByDate) {
        return defaultQuery(cr, eventOid, kind, null, orderByDate);
    }

    public static Cursor defaultQuery(ContentResolver cr, String eventOid, String kind, String[] projection, boolean orderByDate) {
        final Uri uri = getUri(eventOid).build();
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty kind applies no filter.
        if (!TextUtils.isEmpty(kind)) {
            selection = "kind=? ";
            selectionArgs = new String[] {kind};
        }
        String sortOrder = null;
        if (orderByDate) {
            // Newest updated_at first.
            sortOrder = "updated_at DESC";
        }
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    // suppresses change notifications while a batch is being applied
    private boolean notificationsAllowed;

    @Override
    public boolean onCreate() {
        notificationsAllowed = true;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor response = null;
        SQLiteDatabaseHolder db = getWritableDatabase(uri);
        if (db != null) {
            SQLiteQueryBuilderHolder builder = db.getSQLiteQueryBuilder();
            builder.setTables("attachments");
            // Only single-attachment URIs are narrowed; any other URI, matched or not, queries the
            // whole table with the caller's selection unchanged.
            if (uriMatcher.match(uri) == 2) {
                selection = whereClauseForUri(uri, selection);
            }

            response = builder.query(projection, selection, selectionArgs, null, null, sortOrder);
            if (response != null && getContext() != null) {
                // Lets cursors from this query observe notifyChange calls made on the same URI.
                response.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return response;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        // Returns without notifying when there is no context or while a batch has notifications
        // muted.
        if (getContext() != null && notificationsAllowed) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;
        SQLiteDatabaseHolder db = getWritableDatabase(uri);
        if (db != null) {
            // When the holder object is a platform SQLiteDatabase, the write goes through New
            // Relic's SQLiteInstrumentation wrapper; otherwise it goes straight through the
            // holder. A row that conflicts on a unique constraint is replaced.
            if (!((Object) db instanceof SQLiteDatabase)) {
                id = db.insertWithOnConflict("attachments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            else {
                id = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) (Object) db, "attachments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        if (id != -1) {
            // Notify any listeners there has been a change
            notifyChange(uri);
        }

        // Update the passed in uri, so that the caller has a reference to the record which has been created
        String eventOid = uri.getPathSegments().get(0);
        // The returned URI is built from the oid in values, not from the inserted row id; for oid
        // A7 under event E1 it ends in E1/attachments/A7.
        return getUri(eventOid).appendPath(values.getAsString("oid")).build();
    }

    // modifies "selection" and returns the WHERE clause for the update/delete methods.
    // will throw an exception if the given Uri can't be matched for some reason
    String whereClauseForUri(Uri uri, String selection) throws IllegalArgumentException {
        switch (uriMatcher.match(uri)) {
            case 1: // whole list was provided; no need to modify where clause
                break;
            case 2: // single attachment was identified
                String oid = uri.getLastPathSegment();
                // sqlEscapeString quotes the oid, so for .../attachments/A7 with selection kind=?
                // the result is oid = 'A7' AND (kind=?). The caller's selection is parenthesized
                // so that an OR inside it cannot widen the oid filter.
                String whereClause = String.format("oid = %s", DatabaseUtils.sqlEscapeString(oid));
                if (!TextUtils.isEmpty(selection)) {
                    whereClause += " AND (" + selection + ')';
                }
                selection = whereClause;
                break;
            default:
                // delete and update call this with any URI, so an unmatched one fails here before
                // the database is touched.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return selection;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabaseHolder db = getWritableDatabase(uri);
        if (db != null) {
            String whereClause = whereClauseForUri(uri, selection);
            if (!((Object) db instanceof SQLiteDatabase)) {
                rowsDeleted = db.delete("attachments", whereClause, selectionArgs);
            }
            else {
                rowsDeleted = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, "attachments", whereClause, selectionArgs);
            }
            // Notifies even when no row was deleted.
            notifyChange(uri);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabaseHolder db = getWritableDatabase(uri);
        if (db != null) {
            String whereClause = whereClauseForUri(uri, selection);
            if (!((Object) db instanceof SQLiteDatabase)) {
                rowsUpdated = db.update("attachments", values, whereClause, selectionArgs);
            }
            else {
                rowsUpdated = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, "attachments", values, whereClause, selectionArgs);
            }
            // Notifies even when no row matched.
            notifyChange(uri);
        }
        return rowsUpdated;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results = null;
        boolean notify = false;

        if(operations.size() > 0) {
            // The database is chosen from the first operation's URI only; operations for another
            // event find no database in their own calls and change nothing.
            SQLiteDatabaseHolder db = getWritableDatabase(operations.get(0).getUri());

            if(db != null) {
                // it's important to prevent notificationsAllowed from being true during transaction because that results in multiple excessive notifications
                notificationsAllowed = false;
                db.beginTransaction();
                try {
                    // The base class applies each operation by calling this provider's insert,
                    // update or delete while the transaction is open.
                    results = super.applyBatch(operations);
                    db.setTransactionSuccessful();
                    notify = true;
                } finally {
                    // If applyBatch threw, endTransaction runs without setTransactionSuccessful,
                    // so the batch rolls back, notify stays false and the exception propagates;
                    // the flag is restored either way.
                    db.endTransaction();
                    notificationsAllowed = true;

                    if (notify) {
                        notifyChange(operations.get(0).getUri());
                    }
                }
            }
        }
        // Null when the list is empty or the event database is not open.
        return results;
    }

    /**
     * Returns the writable database for a given URI. If a suitable database cannot be fetched, null is returned.
     *
     * @param uri URI used to determine which database to fetch. The first path segment is the event oid,
     *            which must match the current event database
     * @return a SQLiteDatabaseHolder object that is the writable database for the given URI.
     */
    SQLiteDatabaseHolder getWritableDatabase(Uri uri) {
        SQLiteDatabaseHolder response = null;

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() > 0) {
            String eventOid = pathSegments.get(0);
            // Only the event database currently open in StorageManager is served; any other event
            // oid is logged as a warning and yields null.
            if (eventOid.equals(StorageManager.getEventDatabaseOid())) {
                response = StorageManager.getInstance().getWritableDatabase();
            } else {
                CCLogger.warn(TAG, "getWritableDatabase", "unable to get database for event: " + eventOid + "\n current event database is for event: " + StorageManager.getEventDatabaseOid());
            }
        } else {
            CCLogger.error(TAG, "getWritableDatabase", "expected Uri with event in path segments");
        }
        return response;
    }
}
