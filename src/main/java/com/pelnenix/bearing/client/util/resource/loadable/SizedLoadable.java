/*
 * Wraps another loadable so that a bitmap read locally is rescaled to a fixed width and height.
 * Tint and address pass straight through to the inner loadable, and a fallback given here replaces
 * the inner one's. The string key appends the size, so the same source at two sizes gets two keys
 * in a cache keyed by toString.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * Another loadable, read at a set size (pixels), with its own fallback. Tint and address are the inner
 * loadable's.
 */
public class SizedLoadable implements ILoadable {

    private final ILoadable inner;
    private final ILoadable fallback;
    private final int width;
    private final int height;

    public SizedLoadable(ILoadable inner, ILoadable fallback, int width, int height) {
        this.inner = inner;
        this.fallback = fallback;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isTintable() {
        return inner.isTintable();
    }

    @Override
    public int getThemedTintColor() {
        return inner.getThemedTintColor();
    }

    @Override
    public void setThemedTintColor(int color) {
        inner.setThemedTintColor(color);
    }

    @Override
    public Drawable loadLocal(Context context) {
        Drawable drawable = inner.loadLocal(context);
        // Only bitmap drawables are scaled. Other drawables, null, and a zero or negative width or
        // height pass through unchanged.
        if (drawable instanceof BitmapDrawable && width > 0 && height > 0) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        return drawable;
    }

    @Override
    public String getUrl() {
        return inner.getUrl();
    }

    @Override
    public ILoadable getFallback() {
        // A null fallback here defers to the inner loadable's own fallback.
        return fallback != null ? fallback : inner.getFallback();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SizedLoadable)) {
            return false;
        }
        SizedLoadable other = (SizedLoadable) o;
        // Equality covers the fallback as well as the inner loadable and the size.
        return inner.equals(other.inner) && Objects.equals(fallback, other.fallback)
                && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inner, fallback, width, height);
    }

    @Override
    public String toString() {
        return inner + "@" + width + "x" + height;
    }
}
