/*
 * Colours the tab bar once at construction from three theme colour resources: background, tab text
 * and the selected-tab indicator.
 */
package com.pelnenix.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.pelnenix.view.util.StyleManager;

/**
 * A tab bar in the theme's navigation bar colours until its screen restyles it.
 */
public class StyledTabLayout extends TabLayout {

    public StyledTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int text = StyleManager.color(this, com.pelnenix.appvCT0xJrfV3.R.color.nav_bar_text);
        setBackgroundColor(StyleManager.color(this, com.pelnenix.appvCT0xJrfV3.R.color.nav_bar_background));
        // Unselected tabs use the text colour after applyAlpha with 0.7, and the selected tab uses
        // the full colour.
        setTabTextColors(StyleManager.applyAlpha(text, 0.7f), text);
        setSelectedTabIndicatorColor(StyleManager.color(this, com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base));
    }
}
