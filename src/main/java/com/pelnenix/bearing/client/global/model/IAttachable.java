package com.pelnenix.bearing.client.global.model;

/**
 * Follows the attach and detach of the screen that shows it.
 */
public interface IAttachable {

    void onAttach();

    /**
     * Pairs with onAttach; called when the showing screen detaches.
     */
    void onDetach();
}
