package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Images found on the device (resources, unpacked event files, bundled assets). Decoded bitmaps are kept in
 * the screen's shared cache, when there is one, so lists and rotations do not decode them again.
 */
public class LocalLoadableProvider implements ILoadableProvider {

    private final Context context;
    private final BitmapsCacheRetainFragment cache;

    public LocalLoadableProvider(Context context, BitmapsCacheRetainFragment cache) {
        this.context = context;
        this.cache = cache;
    }

    @Override
    public boolean load(ILoadable loadable, ImageView view, Drawable placeholder) {
        // The loadable's toString is the cache key, so loadables that read different bitmaps must
        // give different strings.
        String key = loadable.toString();
        Bitmap cached = cache != null ? cache.get(key) : null;
        // A cached bitmap gets a new drawable each time, so views do not share one drawable's
        // state.
        Drawable drawable = cached != null ? new BitmapDrawable(context.getResources(), cached) : loadable.loadLocal(context);
        if (drawable == null) {
            return false;
        }
        // Only freshly decoded bitmaps are cached. Other drawables are shown but not kept.
        if (cached == null && cache != null && drawable instanceof BitmapDrawable) {
            cache.put(key, ((BitmapDrawable) drawable).getBitmap());
        }
        view.setImageDrawable(drawable);
        return true;
    }
}
