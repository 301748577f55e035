/*
 * Draws a header view above the list row at adapter position 0 and reserves room for it as that
 * row's top offset. The header is not added to the list, so this decoration measures and lays it
 * out itself against the list's width whenever it needs the offset or draws it.
 */
package com.pelnenix.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a view (e.g. the offline notice) above the first row of a list, which is moved down to make room.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View header;

    public HeaderDecoration(View header) {
        this.header = header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All other rows get no offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            measure(parent);
            // Measuring right before reading the height keeps the gap matching the header's
            // current content.
            outRect.set(0, header.getMeasuredHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                measure(parent);
                c.save();
                // Drawing from the first row's top minus the header height puts the header in the
                // gap, so it scrolls with that row.
                c.translate(0, child.getTop() - header.getMeasuredHeight());
                header.draw(c);
                // Restoring drops the translation before anything else is drawn.
                c.restore();
            }
        }
    }

    private void measure(RecyclerView parent) {
        // Exactly the list's width and unlimited height, so the header takes its natural height.
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
