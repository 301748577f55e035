package com.pelnenix.bearing.client.view;

/**
 * Sets up the empty view of a list that needs a signed-in user.
 */
public interface EmptyListListener {

    /**
     * Sets up the empty view shown to a signed-in user.
     */
    void setupAuthenticatedEmptyList();

    void setupNotAuthenticatedEmptyList();
}
