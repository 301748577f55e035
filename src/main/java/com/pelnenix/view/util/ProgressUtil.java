/*
 * Both public methods resolve a colour and pass it to tint. One uses the app's button colour
 * resource; the other uses the event colour that ResourceProxy gives for the section header base
 * colour resource.
 */
package com.pelnenix.view.util;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;

/**
 * Colours spinning progress bars in the app's or the open event's theme.
 */
public class ProgressUtil {

    public static void themeIndeterminateProgressBarWithAppTheme(ProgressBar progressBar) {
        tint(progressBar, ApplicationDelegate.getContext().getResources().getColor(com.pelnenix.appvCT0xJrfV3.R.color.app_button_color));
    }

    public static void themeIndeterminateProgressBarWithEventTheme(ProgressBar progressBar) {
        tint(progressBar, ResourceProxy.getEventColor(ApplicationDelegate.getContext().getResources(),
                com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base));
    }

    /**
     * A single-colour list, so the bar shows this tint in every state.
     */
    private static void tint(ProgressBar progressBar, int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
