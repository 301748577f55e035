/*
 * An image view that remembers a launch icon key and turns it into a loadable image through
 * LaunchItem, using the name ic_ plus the key. setKey replaces the loadable only when the new one
 * is not equal to the current one, or when an equal tintable one has a different tint, so
 * rebinding the same key does not reload the image. refreshThemeValues keeps a tintable loadable's
 * tint in step with the event icon tint color and tells the parent class whether the tint changed.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.LoadableImageView;

/**
 * This view is used to keep track of the icon key that will be used
 * to display the proper image resource.
 */
public class LaunchIconImageView extends LoadableImageView {

    private static boolean DEBUG = DebugConstants.DEBUG_LAUNCH_ICONS;
    private static String TAG = LaunchIconImageView.class.getSimpleName();
    /**
     * Last key passed to setKey, kept even when null; a null key leaves the current loadable in
     * place.
     */
    private String key;

    public LaunchIconImageView(Context context) {
        this(context, null);
    }

    public LaunchIconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKey(String key) {
        if (DEBUG) {
            CCLogger.log(TAG, "setKey", "Setting key to " + key);
        }
        this.key = key;
        if (this.key != null) {
            ILoadable currentLoadable = getLoadable();
            // Built on every call, even for an unchanged key, so that it can be compared with the
            // current loadable.
            ILoadable newLoadable = LaunchItem.getLoadable(this.key, "ic_" + this.key, getResources());

            // Equality is decided by ILoadable.equals; when there is no current loadable, the new
            // one is always set.
            boolean keyIsSame = currentLoadable != null && currentLoadable.equals(newLoadable);
            // Checked only for equal, tintable loadables. For example, with the same key but a
            // different themed tint on the new loadable, it is set again to pick up the new color.
            boolean colorIsDifferent = keyIsSame && currentLoadable.isTintable() &&
                    (newLoadable.getThemedTintColor() != currentLoadable.getThemedTintColor());

            if (!keyIsSame || colorIsDifferent) {
                if (DEBUG && !keyIsSame) {
                    CCLogger.log(TAG, "refreshThemeValues", "Setting loadable - key = " + key + ", loadable = " + newLoadable);
                }
                setLoadable(newLoadable);
            }
        }
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public String toString() {
        String keyValue = "key=" + key;
        return super.toString() + "{" + keyValue + "}";
    }

    @Override
    public void refreshThemeValues() {
        //  re-tint the loadable when its tint differs from the themed event icon tint color
        boolean loadableUpdated = false;
        if (getLoadable() != null && getLoadable().isTintable()) {
            int origColor = getLoadable().getThemedTintColor();
            // The target color is read from resources on each call, so a theme change is picked up
            // here.
            int newColor = getResources().getColor(com.pelnenix.appvCT0xJrfV3.R.color.event_icons_tint);
            if (origColor != newColor) {
                getLoadable().setThemedTintColor(newColor);
                loadableUpdated = true;
            }
        }
        // Always called, passing true only when the tint was just changed, so the parent class can
        // act on that change.
        refreshThemeValues(loadableUpdated);
    }
}
