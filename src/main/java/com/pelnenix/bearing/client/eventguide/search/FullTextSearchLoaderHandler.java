/*
 * Builds a background loader that searches full_text_search with LIKE and sorts the hits, and
 * writes the query and table filter to a Parcel so the handler can be rebuilt with them. setQuery
 * and setFilter have to be called before the loader is created, because onCreateLoader fixes the
 * SQL and its arguments at that moment. The loader keeps the cursor it last delivered, hands it
 * back again when loading restarts, and closes a cursor once a newer one replaces it or the loader
 * is reset.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * Loads the full_text_search rows whose title or body holds the query, ordered by type: a Cursor of
 * _id, entity_table_name, entity_record_oid, title. A filter keeps one table's rows only.
 */
public class FullTextSearchLoaderHandler extends BaseLoaderHandler {

    private String query;
    private String filter;

    public FullTextSearchLoaderHandler(FTSCallback callback) {
        super(null, callback);
    }

    public FullTextSearchLoaderHandler(Context context, FTSCallback callback) {
        super(context, callback);
    }

    protected FullTextSearchLoaderHandler(Parcel in) {
        super(in);
        query = in.readString();
        filter = in.readString();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setFilter(String tableName) {
        filter = tableName;
    }

    /** The detail page of a result row. */
    public static String navigationUrlForCursor(Cursor cursor) {
        // Columns 1 and 2 are entity_table_name and entity_record_oid, by their order in the
        // SELECT built in onCreateLoader.
        return "nx://detail/?tableName=" + cursor.getString(1) + "&oid=" + cursor.getString(2);
    }

    @Override
    public int getLoaderID() {
        return 100;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // A null query becomes an empty one, so the pattern "%%" matches every row with a non-null
        // title or body; a query "map" gives "%map%".
        final String like = "%" + (query == null ? "" : query) + "%";
        // The filter adds a third placeholder; hits sort by table name first, then by title
        // without regard to case.
        final String sql = "SELECT pk AS _id, entity_table_name, entity_record_oid, title FROM full_text_search"
                + " WHERE (title LIKE ? OR body LIKE ?)" + (filter != null ? " AND entity_table_name = ?" : "")
                + " ORDER BY entity_table_name, title COLLATE NOCASE";
        // The arguments follow the placeholders in order: the pattern twice, then the filter only
        // when it is set.
        final String[] sqlArgs = filter != null ? new String[] {like, like, filter} : new String[] {like, like};
        return new AsyncTaskLoader<Object>(getContext()) {
            private Cursor cursor;

            @Override
            public Object loadInBackground() {
                Cursor result = StorageManager.getInstance().getWritableDatabase().getDatabase().rawQuery(sql, sqlArgs);
                // Reading the count makes the query run here, on the background thread, and not
                // when the list first reads the cursor.
                result.getCount();
                return result;
            }

            @Override
            public void deliverResult(Object data) {
                // The old cursor is closed only after the new one is delivered, and not when the
                // same cursor is delivered again from onStartLoading.
                Cursor old = cursor;
                cursor = (Cursor) data;
                super.deliverResult(data);
                if (old != null && old != data) {
                    old.close();
                }
            }

            @Override
            protected void onStartLoading() {
                // A restart reuses the cursor already loaded instead of querying again.
                if (cursor != null) {
                    deliverResult(cursor);
                } else {
                    forceLoad();
                }
            }

            @Override
            protected void onReset() {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the fields here has to match the order the Parcel constructor reads them
        // in.
        dest.writeString(query);
        dest.writeString(filter);
    }

    public static final Parcelable.Creator<FullTextSearchLoaderHandler> CREATOR = new Parcelable.Creator<FullTextSearchLoaderHandler>() {
        public FullTextSearchLoaderHandler createFromParcel(Parcel in) {
            return new FullTextSearchLoaderHandler(in);
        }

        public FullTextSearchLoaderHandler[] newArray(int size) {
            return new FullTextSearchLoaderHandler[size];
        }
    };
}
