package com.pelnenix.bearing.client.global.model.list;

/**
 * A model whose items include section headers (String items).
 */
public interface ISectionedModel {

    /**
     * Registers for the model's load and change callbacks.
     */
    void addDelegate(IModelDelegate delegate);

    /**
     * The header text at a header position, else null.
     */
    String getHeaderStringForPosition(int position);
}
