package com.pelnenix.bearing.client.util.cache;

/**
 * A screen that keeps decoded bitmaps for its views to share.
 */
public interface SharedBitmapsCacheInterface {

    /** The screen's cache, or null when it has none (e.g. while finishing). */
    BitmapsCacheRetainFragment getSharedBitmapsCache();
}
