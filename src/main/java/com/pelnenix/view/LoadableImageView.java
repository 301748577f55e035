package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * An image view that shows a loadable through a bitmap handler: an image on the device, or one fetched from
 * its address. Without a handler set it uses the screen's default one.
 */
public class LoadableImageView extends ImageView {

    private ILoadableHandler handler;
    private ILoadable loadable;

    public LoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBitmapHandler(ILoadableHandler handler) {
        this.handler = handler;
    }

    public ILoadable getLoadable() {
        return loadable;
    }

    public void setLoadable(ILoadable loadable) {
        load(loadable);
    }

    /**
     * Shows the loadable; null shows the handler's placeholder. False when there is no loadable or nothing
     * could be shown.
     */
    public boolean load(ILoadable loadable) {
        // Stored before loading, so refreshThemeValues(true) reloads the latest loadable even when
        // this load fails.
        this.loadable = loadable;
        if (handler == null) {
            // Created on the first load only; a handler set later with setBitmapHandler still
            // replaces it.
            handler = new BitmapHandlerFactory(getContext()).getBitmapHandler();
        }
        // The handler is called for null too, so the placeholder shows, yet null still returns
        // false.
        return handler.load(loadable, this, null) != null && loadable != null;
    }

    public void refreshThemeValues() {
        refreshThemeValues(false);
    }

    /** Shows the loadable again when its themed values (tint) were updated. */
    public void refreshThemeValues(boolean updated) {
        // False leaves the image as it is.
        if (updated) {
            load(loadable);
        }
    }
}
