package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Shows loadables in image views.
 */
public interface ILoadableHandler {

    /**
     * Shows the loadable in the view, or the placeholder (null: the handler's default) when it cannot be had
     * or while it is fetched. Returns what the view shows now, null when nothing.
     */
    Drawable load(ILoadable loadable, ImageView view, ILoadable placeholder);
}
