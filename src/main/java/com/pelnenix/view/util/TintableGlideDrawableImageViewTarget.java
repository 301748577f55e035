package com.pelnenix.view.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pelnenix.view.PendingImageLayout;

/**
 * A Glide target that draws the image in a colour resource (themed in an event) when asked to, and shows a
 * plain block of that colour when the image cannot be had. Either way a PendingImageLayout around the view
 * is told that its image is ready.
 */
public class TintableGlideDrawableImageViewTarget extends GlideDrawableImageViewTarget {

    private final boolean tintImage;
    private final int colorRes;

    public TintableGlideDrawableImageViewTarget(ImageView view, boolean tintImage, int colorRes) {
        super(view);
        this.tintImage = tintImage;
        this.colorRes = colorRes;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        // The filter is set or cleared on every load, so a view reused from an earlier image never
        // keeps that image's filter.
        if (tintImage) {
            getView().setColorFilter(StyleManager.color(getView(), colorRes), PorterDuff.Mode.SRC_ATOP);
        } else {
            getView().clearColorFilter();
        }
        // The filter is applied before the image is shown, so the image is never drawn untinted.
        super.onResourceReady(resource, animation);
        // Runs after both the image and the filter are in the view.
        notifyPendingLayout();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // When the request has no error drawable, a block of the colour fills the view so it is
        // not left empty.
        super.onLoadFailed(e, errorDrawable != null ? errorDrawable : new ColorDrawable(StyleManager.color(getView(), colorRes)));
        notifyPendingLayout();
    }

    private void notifyPendingLayout() {
        // Only the direct parent is checked. A PendingImageLayout higher up is not told.
        if (getView().getParent() instanceof PendingImageLayout) {
            ((PendingImageLayout) getView().getParent()).onResourceReady();
        }
    }
}
