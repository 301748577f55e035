package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Says which image a list item shows, and in which view of its row.
 */
public abstract class ImageBinder {

    /**
     * The row view to receive the image; JSONViewBinder uses it only when that view is a
     * LoadableImageView.
     */
    private final int imageViewId;

    public ImageBinder(int imageViewId) {
        this.imageViewId = imageViewId;
    }

    public int getImageViewId() {
        return imageViewId;
    }

    /**
     * The item's image, or null when it has none.
     */
    public abstract ILoadable getLoadable(Object item);
}
