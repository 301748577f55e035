package com.pelnenix.view;

/**
 * An adapter that decides itself when its list counts as empty (EmptyRecyclerView asks it).
 */
public interface IShouldShowEmptyView {

    /**
     * True shows the empty view; asked instead of checking for zero items.
     */
    boolean shouldShowEmpty();
}
