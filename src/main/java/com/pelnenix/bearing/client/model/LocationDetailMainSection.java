package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * What the main row of a location's detail page shows: name, map point and link, note and bookmark state.
 */
public class LocationDetailMainSection {
    /**
     * All values are fixed at construction. A change of note or bookmark state needs a new
     * section.
     */
    private final String name;
    private final String url;
    private final Double latitude;
    private final Double longitude;
    private final boolean hasNote;
    private final boolean bookmarked;
    private final BasicDetailMainCallback callback;

    public LocationDetailMainSection(String name, String url, Double latitude, Double longitude, boolean hasNote,
                                     boolean bookmarked, BasicDetailMainCallback callback) {
        this.name = name;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasNote = hasNote;
        this.bookmarked = bookmarked;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    /** The nx:// URL a tap on the map opens. */
    public String getUrl() {
        return url;
    }

    /**
     * Both coordinates are boxed and may be null when the location has none. Unboxing them into a
     * double would then throw.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * This is the row's callback, handed in by the creator and returned unchanged.
     */
    public BasicDetailMainCallback getDetailMainCallback() {
        return callback;
    }
}
