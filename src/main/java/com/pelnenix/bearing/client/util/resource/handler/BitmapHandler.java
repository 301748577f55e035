package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.provider.ILoadableProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a loadable through its providers, in the order added: the first that can get the image wins. When
 * none can, the loadable's fallbacks are tried the same way, then the placeholder shows. A tintable
 * loadable with a themed tint is drawn in that colour.
 */
public class BitmapHandler implements ILoadableHandler {

    private final ILoadable defaultLoadable;
    private final List<ILoadableProvider> providers = new ArrayList<>();

    public BitmapHandler(ILoadable defaultLoadable) {
        this.defaultLoadable = defaultLoadable;
    }

    public void addProvider(ILoadableProvider provider) {
        providers.add(provider);
    }

    @Override
    public Drawable load(ILoadable loadable, ImageView view, ILoadable placeholder) {
        // The per-call placeholder wins over the default. If both are null, nothing shows while
        // waiting.
        ILoadable waitingLoadable = placeholder != null ? placeholder : defaultLoadable;
        // Loaded once locally and handed to every provider as the image to show while waiting.
        Drawable waiting = waitingLoadable != null ? waitingLoadable.loadLocal(view.getContext()) : null;

        boolean shown = false;
        // Each level of the fallback chain tries every provider in order. The walk stops at the
        // first provider that takes the image.
        for (ILoadable current = loadable; current != null && !shown; current = current.getFallback()) {
            for (ILoadableProvider provider : providers) {
                if (provider.load(current, view, waiting)) {
                    shown = true;
                    break;
                }
            }
        }
        if (!shown) {
            view.setImageDrawable(waiting);
        }
        // shown is checked first, so a null loadable never reaches isTintable(). The tint follows
        // the requested loadable even when a fallback was shown. A themed tint of 0 means no tint.
        if (shown && loadable.isTintable() && loadable.getThemedTintColor() != 0) {
            view.setColorFilter(loadable.getThemedTintColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Cleared in every other case, so a reused view keeps no earlier tint.
            view.clearColorFilter();
        }
        // The drawable the view holds now: a provider's, or the waiting one.
        return view.getDrawable();
    }
}
