package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.support.v4.app.Fragment;

/**
 * A fragment whose views take the theme's colours; they are applied again on every start, so a
 * theme loaded meanwhile shows.
 */
public abstract class ThemeUpdateableFragment extends Fragment {

    protected abstract void updateTheme();

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so the views exist when the colours are applied.
        updateTheme();
    }
}
