package com.pelnenix.bearing.client.global.model.list;

/**
 * Told of a model's loads and changes, always on the main thread.
 */
public interface IModelDelegate {

    void modelDidStartLoad(IModel model);

    void modelDidFinishLoad(IModel model);

    /**
     * error is the exception's message and may be null.
     */
    void modelDidFailLoadWithError(IModel model, String error);

    void modelDidCancelLoad(IModel model);

    void modelDidChange(IModel model);
}
