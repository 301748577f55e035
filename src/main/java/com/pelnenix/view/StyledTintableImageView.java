package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.view.util.ImageSource;
import com.pelnenix.view.util.TintableGlideDrawableImageViewTarget;

import org.json.JSONObject;

/**
 * A row icon drawn in a themed colour: the theme's icon of the source's icon name when the theme has one,
 * else the image at the source's asset address.
 */
public class StyledTintableImageView extends ImageView {

    /**
     * The tint used when setTintColorRes is never called.
     */
    private int tintColorRes = com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base;
    private ImageSource imageSource;

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColorRes(int colorRes) {
        this.tintColorRes = colorRes;
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    /** Loads the source (null: the one set); the listener, when given, hears how the fetch went. */
    public void loadImage(ImageSource source, RequestListener<String, GlideDrawable> listener) {
        // The source passed here and the one from setImageSource cannot both be null, or
        // getIconName below throws NullPointerException.
        if (source == null) {
            source = imageSource;
        }
        JSONObject themed = source.getIconName() != null ? ResourceProxy.getThemedImageJsonForKey(source.getIconName()) : null;
        ThemedLoadable icon = themed != null ? new ThemedLoadable(themed) : null;
        Drawable local = icon != null ? icon.loadLocal(getContext()) : null;
        // A themed icon found locally is shown at once and the listener is not called. Glide.clear
        // first cancels any earlier request for this view, so that request cannot overwrite the
        // drawable later.
        if (local != null) {
            Glide.clear(this);
            setImageDrawable(local);
            setColorFilter(getResources().getColor(tintColorRes), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        // The themed icon's URL wins. The asset URL is used when there is no themed icon or the
        // icon has no URL.
        String url = icon != null && icon.getUrl() != null ? icon.getUrl() : source.getAssetUrl();
        Glide.with(getContext())
                .load(BucketUtil.parseBucketFlag(url))
                .listener(listener)
                .into(new TintableGlideDrawableImageViewTarget(this, true, tintColorRes));
    }
}
