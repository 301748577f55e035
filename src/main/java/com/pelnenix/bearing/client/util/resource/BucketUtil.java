package com.pelnenix.bearing.client.util.resource;

import android.util.DisplayMetrics;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Locale;

/**
 * Screen density buckets, and the bucket flag that image addresses carry where the server keeps one
 * file per bucket.
 */
public class BucketUtil {

    /** Stands for the bucket name in an image address, e.g. "https://host/icons/{bucket}/map.png". */
    private static final String BUCKET_FLAG = "{bucket}";

    /**
     * Declared in ascending density; the first-match loop in valueOf(int) relies on this order.
     */
    public enum DisplayBucket {
        LDPI(DisplayMetrics.DENSITY_LOW), MDPI(DisplayMetrics.DENSITY_MEDIUM), HDPI(DisplayMetrics.DENSITY_HIGH),
        XHDPI(DisplayMetrics.DENSITY_XHIGH), XXHDPI(DisplayMetrics.DENSITY_XXHIGH), XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

        private final int dpi;

        DisplayBucket(int dpi) {
            this.dpi = dpi;
        }

        /** The bucket's density in dots per inch. */
        public int value() {
            return dpi;
        }

        /** The smallest bucket that covers the density; anything above the top bucket gets the top one. */
        public static DisplayBucket valueOf(int densityDpi) {
            // For example, 420 dpi is above XHDPI (320) and at most XXHDPI (480), so it gets
            // XXHDPI. 120 dpi or less gets LDPI.
            for (DisplayBucket bucket : values()) {
                if (densityDpi <= bucket.dpi) {
                    return bucket;
                }
            }
            return XXXHDPI;
        }
    }

    /** The address with its bucket flag replaced by this device's bucket name ("xhdpi"); null stays null. */
    public static String parseBucketFlag(String url) {
        if (url == null) {
            return null;
        }
        int densityDpi = ApplicationDelegate.getContext().getResources().getDisplayMetrics().densityDpi;
        // Locale.ENGLISH keeps the lowercase ASCII; under a Turkish locale, "XHDPI" would
        // otherwise lowercase with a dotless i.
        return url.replace(BUCKET_FLAG, DisplayBucket.valueOf(densityDpi).toString().toLowerCase(Locale.ENGLISH));
    }
}
