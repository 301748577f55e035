package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A loadable image view drawn as a plain rectangle (feed photos), as opposed to the rounded one.
 */
public class FlatRectangularLoadableImageView extends LoadableImageView {

    /**
     * Draws just as LoadableImageView does; only the type differs from the rounded view.
     */
    public FlatRectangularLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
