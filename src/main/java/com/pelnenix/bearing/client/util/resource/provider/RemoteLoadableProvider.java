package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Images fetched from their address with Glide. The placeholder shows while fetching and stays when the
 * fetch fails.
 */
public class RemoteLoadableProvider implements ILoadableProvider {

    private final Context context;

    public RemoteLoadableProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean load(ILoadable loadable, ImageView view, Drawable placeholder) {
        String url = loadable.getUrl();
        if (url == null) {
            return false;
        }
        // A transparent drawable stands in when no placeholder is given, so the view's earlier
        // image is cleared while fetching.
        Drawable waiting = placeholder != null ? placeholder : new ColorDrawable(Color.TRANSPARENT);
        // Shown at once: Glide holds a request back until the screen's lifecycle has started.
        view.setImageDrawable(waiting);
        // A failed fetch keeps the placeholder showing. True is still returned, so no later
        // provider is tried.
        Glide.with(context)
                .load(BucketUtil.parseBucketFlag(url))
                .placeholder(waiting)
                .error(waiting)
                .into(view);
        return true;
    }
}
