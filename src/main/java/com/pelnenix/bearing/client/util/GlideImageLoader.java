package com.pelnenix.bearing.client.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.util.resource.BucketUtil;

/**
 * Loads an image address into a view, with the plain placeholder while it comes and when it fails.
 */
public class GlideImageLoader {

    public static void loadImage(ImageView imageView, String url) {
        // The same drawable serves loading and failure, so a failed image looks like one still
        // loading.
        Glide.with(imageView.getContext())
                .load(BucketUtil.parseBucketFlag(url))
                .placeholder(com.pelnenix.appvCT0xJrfV3.R.drawable.image_placeholder)
                .error(com.pelnenix.appvCT0xJrfV3.R.drawable.image_placeholder)
                .into(imageView);
    }
}
