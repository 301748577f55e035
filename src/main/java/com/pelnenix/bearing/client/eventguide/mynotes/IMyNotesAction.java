package com.pelnenix.bearing.client.eventguide.mynotes;

/**
 * What the notes list asks of its screen: sign in (the signed-out empty state's button) and reload
 * after notes were deleted.
 */
public interface IMyNotesAction {
    void login();

    /**
     * Called once notes have been deleted, so the screen can reload the list.
     */
    void onNotesDeleted();
}
