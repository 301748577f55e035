package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnenix.view.util.StyleManager;

/**
 * A text view whose styled text and background colours come from the screen's theme.
 */
public class StyledTextView extends TextView {

    /**
     * Resource ids are kept, not colours, so refreshThemeValues can look them up again and pick up
     * the theme's current colours.
     */
    private final int[] styledColors;

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        styledColors = StyleManager.styledColors(context, attrs);
        refreshThemeValues();
    }

    /** Applies the theme's current values of the styled colours. */
    public void refreshThemeValues() {
        // A 0 id means the attribute was unset. That colour is then left as the XML or the default
        // set it.
        if (styledColors[StyleManager.TEXT] != 0) {
            setTextColor(StyleManager.color(this, styledColors[StyleManager.TEXT]));
        }
        if (styledColors[StyleManager.BACKGROUND] != 0) {
            setBackgroundColor(StyleManager.color(this, styledColors[StyleManager.BACKGROUND]));
        }
    }
}
