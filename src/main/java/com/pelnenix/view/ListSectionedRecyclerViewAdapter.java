package com.pelnenix.view;

import android.support.v7.widget.RecyclerView;

/**
 * A sectioned adapter whose sections are lists, found by index or by title.
 */
public abstract class ListSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    public Section getSectionByIndex(int index) {
        return getSections().get(index);
    }

    /** The first section with the title, or null. */
    public Section getSectionByTitle(String title) {
        for (Section section : getSections()) {
            // A null title throws; a section with a null title never matches.
            if (title.equals(section.getTitle())) {
                return section;
            }
        }
        return null;
    }
}
