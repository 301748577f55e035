/*
 * Decides per row whether it may be swiped and how a swiped row is drawn. getMovementFlags gives
 * every row the drag directions, but the swipe directions only to an ISwipable row that allows it.
 * onChildDraw shifts an ISwipable row's content view by dX and leaves every other row to the base
 * drawing.
 */
package com.pelnenix.view.util;

import android.support.v7.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

/**
 * Lets only ISwipable rows that say so be swiped, and moves just their content view so the actions under
 * it show.
 */
public class ItemTouchCallback extends ItemTouchHelperExtension.Callback {

    private final int dragDirs;
    private final int swipeDirs;

    public ItemTouchCallback(int dragDirs, int swipeDirs) {
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean swipable = viewHolder instanceof ISwipable && ((ISwipable) viewHolder).isSwipable();
        // A row that cannot be swiped gets 0 swipe directions, so it can still be dragged but
        // never swiped.
        return makeMovementFlags(dragDirs, swipable ? swipeDirs : 0);
    }

    @Override
    public void onChildDraw(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX) {
        // Any ISwipable row is moved here, even one whose isSwipable() is false; only the content
        // view moves.
        if (viewHolder instanceof ISwipable) {
            ((ISwipable) viewHolder).getContentView().setTranslationX(dX);
        } else {
            super.onChildDraw(recyclerView, viewHolder, dX);
        }
    }
}
