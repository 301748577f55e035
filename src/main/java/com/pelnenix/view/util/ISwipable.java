package com.pelnenix.view.util;

import android.view.View;

/**
 * A list row that can be swiped aside to uncover its actions.
 */
public interface ISwipable {

    /** False keeps the row from being swiped. */
    boolean isSwipable();

    /** The part of the row that moves; the actions lie under it. */
    View getContentView();
}
