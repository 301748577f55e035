/*
 * Lays out one event row: a timeline strip on the left, with a date and an optional white card
 * stacked to its right. The constructors inflate the backdrop, separator and date layouts into
 * this group and read the spacing dimensions. onFinishInflate finds the dot, the two connector
 * lines, the timeline and the card by id, and dims the dot and lines. onMeasure sizes the timeline
 * first so the date and card get the remaining width, then derives the row height and remeasures
 * the timeline to it. onLayout places the three in that order.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;

public class MyEventsListItemLayout extends ViewGroup {

    View circle;
    View date;
    View lineAboveCircle;
    View lineBelowCircle;
    View whiteCard;
    View timeline;

    private int spacing;
    private int largeBuffer;
    private int halfBuffer;

    public MyEventsListItemLayout(Context context) {
        super(context);
        this.init(context);
    }

    public MyEventsListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MyEventsListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout._list_item_event_directory_card_backdrop, this);
        inflate(context, R.layout.list_item_separator, this);
        inflate(context, R.layout._ed_list_date, this);
        // Gap in pixels; onLayout indents the timeline by twice this value.
        spacing = getResources().getDimensionPixelSize(R.dimen.padding_small);
        largeBuffer = getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
        // Half of largeBuffer rounded down, e.g. 25 px gives 12. It separates the date from the
        // card and pads the row below the card.
        halfBuffer = (int) Math.floor(largeBuffer / 2f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        circle = findViewById(R.id.cc_event_directory_timeline_dot);
        // The dot and both connector lines start at 30% opacity; circleEnabled and
        // bottomLineEnabled change them later.
        circle.setAlpha(0.3f);
        lineAboveCircle = findViewById(R.id.vertical_line_above_dot);
        lineAboveCircle.setAlpha(0.3f);
        lineBelowCircle = findViewById(R.id.vertical_line_below_dot);
        lineBelowCircle.setAlpha(0.3f);
        timeline = findViewById(R.id.cc_ed_card_timeline);

        whiteCard = findViewById(R.id.cc_event_directory_white_card);
        date = findViewById(R.id.list_item_date);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super records a provisional size, which setMeasuredDimension at the end replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int hUnlimited = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
        int hAtMost = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        int wAtMost = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

        timeline.measure(wAtMost, hAtMost);

        int paddingLargePx = getResources().getDimensionPixelSize(R.dimen.padding_large);
        // The date and card share the width left after the timeline and a large padding, e.g. 400
        // − 60 − 24 = 316 px, while their height is left unbounded.
        int wSpecNoTimeline = MeasureSpec.makeMeasureSpec(maxWidth - timeline.getMeasuredWidth() - paddingLargePx, MeasureSpec.AT_MOST);
        date.measure(wSpecNoTimeline, hUnlimited);
        if (whiteCard != null) {
            whiteCard.measure(wSpecNoTimeline, hUnlimited);
        }
        // Row height is the line above the dot, plus the dot, plus largeBuffer. It then adds
        // either the card and halfBuffer or, with no card, a second line length, e.g. 20 + 16 + 24
        // + 100 + 12 = 172 px.
        int height = lineAboveCircle.getMeasuredHeight() + circle.getMeasuredHeight() + largeBuffer;
        if (whiteCard != null) {
            height += whiteCard.getMeasuredHeight() + halfBuffer;
        } else {
            height += lineAboveCircle.getMeasuredHeight();
        }
        // The timeline is remeasured so it can grow no taller than the row height just derived.
        timeline.measure(wAtMost, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        setMeasuredDimension(maxWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = spacing * 2;
        int top = 0;
        timeline.layout(left, top, left + timeline.getMeasuredWidth(), timeline.getMeasuredHeight());
        left = timeline.getRight();
        // The date starts where the line above the dot ends, and stretches to the right edge of
        // this group.
        top = lineAboveCircle.getBottom();
        date.layout(left, top, r - l, top + date.getMeasuredHeight());
        // The card's top is halfBuffer below the date's text baseline, not below the date view's
        // full height.
        top += date.getBaseline() + halfBuffer;
        if (whiteCard != null) {
            whiteCard.layout(left, top, left + whiteCard.getMeasuredWidth(), top + whiteCard.getMeasuredHeight());
        }
    }

    public void bottomLineEnabled(boolean isEnabled) {
        // INVISIBLE rather than GONE keeps the line's space, so hiding it does not shift the dot.
        lineBelowCircle.setVisibility((isEnabled) ? View.VISIBLE : View.INVISIBLE);
    }

    public void circleEnabled(boolean isEnabled) {
        circle.setAlpha((isEnabled) ? 1f : 0.3f);
    }
}
