package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

/** A failed server call as the invitations list is told of it. */
public class ServiceException extends com.pelnenix.bearing.client.eventguide.myschedule.ServiceException {
    public ServiceException(String message) {
        super(message);
    }
}
