package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.bearing.client.util.resource.provider.RemoteLoadableProvider;

/**
 * Makes the bitmap handlers of a screen: images on the device first (through the screen's shared bitmap
 * cache when it has one), then fetched ones. Set the default before asking for a handler.
 */
public class BitmapHandlerFactory {

    private final Context context;
    /**
     * Read only when a handler is first made. Setting it later leaves existing handlers as they
     * are.
     */
    private ILoadable defaultLoadable;
    private BitmapHandler bitmapHandler;
    private ListBitmapHandler listBitmapHandler;

    public BitmapHandlerFactory(Context context) {
        this.context = context;
    }

    /** The drawable shown while an image is fetched and when it cannot be had. */
    public void setDefaultLoadable(int drawableRes) {
        this.defaultLoadable = new ResLoadable(drawableRes);
    }

    public BitmapHandler getBitmapHandler() {
        // One handler of each kind per factory, made on first request.
        if (bitmapHandler == null) {
            bitmapHandler = addProviders(new BitmapHandler(defaultLoadable));
        }
        return bitmapHandler;
    }

    public ListBitmapHandler getListBitmapHandler() {
        if (listBitmapHandler == null) {
            listBitmapHandler = addProviders(new ListBitmapHandler(defaultLoadable));
        }
        return listBitmapHandler;
    }

    private <T extends BitmapHandler> T addProviders(T handler) {
        // The shared bitmap cache is used only when the context offers one; otherwise the local
        // provider gets null.
        BitmapsCacheRetainFragment cache = context instanceof SharedBitmapsCacheInterface
                ? ((SharedBitmapsCacheInterface) context).getSharedBitmapsCache() : null;
        // Local first, so images already on the device win over any fetch.
        handler.addProvider(new LocalLoadableProvider(context, cache));
        handler.addProvider(new RemoteLoadableProvider(context));
        return handler;
    }
}
