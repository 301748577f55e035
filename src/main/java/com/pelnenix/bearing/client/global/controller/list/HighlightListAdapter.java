/*
 * Adds one row view type to JSONListAdapter. Items whose "highlight" value converts to true get
 * their own layout and type. All other items fall through to the parent's layout and types.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import org.json.JSONObject;

/**
 * A JSONListAdapter that shows items whose "highlight" value is true (1, t, true...) in a second
 * layout.
 */
public class HighlightListAdapter extends JSONListAdapter {

    private final int highlightLayout;
    private final int highlightViewType;

    /**
     * The rows come from the model set later; the cursor argument is not read.
     */
    public HighlightListAdapter(Context context, Cursor cursor, int layout, int highlightLayout, String[] from, int[] to, ImageBinder imageBinder) {
        super(context, null, layout, from, to, imageBinder);
        this.highlightLayout = highlightLayout;
        // The new type is numbered just past the parent's types. For example, with the parent's
        // single type 0, highlighted rows get type 1 and getViewTypeCount returns 2.
        highlightViewType = super.getViewTypeCount();
    }

    private boolean isHighlighted(int position) {
        // A position whose item is neither a JSONObject nor a Cursor row gives null here and
        // counts as not highlighted.
        JSONObject item = toJSONObject(getItem(position));
        return item != null && DatabaseQueryHelper.convertStringToBoolean(item.optString("highlight"));
    }

    @Override
    public int getItemViewType(int position) {
        return isHighlighted(position) ? highlightViewType : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        // getView reuses a recycled view whenever its tag is a ViewHolder, not by its layout. The
        // list keeps highlighted and plain rows apart through the view types above.
        return isHighlighted(position) ? inflater.inflate(highlightLayout, parent, false) : super.newView(position, parent);
    }
}
