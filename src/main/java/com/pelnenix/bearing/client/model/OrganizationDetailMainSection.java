/*
 * Immutable holder for what the organization detail header needs. It is filled once through the
 * constructor, read through getters and does no lookups of its own. The note and bookmark flags
 * are snapshots taken at construction, so a changed note or bookmark needs a new instance to show.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * What the main row of an organization's detail page shows: image, booth location, name, note and
 * bookmark state.
 */
public class OrganizationDetailMainSection {
    private final String imageUrl;
    private final String locationName;
    private final String locationOid;
    private final String name;
    private final boolean hasNote;
    private final boolean bookmarked;
    /**
     * Passed through unchanged from the constructor; this class never calls it.
     */
    private final BasicDetailMainCallback callback;

    public OrganizationDetailMainSection(String imageUrl, String locationName, String locationOid, String name,
                                         boolean hasNote, boolean bookmarked, BasicDetailMainCallback callback) {
        this.imageUrl = imageUrl;
        this.locationName = locationName;
        this.locationOid = locationOid;
        this.name = name;
        this.hasNote = hasNote;
        this.bookmarked = bookmarked;
        this.callback = callback;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Kept beside the name so that the booth can be identified as well as shown.
     */
    public String getLocationOid() {
        return locationOid;
    }

    public String getName() {
        return name;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public BasicDetailMainCallback getDetailMainCallback() {
        return callback;
    }
}
