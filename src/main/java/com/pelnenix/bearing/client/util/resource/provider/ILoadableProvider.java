package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * One way of getting a loadable's image into a view, used by the bitmap handlers in the order added.
 */
public interface ILoadableProvider {

    /**
     * Puts the image into the view, or starts fetching it with the placeholder showing meanwhile.
     * False when this provider cannot get the image.
     */
    boolean load(ILoadable loadable, ImageView view, Drawable placeholder);
}
