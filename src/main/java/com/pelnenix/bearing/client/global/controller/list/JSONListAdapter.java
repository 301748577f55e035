/*
 * Shows a Model's items as rows of one layout, filling text views from JSON keys through a
 * JSONViewBinder. getView inflates a row only when the recycled view has no ViewHolder tag. It
 * binds the holder once, then loads the item's values on every call. An optional bitmap handler is
 * set on the image view when the holder is bound, and an optional bookmark helper is bound to each
 * row by its oid. Cursor rows are turned into JSON objects first, so Cursor and JSON items take
 * the same path.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like SimpleAdapter for a model of JSON items: the value under from[i] is shown in the view
 * to[i] of the row layout; an ImageBinder gives the row's image. Cursor items are read as JSON
 * objects of their columns.
 */
public class JSONListAdapter extends ADataSourceAdapter {

    /**
     * Protected so that subclasses can inflate other layouts in newView.
     */
    protected LayoutInflater inflater;
    private final int viewFormat;
    private final JSONViewBinder binder;
    private ILoadableHandler bitmapHandler;
    private BookmarkHelper bookmarkHelper;

    public static class ViewHolder extends JSONViewBinder.ViewHolder {
    }

    public static class RoundedViewHolder extends ViewHolder {
    }

    public JSONListAdapter(Context context, Model<JSONArray> model, int viewFormat, String[] from, int[] to) throws RuntimeException {
        this(context, model, viewFormat, from, to, null);
    }

    /**
     * @throws RuntimeException when from and to differ in length
     */
    public JSONListAdapter(Context context, Model<JSONArray> model, int viewFormat, String[] from, int[] to, ImageBinder imageBinder) throws RuntimeException {
        inflater = LayoutInflater.from(context);
        this.viewFormat = viewFormat;
        // The anonymous binder routes thumbnail loading back through this adapter's loadThumbnail.
        // A subclass that overrides that method changes how every row's image loads.
        binder = new JSONViewBinder(viewFormat, from, to, imageBinder) {
            @Override
            protected void loadThumbnail(LoadableImageView view, JSONObject item) {
                JSONListAdapter.this.loadThumbnail(view, item);
            }
        };
        // setModel registers this adapter as a delegate of the model, so the model's loads refresh
        // the list.
        setModel(model);
    }

    /**
     * Given to each row's image view.
     */
    public void setBitmapHandler(ILoadableHandler bitmapHandler) {
        this.bitmapHandler = bitmapHandler;
    }

    /**
     * Binds each row's bookmark button to the row's oid.
     */
    public void setBookmarkHelper(BookmarkHelper bookmarkHelper) {
        this.bookmarkHelper = bookmarkHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view whose tag is not a ViewHolder is not reused, because loadView casts the
        // tag.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = newView(position, parent);
            convertView.setTag(bindViewHolder(convertView));
        }
        JSONObject item = toJSONObject(getItem(position));
        // A null item still goes through loadView, which clears the row's text fields to empty
        // text.
        loadView((ViewHolder) convertView.getTag(), item, position);
        if (bookmarkHelper != null && item != null) {
            bookmarkHelper.bindBookmarkButton(convertView, item.optString("oid"));
        }
        return convertView;
    }

    protected View newView(int position, ViewGroup parent) {
        return inflater.inflate(viewFormat, parent, false);
    }

    protected ViewHolder bindViewHolder(View view) {
        return bindViewHolder(view, new ViewHolder());
    }

    protected ViewHolder bindViewHolder(View view, ViewHolder holder) {
        binder.bindViewHolder(view, holder);
        // The handler is set only when a holder is bound. A handler set later reaches only rows
        // inflated after that.
        if (bitmapHandler != null && holder.getImageView() != null) {
            holder.getImageView().setBitmapHandler(bitmapHandler);
        }
        return holder;
    }

    public void loadView(ViewHolder holder, JSONObject item, int position) {
        binder.loadView(holder, item);
    }

    protected void loadThumbnail(LoadableImageView loadableImageView, JSONObject jsonObject) {
        loadableImageView.load(binder.getLoadable(jsonObject));
    }

    static JSONObject toJSONObject(Object item) {
        // Each column of the cursor's current row becomes a key; for example, columns oid and
        // title give an object with oid and title. A null column value makes put remove the key
        // instead of storing it, so the binder shows empty text for that column.
        if (item instanceof Cursor) {
            ContentValues values = new ContentValues();
            DatabaseQueryHelper.cursorRowToContentValues((Cursor) item, values);
            JSONObject json = new JSONObject();
            try {
                for (String key : values.keySet()) {
                    json.put(key, values.get(key));
                }
            } catch (JSONException e) {
                // Any JSONException drops the whole row to null rather than returning a partial
                // object.
                return null;
            }
            return json;
        }
        return item instanceof JSONObject ? (JSONObject) item : null;
    }
}
