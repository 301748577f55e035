package com.pelnenix.bearing.client.maps.constants;

/**
 * Marks the map classes; it holds no constants that the app uses.
 */
public interface CCMapConstants {
}
