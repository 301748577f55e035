package com.pelnenix.bearing.client.maps.view.overlay;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;

/**
 * Something on the map that stands for a location (a marker).
 */
public interface ILocationItem {
    /**
     * BaseLocation is built only within its own package, as wrap does.
     */
    LocationWrapperFactory.BaseLocation getLocation();
}
