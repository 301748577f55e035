/*
 * Uses BaseModelLoader's behaviour unchanged to load a whole model, without paging.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;

/**
 * Loads a whole cursor model.
 */
public class ModelLoader extends BaseModelLoader {

    public ModelLoader(Context context, CursorModel<?> model) {
        super(context, model);
    }
}
