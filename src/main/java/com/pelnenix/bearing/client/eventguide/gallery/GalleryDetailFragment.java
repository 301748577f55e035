/*
 * Shows one gallery photo full screen: getDetailImages supplies the list, and the "position"
 * argument picks the entry.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.view.LoadableImageView;

/**
 * One photo of the gallery full screen (argument "position" into the gallery's images).
 */
public class GalleryDetailFragment extends BaseGalleryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoadableImageView image = (LoadableImageView) inflater.inflate(R.layout.view_gallery_detail, container, false);
        // The position must fall inside the image list, or get throws.
        image.setLoadable(getDetailImages().get(getArguments().getInt("position")).getLoadable(false));
        return image;
    }
}
