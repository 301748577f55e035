package com.pelnenix.bearing.client.eventguide.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Sets a map up for the app: the normal map type; a map that is not interactive (a preview) drops the
 * tap handler it had, so that only the one its owner sets next applies.
 */
public class GoogleMapInitializer {
    private final boolean interactive;

    public GoogleMapInitializer(boolean interactive) {
        this.interactive = interactive;
    }

    public void init(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (!interactive) {
            // Only a preview loses its handler. Call init before setting one, or a preview drops
            // it.
            map.setOnMapClickListener(null);
        }
    }
}
