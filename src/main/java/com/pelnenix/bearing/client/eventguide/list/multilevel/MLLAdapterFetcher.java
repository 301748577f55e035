/*
 * Builds and holds the adapter for one level of a multilevel list, and switches that level between
 * a list-query loader handler and a full-text search handler. The constructor looks up the list
 * template from the "listName" and "listLevel" extras, creates an MLLLoaderHandler, and takes the
 * table name from that handler's model. Loader results come back through onLoaderResult and
 * onLoaderReset and are pushed into the adapter that generateAdapter last built, when adapter type
 * and result type match. Whichever handler is active decides isSearching, the adapter kind, and
 * the loader ID used by restartLoader and onRestore. The object travels in a Parcel with its
 * template, handler, table name and extras.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseModelLoader;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchLoaderHandler;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.util.db.QueryJSONArray;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import org.json.JSONObject;

/**
 * MLLAdapterFetcher
 * Fetch the adapter for the multilevel list.
 */
public class MLLAdapterFetcher implements Parcelable, FTSCallback {
    private static final String TAG = MLLAdapterFetcher.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_PAGING;

    /**
     * The active loader handler, either an MLLLoaderHandler or a FullTextSearchLoaderHandler;
     * toggleCallback replaces it, and its runtime type is what isSearching checks.
     */
    private BaseLoaderHandler callback;
    /**
     * The adapter most recently returned by generateAdapter; loader results are delivered into it,
     * and they are dropped while it is still null.
     */
    private ListAdapter adapter;

    private final ListTemplate template;
    private final String tableName;
    private final Bundle intentExtras;
    /**
     * Set by onSearch in search mode and cleared after the next cursor result; zero means no
     * search timing is pending.
     */
    private long ftsStartTime;

    /**
     * A null template is only logged: the handler then builds no model, so tableName and the title
     * stay null.
     */
    public MLLAdapterFetcher(Bundle intentExtras, Context context) {
        String listName = intentExtras.getString("listName");
        String listLevel = intentExtras.getString("listLevel");
        template = ListTemplate.findByListName(listName, listLevel);
        this.intentExtras = intentExtras;

        if (template == null) {
            CCLogger.warn(TAG, "setupDataSource: no list template found for name=" + listName);
        }

        initCallback(context, false);

        tableName = ((MLLLoaderHandler) callback).getTableName();
    }

    /**
     * A null context returns without building a handler. Passing reset true makes the new handler
     * build a fresh model from the template.
     */
    public void initCallback(Context context, boolean reset) {
        if(context == null) {
            return;
        }

        callback = new MLLLoaderHandler(context, this, intentExtras, template, reset);
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The restored handler is pointed
     * back at this instance so loader results reach it; adapter is not parcelled and stays null
     * until generateAdapter runs.
     */
    public MLLAdapterFetcher(final Parcel in) {
        template = in.readParcelable(MLLAdapterFetcher.class.getClassLoader());

        callback = in.readParcelable(MLLAdapterFetcher.class.getClassLoader());

        tableName = in.readString();

        intentExtras = in.readBundle();

        if (callback != null) {
            callback.setCallback(this);
        }
    }

    public String getTitle() {
        return callback != null && callback instanceof MLLLoaderHandler ? ((MLLLoaderHandler) callback).getListTitle() : null;
    }

    public ListTemplate getListTemplate() {
        return template;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isSearching() {
        return callback instanceof FullTextSearchLoaderHandler;
    }

    @Override
    public void onLoaderResult(Object result, int loaderID) {
        if (adapter instanceof SimpleCursorAdapter && result instanceof Cursor) {
            ((SimpleCursorAdapter) adapter).swapCursor((Cursor) result);
            // Logs the time from onSearch to the first cursor result once, then resets the start
            // time so later results are not timed.
            if (ftsStartTime != 0) {
                long ftsDuration = System.currentTimeMillis() - ftsStartTime;
                CCLogger.verbose(TAG, "onLoaderResult", "full text search duration = " + ftsDuration);
                ftsStartTime = 0;
            }
        } else if (adapter instanceof ADataSourceAdapter && result instanceof CursorModel) {
            ((ADataSourceAdapter) adapter).setModel((CursorModel) result);
        } else if (adapter instanceof SectionedListDataSourceAdapter && result instanceof ISectionedModel) {
            ((SectionedListDataSourceAdapter) adapter).setSectionedModel((ISectionedModel) result);
        }
    }

    @Override
    public void onLoaderReset() {
        if (adapter instanceof ADataSourceAdapter) {
            ((ADataSourceAdapter) adapter).setModel(null);
        } else if (adapter instanceof SectionedListDataSourceAdapter) {
            ((SectionedListDataSourceAdapter) adapter).setSectionedModel(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor depends on this write order: template, handler, table name,
        // extras.
        parcel.writeParcelable(template, flags);
        parcel.writeParcelable(callback, flags);
        parcel.writeString(tableName);
        parcel.writeBundle(intentExtras);
    }

    public static final Parcelable.Creator<MLLAdapterFetcher> CREATOR = new Parcelable.Creator<MLLAdapterFetcher>() {
        @Override
        public MLLAdapterFetcher createFromParcel(Parcel parcel) {
            return new MLLAdapterFetcher(parcel);
        }

        @Override
        public MLLAdapterFetcher[] newArray(int i) {
            return new MLLAdapterFetcher[i];
        }

    };

    /**
     * In search mode, stores the query on the search handler and starts the timer. The loader is
     * restarted in either mode, so in list mode this reloads the list.
     */
    public void onSearch(String search, FragmentActivity activity) {
        if (isSearching()) {
            ftsStartTime = System.currentTimeMillis();
            final FullTextSearchLoaderHandler ftsSearch = (FullTextSearchLoaderHandler) callback;
            ftsSearch.setQuery(search);
        }

        restartLoader(activity);
    }

    /**
     * Determines if the base table name from this adapter exists in the full text search table.
     *
     * @return if search option should be enabled
     */
    public boolean searchEnabled() {
        // Loads the distinct entity_table_name values from full_text_search and returns true at
        // the first one equal to this table's base table name; a null tableName gives false
        // without querying.
        boolean enabled = false;
        if (tableName != null) {
            final String baseTable = EntityMetadata.baseTableNameFor(tableName);
            final QueryJSONArray array = StorageManager.getInstance().getDatabaseQueryHelper()
                .jsonResultsForQuery("SELECT distinct(entity_table_name) as table_name FROM full_text_search");
            try {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject row = array.optJSONObject(i);
                    if (row != null && row.optString("table_name").equals(baseTable)) {
                        enabled = true;
                        break;
                    }
                }
            } finally {
                // Runs even if reading a row throws, so the query result is always closed.
                array.close();
            }
        }

        return enabled;
    }

    /**
     * Flips the handler. Leaving search builds a new MLLLoaderHandler, which makes a new model
     * from the template; entering search builds a search handler filtered to the base table of
     * tableName.
     */
    protected void toggleCallback(FragmentActivity activity) {
        if (isSearching()) {
            callback = new MLLLoaderHandler(activity, this, intentExtras, template);
        } else {
            FullTextSearchLoaderHandler ftsSearch = new FullTextSearchLoaderHandler(activity, this);
            String baseTable = EntityMetadata.baseTableNameFor(tableName);
            ftsSearch.setFilter(baseTable);
            callback = ftsSearch;
        }
    }

    /**
     * Does nothing outside search mode. Otherwise it switches back to the list handler and
     * restarts its loader.
     */
    public void clearSearch(FragmentActivity activity) {
        if (isSearching()) {
            toggleCallback(activity);
            restartLoader(activity);
        }
    }

    public String getSearchHint() {
        String pluralName = EntityMetadata.pluralDisplayNameForTableName(tableName);
        return ApplicationDelegate.getContext().getString(R.string.universal_search_by_model_place_holder_text, pluralName);
    }

    /**
     * Only swaps in the search handler; it does not restart a loader or build an adapter.
     */
    public void startSearch(FragmentActivity activity) {
        if (!isSearching()) {
            toggleCallback(activity);
        }
    }

    /**
     * Gives the handler the new activity, then looks up any loader already registered under the
     * handler's ID.
     */
    public void onRestore(FragmentActivity activity, Bundle savedState) {
        if (DEBUG) CCLogger.log(TAG, "onRestore: loaderId=" + callback.getLoaderID());

        callback.setContext(activity);

        final LoaderManager mgr = activity.getSupportLoaderManager();

        // When the existing loader is a BaseModelLoader, the handler decides whether it can adopt
        // that loader's model.
        Loader<?> loader = mgr.getLoader(callback.getLoaderID());
        boolean callbackRestored = false;
        if (loader instanceof BaseModelLoader) {
            BaseModelLoader modelLoader = (BaseModelLoader) loader;
            callbackRestored = callback.restoreLoader(modelLoader);
        }

        // reuse the existing loader if its model was restored, otherwise restart it
        if (callbackRestored) {
            mgr.initLoader(callback.getLoaderID(), null, callback);
        } else {
            mgr.restartLoader(callback.getLoaderID(), null, callback);
        }

    }

    public ListAdapter generateAdapter(FragmentActivity context) {
        return generateAdapter(context, false);
    }

    /**
     * In search mode builds a single-line SimpleCursorAdapter with no cursor, filled later by
     * swapCursor; otherwise asks the list handler, which returns its cached adapter unless reset
     * is true.
     */
    public ListAdapter generateAdapter(FragmentActivity context, boolean reset) {
        if (isSearching()) {
            adapter = new SimpleCursorAdapter(context, com.pelnenix.appvCT0xJrfV3.R.layout.list_item_simple, null,
                new String[]{"title"},
                new int[]{com.pelnenix.appvCT0xJrfV3.R.id.list_item_title}, 0);
        } else {
            adapter = ((MLLLoaderHandler) callback).getAdapter(context, reset);
        }

        return adapter;
    }

    /**
     * Uses the current handler's loader ID, so after a toggle the new handler's loader is the one
     * restarted.
     */
    public void restartLoader(FragmentActivity activity) {
        activity.getSupportLoaderManager().restartLoader(callback.getLoaderID(), null, callback);
    }
}
