package com.pelnenix.bearing.client.eventguide.controller;

/**
 * A screen whose orientation follows ScreenLocker.
 */
public interface IScreenLockable {
    /**
     * Reapplies this screen's orientation rule.
     */
    void updateLockState();
}
