/*
 * Maps each adapter position to a binder and a row inside it by walking the binders in list order
 * and adding up their counts. A binder's index in the list serves as its view type. Counts are
 * read afresh on every call, so the totals follow whatever the binders report. With counts 3 and
 * 2, position 4 goes to binder 1, row 1.
 */
package com.pelnenix.bearing.client.global.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of its binders one after another, in the order of the list.
 */
public class RecyclerViewListBindAdapter extends RecyclerViewDataBindAdapter {

    private final List<RecyclerViewDataBinder> binders = new ArrayList<RecyclerViewDataBinder>();

    public void addAllBinder(List<RecyclerViewDataBinder> dataSet) {
        binders.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * The adapter position of a binder's row.
     */
    public int getPosition(RecyclerViewDataBinder binder, int binderPosition) {
        // Binders are matched by identity; a binder not in the list gives -1.
        int offset = 0;
        for (RecyclerViewDataBinder each : binders) {
            if (each == binder) {
                return offset + binderPosition;
            }
            offset += each.getItemCount();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewDataBinder binder : binders) {
            count += binder.getItemCount();
        }
        return count;
    }

    /**
     * The index of the row's binder.
     */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (int i = 0; i < binders.size(); i++) {
            offset += binders.get(i).getItemCount();
            if (position < offset) {
                return i;
            }
        }
        // Reached when the position is at or past the total count, for example position 5 with
        // counts 3 and 2.
        throw new IllegalArgumentException("no row at " + position);
    }

    @Override
    protected RecyclerViewDataBinder getDataBinder(int viewType) {
        // The view type is the binder's index, as getItemViewType returns it.
        return binders.get(viewType);
    }

    @Override
    protected int getBinderPosition(int position) {
        int offset = 0;
        for (RecyclerViewDataBinder binder : binders) {
            if (position < offset + binder.getItemCount()) {
                // With counts 3 and 2, position 4 fails the first binder (4 < 3), the offset
                // becomes 3, then 4 < 5 holds, so the row is 4 - 3 = 1.
                return position - offset;
            }
            offset += binder.getItemCount();
        }
        // Only reached for a position past the last row.
        return -1;
    }
}
