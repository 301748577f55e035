package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnenix.view.util.StyleManager;

/**
 * A linear layout whose styled background colour comes from the screen's theme.
 */
public class StyledLinearLayout extends LinearLayout {

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int background = StyleManager.styledColors(context, attrs)[StyleManager.BACKGROUND];
        // 0 keeps the background from the layout file.
        if (background != 0) {
            // The id is a colour resource, resolved through the screen's theme.
            setBackgroundColor(StyleManager.color(this, background));
        }
    }
}
