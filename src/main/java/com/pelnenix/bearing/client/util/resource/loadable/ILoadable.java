package com.pelnenix.bearing.client.util.resource.loadable;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An image to show: found on the device, fetched from an address, or both, with an optional fallback and a
 * themed tint. Loadables are shown by an ILoadableHandler.
 */
public interface ILoadable {

    /** True when the image is a one-colour icon that takes the themed tint. */
    boolean isTintable();

    /** The tint set for the image; 0 means none. */
    int getThemedTintColor();

    /**
     * Sets the tint that getThemedTintColor returns; 0 clears it. Wrapping loadables pass it on to
     * the loadable they wrap.
     */
    void setThemedTintColor(int color);

    /** The image read from the device now, or null when it is not there. */
    Drawable loadLocal(Context context);

    /** The address to fetch the image from, or null. */
    String getUrl();

    /** What to show when this image cannot be had, or null. */
    ILoadable getFallback();
}
