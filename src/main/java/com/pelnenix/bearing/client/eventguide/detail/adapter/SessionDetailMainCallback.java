package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Taps on a session detail's buttons: 0 note, 1 reminder, 2 schedule, 3 bookmark, 4 photo.
 */
public interface SessionDetailMainCallback {
    /**
     * buttonType is the index into BUTTONS of SessionMainSectionDataBinder. The add-photo button
     * of SessionPhotoDataBinder sends 4.
     */
    void bottomButtonClicked(int buttonType);
}
