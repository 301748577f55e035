package com.pelnenix.bearing.client.account;

/** Told when logging out has ended the session. */
public interface CleanupLogoutTaskDelegate {
    /**
     * Runs once logout cleanup has ended the session.
     */
    void cleanupFinished();
}
