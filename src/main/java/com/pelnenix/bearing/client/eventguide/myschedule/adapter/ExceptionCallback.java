package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

/** The outcome of a server call for the invitations list; errors arrive as this package's ServiceException. */
public interface ExceptionCallback<T> extends com.pelnenix.bearing.client.eventguide.myschedule.ExceptionCallback<T> {
    void onError(ServiceException exception);

    @Override
    default void onError(com.pelnenix.bearing.client.eventguide.myschedule.ServiceException exception) {
        onError(new ServiceException(exception.getMessage()));
    }
}
