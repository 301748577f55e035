/*
 * Adds schedule-specific empty states to an EmptyRecyclerView. When the inherited empty view is
 * visible after the superclass check, an icon and message picked by an integer mode are written
 * into it. setupOtherEmptyStateView captures the image and text views from the empty container,
 * and setEmptyViewMode chooses which pair to use.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

public class EmptyScheduleRecyclerView extends EmptyRecyclerView {

    ImageView emptyImageView;
    TextView emptyTextView;

    /**
     * Mode 0, the plain empty schedule, applies until setEmptyViewMode is called.
     */
    private int emptyViewMode = 0;

    public EmptyScheduleRecyclerView(Context context) {
        super(context);
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupOtherEmptyStateView(View emptyViewContainer) {
        super.setupOtherEmptyStateView(emptyViewContainer);
        // The instanceof checks leave a field null when the id is absent or names another view
        // type, and checkIfEmpty then skips the update.
        if (emptyViewContainer.findViewById(R.id.empty_text) instanceof TextView) {
            emptyTextView = (TextView) emptyViewContainer.findViewById(R.id.empty_text);
        }
        if (emptyViewContainer.findViewById(R.id.empty_image) instanceof ImageView) {
            emptyImageView = (ImageView) emptyViewContainer.findViewById(R.id.empty_image);
        }
    }

    /**
     * Only stores the mode; the icon and text change the next time checkIfEmpty runs.
     */
    public void setEmptyViewMode(int mode) {
        this.emptyViewMode = mode;
    }

    @Override
    protected void checkIfEmpty() {
        super.checkIfEmpty();
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            // Both views must have been found; with either one missing, the empty view keeps
            // whatever content it already has.
            if (emptyImageView != null && emptyTextView != null) {
                // 0: schedule empty, 1: filtered schedule empty, 2: my schedule empty,
                // 3: my schedule empty with adding disabled
                switch (emptyViewMode) {
                    // Modes outside 0 to 3 match no case and leave the previous icon and text in
                    // place.
                    case 0:
                        emptyImageView.setImageResource(com.pelnenix.bearing.R.drawable.icon_schedule_empty);
                        emptyTextView.setText(com.pelnenix.bearing.R.string.schedule_schedule_empty_set);
                        break;
                    case 1:
                        emptyImageView.setImageResource(com.pelnenix.bearing.R.drawable.icon_filter_empty);
                        emptyTextView.setText(com.pelnenix.bearing.R.string.schedule_schedule_filter_no_sessions);
                        break;
                    case 2:
                        emptyImageView.setImageResource(com.pelnenix.bearing.R.drawable.icon_myschedule_empty);
                        emptyTextView.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_empty_set);
                        break;
                    // Mode 3 reuses the my-schedule icon but shows the message for when adding is
                    // disabled.
                    case 3:
                        emptyImageView.setImageResource(com.pelnenix.bearing.R.drawable.icon_myschedule_empty);
                        emptyTextView.setText(com.pelnenix.bearing.R.string.no_schedule_item_in_my_schedule_add_to_schedule_disabled);
                        break;
                }
            }
        }
    }
}
