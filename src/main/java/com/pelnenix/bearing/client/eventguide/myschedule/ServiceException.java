package com.pelnenix.bearing.client.eventguide.myschedule;

/** A server call that failed; the message is the server's error or the network failure. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
