package com.pelnenix.bearing.client.navigation.access;

/**
 * No screen of the app opens this URL.
 */
public class NullIntentException extends Exception {

    public NullIntentException(String url) {
        // A null URL gives the message "No intent for null".
        super("No intent for " + url);
    }
}
