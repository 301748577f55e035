/*
 * Wraps one drawable resource id as a loadable read only from the app's resources. It has no
 * address and no fallback, and reports itself as not tintable. Equality, hash and the string key
 * all come from the id alone, so two instances with the same id share one cache key, "res:"
 * followed by the id.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource of the app, such as a placeholder. It is never tinted.
 */
public class ResLoadable implements ILoadable {

    private final int drawableRes;
    private int tintColor;

    public ResLoadable(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public boolean isTintable() {
        return false;
    }

    @Override
    public int getThemedTintColor() {
        return tintColor;
    }

    @Override
    public void setThemedTintColor(int color) {
        this.tintColor = color;
    }

    @Override
    public Drawable loadLocal(Context context) {
        // The drawable is resolved against the context's theme, so any theme attributes it uses
        // take the current theme's values.
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public ILoadable getFallback() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResLoadable && ((ResLoadable) o).drawableRes == drawableRes;
    }

    @Override
    public int hashCode() {
        return drawableRes;
    }

    @Override
    public String toString() {
        return "res:" + drawableRes;
    }
}
