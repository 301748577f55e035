/*
 * Serves read-only attendee rows joined with their contact rows, through a content URI keyed by
 * event oid. getUri builds the URI that clients query, and getProjection builds column lists that
 * use the table aliases set up in query. query turns optional limit and offset URI parameters into
 * a range and registers the URI for change notifications. The insert, update, delete and getType
 * methods return null or 0 without touching storage.
 */
package com.pelnenix.bearing.client.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.ArrayList;

public class AttendeeContentProvider extends ContentProvider {

    /**
     * Builds the per-event path segment; for example eventOID "e1" gives "attendee/e1/".
     */
    private static String getBasePath(String eventOID){
        return "attendee/" + eventOID + "/";
    }

    public static Uri getUri(String eventOID){
        return Uri.parse("content://com.pelnenix.appvCT0xJrfV3.attendee.provider/" + getBasePath(eventOID));
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteQueryBuilderHolder builder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
        // The aliases a and c must match the prefixes produced by getProjection. The left outer
        // join keeps attendees with no matching contact, whose c columns come back null.
        builder.setTables(String.format("%s a LEFT OUTER JOIN %s c ON a.contact_id = c.oid", "attendees", "contacts"));
        try{
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String range = null;
            // Both parameters are required: a URI with only limit (or only offset) gets no range
            // and returns every matching row.
            if( limit != null && offset != null){
                // Offset comes first; for example offset 20 and limit 10 give "20,10".
                range = offset + "," + limit;
            }
            c = builder.query(projection, selection, selectionArgs, null, null, sortOrder, range);
            if (c != null){
                ContentResolver resolver = getContentResolver();
                if(resolver != null){
                    // Observers are tied to this exact URI, including its query parameters.
                    c.setNotificationUri(resolver, uri);
                }
            }
        } catch(Exception e ){
            // Any failure is logged and turned into a null cursor rather than thrown to the
            // caller.
            e.printStackTrace();
            c = null;
        }
        return c;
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

    private ContentResolver getContentResolver(){
        // The context can be null before the provider is attached, so callers must handle a null
        // resolver.
        return getContext() == null ? null : getContext().getContentResolver();
    }

    /**
     * Prefixes each caller column with the attendee alias and appends three fixed columns. For
     * example {"oid","name"} gives a.oid, a.name, a.sort_index, c.is_linkedin_connection,
     * a.visible_on_attendee_list.
     */
    public static String[] getProjection(String[] columns){
        ArrayList<String> projections = new ArrayList<String>();
        for (String column : columns){
            projections.add("a." + column);
        }
        projections.add("a.sort_index");
        projections.add("c.is_linkedin_connection");
        projections.add("a.visible_on_attendee_list");
        return projections.toArray(new String[]{});
    }
}
