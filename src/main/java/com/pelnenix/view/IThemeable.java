package com.pelnenix.view;

import android.graphics.drawable.Drawable;

/**
 * A view whose look follows the theme and that can be told to pick up changed theme values.
 */
public interface IThemeable {

    /**
     * Re-reads the theme's colours, after the theme values have changed.
     */
    void refreshThemeValues();

    void setThemedImage(Drawable image);

    Drawable getThemedImage();
}
