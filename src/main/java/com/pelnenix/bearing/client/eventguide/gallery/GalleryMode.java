package com.pelnenix.bearing.client.eventguide.gallery;

/**
 * How the gallery opens: one photo full screen (DETAIL) or the thumbnails of an entity (GRID).
 */
public enum GalleryMode {
    DETAIL,
    GRID;

    /** Null for a missing or unknown name. */
    public static GalleryMode fromString(String mode) {
        // Matching ignores case, so "detail" gives DETAIL. A null name matches nothing.
        for (GalleryMode value : values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                return value;
            }
        }
        return null;
    }
}
