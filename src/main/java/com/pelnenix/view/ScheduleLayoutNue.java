/*
 * Lays out one schedule row as two columns split at a divider. On the left, an image sits above
 * start and end times and dates, all right-aligned to the divider; on the right are a name, an
 * optional circle with track text, and a location. An optional toggle image is pinned to the right
 * edge. onFinishInflate inflates the row content into this group and caches each child, so
 * measuring and layout rely on it having run first. onMeasure sums each column's heights to size
 * the row. onLayout first places image and name through layoutIconAndName, whose Align result
 * decides where both columns start, then stacks the left column through layoutLeftColumn, whose
 * returned start-time bottom can line up the track row.
 */
package com.pelnenix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

public class ScheduleLayoutNue extends ViewGroup {
    private TextView endTime;
    private TextView startTime;
    /**
     * Gap in pixels between the divider and the start of the right column (name, track row,
     * location).
     */
    private int dividerPadding;
    /**
     * Pixel distance from the left padding to the divider; every left-column view is right-aligned
     * to paddingLeft + dividerPosition.
     */
    private int dividerPosition;
    private StyledImageView scheduleToggle;
    private StyledTintableImageView icon;
    private TextView name;
    private TextView location;
    private TextView track;
    private TextView startDate;
    private TextView endDate;
    private Circle circle;

    /**
     * Reads no attributes, so dividerPosition and dividerPadding stay 0 with this constructor.
     */
    public ScheduleLayoutNue(Context context) {
        super(context);
    }

    public ScheduleLayoutNue(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ScheduleLayoutNue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScheduleLayoutNue(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this as root attaches the content children directly to this group.
        // onMeasure and onLayout use every cached field without null checks, so each of these ids
        // has to exist in element_schedule_nue_content.
        LayoutInflater.from(getContext()).inflate(R.layout.element_schedule_nue_content, this);
        name = (TextView) findViewById(R.id.list_name);
        location = (TextView) findViewById(R.id.list_location);
        track = (TextView) findViewById(R.id.list_track);
        startTime = (TextView) findViewById(R.id.list_start_time);
        startDate = (TextView) findViewById(R.id.list_start_date);
        endTime = (TextView) findViewById(R.id.list_end_time);
        endDate = (TextView) findViewById(R.id.list_end_date);
        icon = (StyledTintableImageView) findViewById(R.id.list_item_async_image);
        circle = (Circle) findViewById(R.id.list_track_circle);
        scheduleToggle = (StyledImageView) findViewById(R.id.list_add_schedule);
    }

    /**
     * leftColumnHeight and rightColumnHeight accumulate the two columns. The measured height is the
     * taller of the two plus vertical padding, and the width always takes the spec's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int leftColumnHeight = 0;
        int rightColumnHeight = 0;
        int toggleOffset = 0;

        // Measuring the toggle first lets its width plus side margins be reserved in toggleOffset,
        // which each right-column child then counts as used width.
        if (scheduleToggle.getVisibility() != View.GONE) {
            measureChildWithMargins(scheduleToggle, widthMeasureSpec, 0, heightMeasureSpec, 0);

            MarginLayoutParams scheduleToggleLP = (MarginLayoutParams) scheduleToggle.getLayoutParams();
            toggleOffset = scheduleToggle.getMeasuredWidth() + scheduleToggleLP.leftMargin + scheduleToggleLP.rightMargin;
        }

        // Used width for the right column is left padding, divider position and padding, plus the
        // toggle share; e.g. paddingLeft 16, dividerPosition 100, dividerPadding 20 and a 48-pixel
        // toggle with 8-pixel side margins leave name the spec width minus 200.
        measureChildWithMargins(name, widthMeasureSpec, getPaddingLeft() + dividerPosition + dividerPadding + toggleOffset, heightMeasureSpec, 0);
        rightColumnHeight += name.getMeasuredHeight() + (int) getLineSpacingExtraCompat(name);
        MarginLayoutParams nameLP = (MarginLayoutParams) name.getLayoutParams();
        rightColumnHeight += nameLP.topMargin;

        // measureChild ignores the image's margins when building its spec, but its top margin
        // still counts toward the left column's height.
        if (icon.getVisibility() != View.GONE) {
            measureChild(icon, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams iconLP = (MarginLayoutParams) icon.getLayoutParams();
            leftColumnHeight += iconLP.topMargin;
            leftColumnHeight += icon.getMeasuredHeight();
        }
        // When the image added height, both columns start below the taller of the image block and
        // the name; e.g. image 48 plus top margin 4 against a 30-pixel name gives 52 for both.
        // Otherwise the left column starts at 0 and the right keeps the name's height.
        if (leftColumnHeight > 0) {
            leftColumnHeight = Math.max(leftColumnHeight, rightColumnHeight);
            rightColumnHeight = leftColumnHeight;
        }
        // Left-column views get a width of paddingLeft + dividerPosition in UNSPECIFIED mode, so a
        // wrap-content view measures to its own text width; heightUsed is the column height so
        // far.
        measureChildWithMargins(startTime, MeasureSpec.makeMeasureSpec(getPaddingLeft() + dividerPosition, MeasureSpec.UNSPECIFIED), 0, heightMeasureSpec, leftColumnHeight);
        leftColumnHeight += startTime.getMeasuredHeight() + (int) getLineSpacingExtraCompat(startTime);
        MarginLayoutParams startTimeLP = (MarginLayoutParams) startTime.getLayoutParams();
        leftColumnHeight += startTimeLP.topMargin;

        // A GONE date adds nothing, while both times are always measured and counted.
        if (startDate.getVisibility() != View.GONE) {
            measureChildWithMargins(startDate, MeasureSpec.makeMeasureSpec(getPaddingLeft() + dividerPosition, MeasureSpec.UNSPECIFIED), 0, heightMeasureSpec, leftColumnHeight);
            leftColumnHeight += startDate.getMeasuredHeight() + (int) getLineSpacingExtraCompat(startDate);
            MarginLayoutParams startDateLP = (MarginLayoutParams) startDate.getLayoutParams();
            leftColumnHeight += startDateLP.topMargin;
        }
        measureChildWithMargins(endTime, MeasureSpec.makeMeasureSpec(getPaddingLeft() + dividerPosition, MeasureSpec.UNSPECIFIED), 0, heightMeasureSpec, leftColumnHeight);
        leftColumnHeight += endTime.getMeasuredHeight() + (int) getLineSpacingExtraCompat(endTime);
        MarginLayoutParams endTimeLP = (MarginLayoutParams) endTime.getLayoutParams();
        leftColumnHeight += endTimeLP.topMargin;

        if (endDate.getVisibility() != View.GONE) {
            measureChildWithMargins(endDate, MeasureSpec.makeMeasureSpec(getPaddingLeft() + dividerPosition, MeasureSpec.UNSPECIFIED), 0, heightMeasureSpec, leftColumnHeight);
            leftColumnHeight += endDate.getMeasuredHeight() + (int) getLineSpacingExtraCompat(endDate);
            MarginLayoutParams endDateLP = (MarginLayoutParams) endDate.getLayoutParams();
            leftColumnHeight += endDateLP.topMargin;
        }

        // Location stacks on rightColumnHeight, which already holds the name height or the shared
        // image/name height.
        measureChildWithMargins(location, widthMeasureSpec, getPaddingLeft() + dividerPosition + dividerPadding + toggleOffset, heightMeasureSpec, rightColumnHeight);
        rightColumnHeight += location.getMeasuredHeight() + (int) getLineSpacingExtraCompat(location);
        MarginLayoutParams locationLP = (MarginLayoutParams) location.getLayoutParams();
        rightColumnHeight += locationLP.topMargin;

        // Track text and circle are measured only when there is track text; the circle's height is
        // not added because onLayout centers it inside the track row.
        if (hasTrack()) {
            measureChildWithMargins(track, widthMeasureSpec, getPaddingLeft() + dividerPosition + dividerPadding + toggleOffset, heightMeasureSpec, rightColumnHeight);
            rightColumnHeight += track.getMeasuredHeight() + (int) getLineSpacingExtraCompat(track);
            MarginLayoutParams trackLP = (MarginLayoutParams) track.getLayoutParams();
            rightColumnHeight += trackLP.topMargin;

            measureChildWithMargins(circle, widthMeasureSpec, getPaddingLeft() + dividerPosition + dividerPadding + toggleOffset, heightMeasureSpec, rightColumnHeight);
        }
        // The toggle's height is not part of this sum; onLayout centers the toggle in whatever
        // height results.
        int height = Math.max(leftColumnHeight, rightColumnHeight) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int t, int right, int bottom) {
        int layoutLeftX = dividerPosition + getPaddingLeft();
        int trackTop = -1;
        Align align = layoutIconAndName(left, right);
        int top;
        if (align.alignLeftToBottomOfName) {
            top = align.bottomOfName;
        } else {
            top = align.bottomOfIcon;
        }
        // trackTop comes back as the start time's bottom edge when the image isn't GONE, otherwise
        // still -1.
        trackTop = layoutLeftColumn(layoutLeftX, trackTop, top);
        if (align.alignRightToBottomOfName) {
            top = align.bottomOfName;
        } else {
            top = align.bottomOfIcon;
        }
        MarginLayoutParams circleLP = (MarginLayoutParams) circle.getLayoutParams();
        MarginLayoutParams trackLP = (MarginLayoutParams) track.getLayoutParams();
        // top now marks where the first right-column view below the name begins, after the track's
        // line spacing and top margin.
        top += (int) getLineSpacingExtraCompat(track) + trackLP.topMargin;
        // A line-up target less than one name height below that start is dropped, so the track row
        // is stacked at top instead of bottom-aligned with the start time.
        if (trackTop > 0 && trackTop < top + name.getMeasuredHeight()) {
            trackTop = -1;
        }
        int alignLeft = getPaddingLeft() + dividerPadding + dividerPosition;
        if (hasTrack()) {
            // circleOffset centers the circle on the track row; e.g. track 40 and circle 16 give
            // 12, so when lining up, the circle's top is trackTop - 40 + 12.
            float circleOffset = (track.getMeasuredHeight() - circle.getMeasuredHeight()) / 2f;
            // Here the track row's bottom matches the start time's bottom and location goes
            // directly under it.
            if (trackTop > 0) {
                int circleTop = Math.round(trackTop - track.getMeasuredHeight() + circleOffset);
                circle.layout(alignLeft, circleTop, alignLeft + circle.getMeasuredWidth(), circleTop + circle.getMeasuredHeight());
                // The track text starts after the circle's width and its left and right margins.
                int trackLeft = alignLeft + circle.getMeasuredWidth() + circleLP.leftMargin + circleLP.rightMargin;
                track.layout(trackLeft, trackTop - track.getMeasuredHeight(), trackLeft + track.getMeasuredWidth(), trackTop);
                top = trackTop;
            } else {
                int circleTop = Math.round(top + circleOffset);
                circle.layout(alignLeft, circleTop, alignLeft + circle.getMeasuredWidth(), circleTop + circle.getMeasuredHeight());
                int trackLeft = alignLeft + circle.getMeasuredWidth() + circleLP.leftMargin + circleLP.rightMargin;
                track.layout(trackLeft, top, trackLeft + track.getMeasuredWidth(), top + track.getMeasuredHeight());
                top += track.getMeasuredHeight();
            }
            location.layout(alignLeft, top, alignLeft + location.getMeasuredWidth(), top + location.getMeasuredHeight());
        } else {
            // Without track text, location itself takes the start time's bottom edge when a target
            // exists, or otherwise sits at top.
            if (trackTop > 0) {
                location.layout(alignLeft, trackTop - location.getMeasuredHeight(), alignLeft + location.getMeasuredWidth(), trackTop);
            } else {
                location.layout(alignLeft, top, alignLeft + location.getMeasuredWidth(), top + location.getMeasuredHeight());
            }
        }
        // The toggle is centered vertically in the row but never placed above its top margin; e.g.
        // a 200-pixel row and a 48-pixel toggle give halfHeight 100, toggleHalf 24 and top 76.
        if (scheduleToggle.getVisibility() != GONE) {
            MarginLayoutParams scheduleToggleLP = (MarginLayoutParams) scheduleToggle.getLayoutParams();
            float halfHeight = (bottom - t) / 2f;
            int toggleHalf = Math.round(scheduleToggle.getMeasuredHeight() / 2f);
            int toggleTop = Math.max(Math.round(halfHeight - toggleHalf), scheduleToggleLP.topMargin);
            // right - left is this view's width in its own coordinates, so the toggle's right edge
            // sits inside the right padding and its right margin.
            int toggleRight = right - left - getPaddingRight() - scheduleToggleLP.rightMargin;
            int toggleBottom = toggleTop + scheduleToggle.getMeasuredHeight();
            scheduleToggle.layout(toggleRight - scheduleToggle.getMeasuredWidth(), toggleTop, toggleRight, toggleBottom);
        }
    }

    /**
     * Children get MarginLayoutParams because measuring and layout cast every child's params to
     * that type.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * The defaults are raw pixels, 100 and 20. The
     * TypedArray must be recycled after use.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.pelnenix.bearing.R.styleable.ScheduleLayoutNue);

        dividerPosition = a.getDimensionPixelOffset(com.pelnenix.bearing.R.styleable.ScheduleLayoutNue_dividerPosition, 100);
        dividerPadding = a.getDimensionPixelOffset(com.pelnenix.bearing.R.styleable.ScheduleLayoutNue_dividerPadding, 20);

        a.recycle();
    }

    /**
     * Null or empty track text counts as no track; onMeasure then skips track and circle, onLayout
     * places neither, and location moves up into the track row's place.
     */
    private boolean hasTrack() {
        return !TextUtils.isEmpty(track.getText());
    }

    /**
     * Places image and name and reports through Align their bottom edges and whether each column
     * starts under the name or the image; left and right are this view's edges in the parent.
     */
    Align layoutIconAndName(int left, int right) {
        int top = getPaddingTop();
        int iconRight = dividerPosition + getPaddingLeft();
        int iconLeft = iconRight - icon.getMeasuredWidth();
        Align align = new Align();
        boolean centerIconToName = false;
        // When the image is taller than the name, the image sits at the top padding and the name
        // is centered on it; e.g. paddingTop 8, image 48, name 20 give iconHalf 32, nameHalf 10
        // and a name top of 22.
        if (icon.getVisibility() != View.GONE) {
            if (icon.getMeasuredHeight() > name.getMeasuredHeight()) {
                centerIconToName = true;
            } else {
                centerIconToName = false;
            }
            if (centerIconToName) {
                icon.layout(iconLeft, top, iconRight, top + icon.getMeasuredHeight());
                align.bottomOfIcon = top + icon.getMeasuredHeight();
                int iconHalf = Math.round(getPaddingTop() + icon.getMeasuredHeight() / 2f);
                int nameHalf = Math.round(name.getMeasuredHeight() / 2f);
                top = iconHalf - nameHalf;
                align.alignRightToBottomOfName = true;
                align.alignLeftToBottomOfName = false;
            } else {
                align.alignRightToBottomOfName = true;
                align.alignLeftToBottomOfName = true;
            }
        } else {
            // With the image GONE, bottomOfIcon is the top padding, so the left column starts
            // there while the right starts under the name.
            align.bottomOfIcon = top;
            align.alignRightToBottomOfName = true;
            align.alignLeftToBottomOfName = false;
        }
        top = Math.max(top, getPaddingTop());
        int nameLeft = getPaddingLeft() + dividerPosition + dividerPadding;
        int nameRight = nameLeft + name.getMeasuredWidth();
        // Clips the name's right edge to this view's width.
        nameRight = Math.min(nameRight, right - left);
        name.layout(nameLeft, top, nameRight, top + name.getMeasuredHeight());

        align.bottomOfName = top + name.getMeasuredHeight();
        // If the name was as tall or taller, a VISIBLE image is now centered on the name's
        // vertical middle.
        if (!centerIconToName && icon.getVisibility() == VISIBLE) {
            int nameHalf = Math.round(getPaddingTop() + name.getMeasuredHeight() / 2f);
            int iconHalf = Math.round(icon.getMeasuredHeight() / 2f);
            iconRight = dividerPosition + getPaddingLeft();
            iconLeft = iconRight - icon.getMeasuredWidth();
            top = nameHalf - iconHalf;
            icon.layout(iconLeft, top, iconRight, top + icon.getMeasuredHeight());
            align.bottomOfIcon = top + icon.getMeasuredHeight();
        }

        // For a VISIBLE image, both columns start under whichever of name and image ends lower; an
        // INVISIBLE image keeps the flags set above.
        if (align.bottomOfName > align.bottomOfIcon && icon.getVisibility() == VISIBLE) {
            align.alignLeftToBottomOfName = true;
            align.alignRightToBottomOfName = true;
        } else if (icon.getVisibility() == VISIBLE) {
            align.alignLeftToBottomOfName = false;
            align.alignRightToBottomOfName = false;
        }
        return align;
    }

    /**
     * Stacks start time, start date, end time and end date downward from top, each right-aligned
     * to left with its line spacing and top margin above it. Returns the start time's bottom as
     * the track line-up target when the image isn't GONE, else the trackTop passed in.
     */
    private int layoutLeftColumn(int left, int trackTop, int top) {
        MarginLayoutParams startTimeLP = (MarginLayoutParams) startTime.getLayoutParams();
        top += (int) getLineSpacingExtraCompat(startTime) + startTimeLP.topMargin;
        startTime.layout(left - startTime.getMeasuredWidth(), top, left, top + startTime.getMeasuredHeight());
        if (icon.getVisibility() != GONE) {
            trackTop = Math.round(top + startTime.getMeasuredHeight());
        }
        top += startTime.getMeasuredHeight();

        if (startDate.getVisibility() != GONE) {
            MarginLayoutParams startDateLP = (MarginLayoutParams) startDate.getLayoutParams();
            top += (int) getLineSpacingExtraCompat(startDate) + startDateLP.topMargin;
            startDate.layout(left - startDate.getMeasuredWidth(), top, left, top + startDate.getMeasuredHeight());
            top += startDate.getMeasuredHeight();
        }

        MarginLayoutParams endTimeLP = (MarginLayoutParams) endTime.getLayoutParams();
        top += (int) getLineSpacingExtraCompat(endTime) + endTimeLP.topMargin;
        endTime.layout(left - endTime.getMeasuredWidth(), top, left, top + endTime.getMeasuredHeight());
        top += endTime.getMeasuredHeight();

        if (endDate.getVisibility() != GONE) {
            MarginLayoutParams endDateLP = (MarginLayoutParams) endDate.getLayoutParams();
            top += (int) getLineSpacingExtraCompat(endDate) + endDateLP.topMargin;
            endDate.layout(left - endDate.getMeasuredWidth(), top, left, top + endDate.getMeasuredHeight());
        }
        return trackTop;
    }

    /**
     * Below Lollipop this returns 0, so no extra spacing is added; callers cast the result to int,
     * dropping any fraction.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    float getLineSpacingExtraCompat(TextView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return view.getLineSpacingExtra();
        } else {
            return 0;
        }
    }

    /**
     * Carries layoutIconAndName's results to onLayout: the bottom edges of image and name, and for
     * each column whether it starts under the name (true) or the image (false).
     */
    private class Align {
        boolean alignLeftToBottomOfName;
        boolean alignRightToBottomOfName;
        int bottomOfIcon;
        int bottomOfName;
    }
}
