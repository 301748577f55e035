package com.pelnenix.bearing.game;

import android.support.v4.app.Fragment;

/**
 * A page of the game screen; its title names its tab.
 */
public abstract class BaseGameFragment extends Fragment {

    /**
     * Gives the tab label. Package-private, so pages must live in this package.
     */
    abstract String getTitle();
}
