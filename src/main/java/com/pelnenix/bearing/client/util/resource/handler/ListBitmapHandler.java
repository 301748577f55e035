package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * A bitmap handler for the recycled rows of a list: a fetch still running for the row's previous item is
 * dropped first, so it cannot land over the new item's image.
 */
public class ListBitmapHandler extends BitmapHandler {

    public ListBitmapHandler(ILoadable defaultLoadable) {
        super(defaultLoadable);
    }

    @Override
    public Drawable load(ILoadable loadable, ImageView view, ILoadable placeholder) {
        // Cancels any fetch still bound to this recycled view before the new load starts, so its
        // result cannot replace the new item's image.
        Glide.clear(view);
        return super.load(loadable, view, placeholder);
    }
}
