/*
 * Base for one side-menu section: subclasses give the title and header view, and build rows with
 * Builder in loadWithMore. asyncLoadWithMore runs loadWithMore on the thread pool, then on the
 * main thread swaps in the built rows and runs the onLoaded callback. getItems therefore returns
 * an empty array until the first load ends, and the previous rows until a later load ends.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of the side menu: a header and the rows (JSON items) that loadWithMore() builds off
 * the main thread.
 */
abstract class NavigationItemsModel {

    private static final String TAG = NavigationItemsModel.class.getSimpleName();

    private final Resources resources;
    /**
     * Starts empty and is only replaced whole in onPostExecute on the main thread, so readers
     * there never see a half-built array.
     */
    private JSONArray items = new JSONArray();
    /**
     * Must be set before asyncLoadWithMore to be heard; it runs on the main thread after every
     * load, even when loadWithMore returned null.
     */
    private Runnable onLoaded;

    /** The event is the one whose side menu this is; the sections load from its open database. */
    NavigationItemsModel(Resources res, Event owningEvent) {
        this.resources = res;
    }

    Resources getResources() {
        return resources;
    }

    JSONArray getItems() {
        return items;
    }

    void setOnLoaded(Runnable onLoaded) {
        this.onLoaded = onLoaded;
    }

    public abstract String getSectionTitle();

    public abstract int getHeaderViewLayoutRes();

    public abstract View bindHeaderView(LayoutInflater inflater, View convertView, ViewGroup parent, ColorSetter colorSetter, boolean isExpanded);

    protected abstract Builder loadWithMore();

    void asyncLoadWithMore() {
        // THREAD_POOL_EXECUTOR lets sections load side by side instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, Builder>() {
            @Override
            protected Builder doInBackground(Void... params) {
                return loadWithMore();
            }

            @Override
            protected void onPostExecute(Builder builder) {
                // A null builder keeps the previous rows instead of clearing them.
                if (builder != null) {
                    items = builder.items;
                }
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Collects the rows of a section. Rows carry "title", "url", the icon ("res_id" for a drawable,
     * or "image_name" for a launch icon) and "launch_item" for the event's launch items.
     */
    static class Builder {
        /**
         * Rows in the order they were built; newItem appends each row here when it is created, so
         * callers may add keys to the returned object afterwards.
         */
        private final JSONArray items = new JSONArray();

        JSONObject buildListItem(String title, int drawableRes, String url, boolean launchItem) {
            JSONObject item = newItem(title, url, launchItem);
            try {
                item.put("res_id", drawableRes);
            } catch (JSONException e) {
                CCLogger.error(TAG, "buildListItem", e.getMessage());
            }
            return item;
        }

        JSONObject buildListItem(String title, String imageName, String url, boolean launchItem) {
            JSONObject item = newItem(title, url, launchItem);
            try {
                item.put("image_name", imageName);
            } catch (JSONException e) {
                CCLogger.error(TAG, "buildListItem", e.getMessage());
            }
            return item;
        }

        /**
         * Shared by both buildListItem overloads. "launch_item" is written only when true, so
         * readers must treat a missing key as false; after a JSONException the partial row is
         * logged and still added.
         */
        private JSONObject newItem(String title, String url, boolean launchItem) {
            JSONObject item = new JSONObject();
            try {
                item.put("title", title);
                item.put("url", url);
                if (launchItem) {
                    item.put("launch_item", true);
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "buildListItem", e.getMessage());
            }
            items.put(item);
            return item;
        }
    }
}
