/*
 * Immutable holder for the person detail header. Every value is fixed by the constructor and only
 * read back, and no lookups happen here. hasNote and bookmarked are snapshots, so a later change
 * needs a new instance to show.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * What the main row of a person's detail page shows: photo, name, job title, organization, note and
 * bookmark state.
 */
public class PersonDetailMainSection {
    private final String imageUrl;
    private final String name;
    /**
     * Kept exactly as the caller gives it, null or empty included; nothing here checks it.
     */
    private final String jobTitle;
    private final String organization;
    private final boolean hasNote;
    private final boolean bookmarked;
    /**
     * Passed through unchanged; this class never invokes it.
     */
    private final BasicDetailMainCallback callback;

    public PersonDetailMainSection(String imageUrl, String name, String jobTitle, String organization, boolean hasNote,
                                   boolean bookmarked, BasicDetailMainCallback callback) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.jobTitle = jobTitle;
        this.organization = organization;
        this.hasNote = hasNote;
        this.bookmarked = bookmarked;
        this.callback = callback;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getOrganization() {
        return organization;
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
