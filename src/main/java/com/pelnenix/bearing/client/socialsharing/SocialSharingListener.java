package com.pelnenix.bearing.client.socialsharing;

/**
 * Told how a share from a detail page went. A listener that does not share notes need not handle
 * the note calls.
 */
public interface SocialSharingListener {
    default void onNoteShared() {
    }

    default void onNoteDeleted() {
    }

    /**
     * No default here, so every listener must handle the start and end of a photo share.
     */
    void onPhotoShareStarted();

    void onPhotoShareFinished();
}
