package com.pelnenix.bearing.client.maps.model;

/**
 * Which markers the map shows: NONE only the persistent ones, ALL every location, BOOKMARKS and
 * REMINDERS the locations of the user's bookmarked or reminded sessions and exhibitors.
 */
public enum MapFilterMode {
    NONE,
    /**
     * In MapMarkerDataSource, ALL adds no condition and NONE matches no row.
     */
    ALL,
    BOOKMARKS,
    REMINDERS
}
