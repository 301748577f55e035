package com.pelnenix.bearing.client.global.model.list;

/**
 * A list model as its delegates see it.
 */
public interface IModel {

    /**
     * Loads the model: the first page again (more false) or the next one as well (more true).
     */
    void loadWithMore(boolean more);
}
