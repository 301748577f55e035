package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelnenix.view.util.StyleManager;

/**
 * A relative layout whose styled background colour comes from the screen's theme.
 */
public class StyledRelativeLayout extends RelativeLayout {

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the background index is used. A 0 id means the attribute was unset, so the layout
        // keeps whatever background the XML gave it.
        int background = StyleManager.styledColors(context, attrs)[StyleManager.BACKGROUND];
        if (background != 0) {
            setBackgroundColor(StyleManager.color(this, background));
        }
    }
}
