/*
 * Binds navigation list rows from JSON items and adds an optional badge view and icon tinting to
 * the base JSON binder. bindViewHolder makes a holder that also keeps the badge view, and loadView
 * fills that badge from badge_text after the base binding. loadThumbnail sets a tint on the item's
 * loadable before loading it. The tint comes from the ColorSetter given through setColorSetter, or
 * is white until one is set.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

/**
 * Custom delegate for how views inflate from json objects with launch and tab list items
 */
public class NavigationItemViewBinder extends JSONViewBinder {

    /**
     * Null until setColorSetter is called; loadThumbnail then tints with white instead.
     */
    private ColorSetter colorSetter;

    /**
     * Constructor with options.
     *
     * @param layoutId     the layout id resource to use
     * @param from the mapping of json object keys to use when binding the views
     * @param to   the resource ids of the view to bind to
     * @param binder which images to apply
     */
    NavigationItemViewBinder(int layoutId, String[] from, int[] to, ImageBinder binder) throws RuntimeException {
        super(layoutId, from, to, binder);
    }


    private static class NavigationItemViewHolder extends ViewHolder {
        TextView badgeView;
    }

    /**
     * Empty or null text hides the badge with GONE so it takes no space; any other text shows it.
     */
    private void setBadgeViewText(NavigationItemViewHolder holder, String text) {
        if(TextUtils.isEmpty(text)){
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(text);
        }
    }

    @Override
    public void loadView(ViewHolder holder, JSONObject item) {
        // A null holder or item binds nothing. The cast below assumes the holder came from
        // bindViewHolder.
        if(holder != null && item != null){
            super.loadView(holder, item);
            // The badge is optional: layouts without list_item_badge leave it null, and this step
            // is skipped.
            if(((NavigationItemViewHolder)holder).badgeView != null){
                // optString returns an empty string when badge_text is absent, which hides the
                // badge.
                final String badgeText = item.optString("badge_text");
                setBadgeViewText((NavigationItemViewHolder)holder, badgeText);
            }
        }
    }

    @Override
    protected ViewHolder bindViewHolder(View view) {
        // Hands the base a NavigationItemViewHolder so its shared fields are filled on the
        // subclass instance, then adds the badge view.
        ViewHolder h = super.bindViewHolder(view, new NavigationItemViewHolder());
        ((NavigationItemViewHolder)h).badgeView = (TextView) view.findViewById(R.id.list_item_badge);
        return h;
    }

    @Override
    protected void loadThumbnail(LoadableImageView v, JSONObject obj) {
        ILoadable loadable = getLoadable(obj);
        if (loadable != null) {
            // Only items without a launch_item key get the themed tint; the key's presence counts,
            // not its value.
            if (isMyItem(obj)) {
                if (colorSetter != null) {
                    loadable.setThemedTintColor(colorSetter.getIconLabelColor());
                } else {
                    loadable.setThemedTintColor(Color.WHITE);
                }
            }
        }

        // load is called only when a loadable exists. A missing loadable or a failed load makes
        // the image INVISIBLE, which keeps its space in the row.
        if (loadable == null || !v.load(loadable)) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMyItem(JSONObject item) {
        return !item.has("launch_item");
    }

    void setColorSetter(ColorSetter colorSetter) {
        this.colorSetter = colorSetter;
    }

}
