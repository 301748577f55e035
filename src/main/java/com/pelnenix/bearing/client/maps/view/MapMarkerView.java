/*
 * Lays out a marker popup: up to three text views stacked vertically on top of a MarkerBubble that
 * fills the group and decides its size. onMeasure measures the visible texts against a width
 * reduced by padding and sums their heights with padding between them. It passes that total to the
 * bubble in UNSPECIFIED mode so the bubble adds its pointer and offset below. onLayout stretches
 * the bubble over the whole view and stacks the visible texts from the top, indented by two
 * paddings. onFinishInflate must have found all four children before the first measure.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

public class MapMarkerView extends ViewGroup {
    private MarkerBubble         bubble;
    private TextView             titleTextView;
    private TextView             subtitleTextView;
    private TextView             extraTextView;

    public MapMarkerView(Context context) {
        super(context);
    }

    public MapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bubble = (MarkerBubble) findViewById(R.id.event_guide_map_marker_bubble);
        titleTextView = (TextView) findViewById(R.id.list_item_title);
        subtitleTextView = (TextView) findViewById(R.id.list_item_subtitle);
        extraTextView = (TextView) findViewById(R.id.list_item_extra_text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set up via padding resource.
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_large);
        // Eight paddings come off the width for the bubble, and four more off that for the text.
        // Example: with padding 16px and a 1080px spec, the bubble gets at most 952px and the text
        // at most 888px.
        int horizontalPadding = padding * 8;
        int width = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int contentMeasureSpecWidth = MeasureSpec.makeMeasureSpec(width - (padding * 4), MeasureSpec.AT_MOST);
        int contentMeasureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // Starts with one padding as the top gap, and each visible child adds its height plus one
        // padding. Example: 40px and 30px lines with padding 16 give 16+56+46=118.
        int accummulatedHeight = padding;

        // Measure contents.
        for (View child : new View[]{titleTextView,
                                     subtitleTextView,
                                     extraTextView}) {
            // GONE children are skipped here and in onLayout, so they take no space.
            if (child != bubble && child.getVisibility() != View.GONE) {
                // Moves the text after the bubble in the child order so it is drawn over the
                // bubble.
                bringChildToFront(child);
                child.measure(contentMeasureSpecWidth, contentMeasureSpecHeight);
                accummulatedHeight += child.getMeasuredHeight() + padding;
            }
        }

        // Measure bubble.
        int bubbleMeasureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        // UNSPECIFIED tells MarkerBubble to add its pointer height and vertical offset to this
        // text height.
        int bubbleMeasureSpecHeight = MeasureSpec.makeMeasureSpec(accummulatedHeight, MeasureSpec.UNSPECIFIED);
        bubble.measure(bubbleMeasureSpecWidth, bubbleMeasureSpecHeight);

        // Take the bubble's size as our own.
        setMeasuredDimension(bubble.getMeasuredWidth(), bubble.getMeasuredHeight());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Set up via padding resource.
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        // Lay out bubble.
        int bubbleRight = right - left;
        int bubbleBottom = bottom - top;
        // The bubble covers the full bounds in local coordinates, and the texts are placed over
        // it.
        bubble.layout(0, 0, bubbleRight, bubbleBottom);

        // currentTop tracks the previous child's bottom; each child starts one padding below it.
        int currentTop = 0;
        int currentLeft = padding * 2;

        // Lay out children.
        for (View child : new View[]{titleTextView,
                                     subtitleTextView,
                                     extraTextView}) {
            if (child != bubble && child.getVisibility() != View.GONE) {
                // Top is set to previous bottom plus padding
                currentTop += padding;
                int childRight = currentLeft + child.getMeasuredWidth();
                int currentBottom = currentTop + child.getMeasuredHeight();
                child.layout(currentLeft, currentTop, childRight, currentBottom);
                currentTop = currentBottom;
            }
        }
    }
    
    /**
     * The bubble repaints at once, but its pointer position is only recomputed on its next measure
     * and size change.
     */
    public void setMarkerOffset(int markerOffset) {
        bubble.setVOffset(markerOffset);
    }
}
