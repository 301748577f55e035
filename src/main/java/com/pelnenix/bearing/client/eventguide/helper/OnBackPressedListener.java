package com.pelnenix.bearing.client.eventguide.helper;

/**
 * Gets the first chance at a back press; returns true when it consumed it.
 */
public interface OnBackPressedListener {
    /**
     * Returning false leaves the back press unconsumed.
     */
    boolean onBackPressed();
}
