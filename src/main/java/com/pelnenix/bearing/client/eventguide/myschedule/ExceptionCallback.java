package com.pelnenix.bearing.client.eventguide.myschedule;

/** The outcome of a server call, told on the main thread. */
public interface ExceptionCallback<T> {
    void onSuccess(T result);

    /**
     * Called instead of onSuccess when the call fails.
     */
    void onError(ServiceException exception);
}
