package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Told by a detail page's main section which of its bottom buttons was tapped: 0 note, 1 bookmark.
 */
public interface BasicDetailMainCallback {
    /**
     * button is 0 for the note button or 1 for the bookmark button; no other values are defined
     * here.
     */
    void bottomButtonClicked(int button);
}
