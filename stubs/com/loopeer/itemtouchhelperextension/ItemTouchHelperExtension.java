// Stand-in for com.loopeer.itemtouchhelperextension: swiping a row toward START opens it by its
// action width (Extension), so the action view behind shows; a swipe back, a touch on another row,
// closeOpenedPreItem() or the row leaving the window closes it again.
package com.loopeer.itemtouchhelperextension;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelperExtension implements RecyclerView.OnItemTouchListener {
    private final Callback callback;
    private RecyclerView recyclerView;
    private int touchSlop;
    private float downX, downY, base;
    private RecyclerView.ViewHolder touched, active, opened;
    private final View.OnAttachStateChangeListener detachCloser = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            closeOpenedPreItem();
        }
    };

    public ItemTouchHelperExtension(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(this);
    }

    public void closeOpenedPreItem() {
        if (opened != null) {
            RecyclerView.ViewHolder holder = opened;
            opened = null;
            holder.itemView.removeOnAttachStateChangeListener(detachCloser);
            callback.onChildDraw(recyclerView, holder, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            touched = null;
            for (int i = rv.getChildCount() - 1; i >= 0 && touched == null; i--) {
                View child = rv.getChildAt(i);
                if (downX >= child.getLeft() && downX < child.getRight() && downY >= child.getTop() && downY < child.getBottom()) {
                    touched = rv.getChildViewHolder(child);
                }
            }
            if (touched != opened) {
                closeOpenedPreItem();
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && touched != null) {
            float dx = e.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)
                    && (callback.getMovementFlags(rv, touched) >> 8 & ItemTouchHelper.START) != 0) {
                active = touched;
                base = active == opened ? direction(rv) * width(active) : 0;
                downX = e.getX();
                rv.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (active == null) {
            return;
        }
        int dir = direction(rv);
        float w = width(active), x = Math.min(w, Math.max(0, dir * (base + e.getX() - downX)));
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            callback.onChildDraw(rv, active, dir * x);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (opened == active) {
                opened = null;
                active.itemView.removeOnAttachStateChangeListener(detachCloser);
            }
            boolean open = x > w / 2;
            // The row jumps straight to fully open or closed here, whereas ItemTouchHelper
            // animates a released row into its resting place.
            callback.onChildDraw(rv, active, open ? dir * w : 0);
            if (open) {
                opened = active;
                opened.itemView.addOnAttachStateChangeListener(detachCloser);
            }
            active = null;
        }
    }

    private static int direction(RecyclerView rv) {
        return rv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : -1;
    }

    private static float width(RecyclerView.ViewHolder holder) {
        return holder instanceof Extension ? ((Extension) holder).getActionWidth() : holder.itemView.getWidth();
    }

    public abstract static class Callback {
        /** Swipe directions (ItemTouchHelper.START) come from makeMovementFlags' swipeFlags. */
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /**
         * Swipe flags go to the second byte and drag flags to the lowest, unlike
         * ItemTouchHelper.Callback, which puts drag flags in the third byte and ORs both sets into
         * the lowest.
         */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return swipeFlags << 8 | dragFlags;
        }

        /** Moves the row by dX (negative toward START in left-to-right); override to move only its content. */
        public void onChildDraw(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX) {
            viewHolder.itemView.setTranslationX(dX);
        }
    }
}
