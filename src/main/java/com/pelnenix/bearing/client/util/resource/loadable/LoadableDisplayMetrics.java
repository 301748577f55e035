package com.pelnenix.bearing.client.util.resource.loadable;

import android.util.DisplayMetrics;

/**
 * Sizes of the images that loadables are read at.
 */
public class LoadableDisplayMetrics {

    private static final int ICON_DP_PHONE = 48;
    private static final int ICON_DP_TABLET = 64;

    /** The edge in pixels of a launch icon: 48dp on phones, 64dp on tablets, at the bucket's density. */
    public static int iconDimension(boolean isTablet, int bucketDpi) {
        // Multiplies before dividing so no precision is lost: 48dp at 480dpi gives 48 * 480 / 160
        // = 144 px.
        return (isTablet ? ICON_DP_TABLET : ICON_DP_PHONE) * bucketDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
