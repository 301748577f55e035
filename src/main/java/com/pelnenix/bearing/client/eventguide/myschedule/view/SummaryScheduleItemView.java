/*
 * Renders one hour of a day's schedule as four quarter-hour sections, each holding a card for
 * every schedule item that falls in it, and marks the present quarter when the hour is the current
 * one. setupView is the entry point: it resets every section, records whether the row is the
 * current hour, builds the cards and, for sections with two or more items, adds a toggle button
 * that switches between an overlapping stack and a vertical list. Which items are shown expanded
 * is kept in the shared HourlyScheduleItemModel.expandedScheduleItems set, so the choice survives
 * rebuilding the row. Card taps open a detail or edit screen, and update, also run on every
 * invalidate, refreshes each card's response label and the time indicator.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleItemController;
import com.pelnenix.bearing.client.eventguide.myschedule.adapter.ScheduleItemDataSourceAdapter;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItem.GetResponseStateCallback;
import com.pelnenix.bearing.client.model.ScheduleItem.HasInviteesCallback;
import com.pelnenix.bearing.client.model.ScheduleItem.TimeInterval;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee.State;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledRelativeLayout;
import com.pelnenix.view.StyledTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A LinearLayout that is also the click listener for its own cards and toggle buttons; one
 * instance shows one hour and is refilled through setupView.
 */
public class SummaryScheduleItemView extends StyledLinearLayout implements View.OnClickListener {

    private static final String TAG = ScheduleItemDataSourceAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    /**
     * Supplies the NX URLs used to open item details in onClickCardNavigateToDetailView and
     * showScheduleDetail.
     */
    private MyScheduleHandler handler = new MyScheduleHandler();
    /**
     * Memo of dp to pixel conversions filled by dpToPixels; the stacked layout only asks for the
     * offsets 0 to 3.
     */
    private SparseIntArray dpToPixels;

    /**
     * Layout inflated into this view by the constructor; it must contain the four interval
     * sections and, inside each, the markers, the time indicator and the card list looked up by id
     * below.
     */
    public static int LAYOUT_RESOURCE_ID = R.layout.list_item_my_schedule_item;
    /**
     * LayoutInflater.inflate with a root attaches the layout to that root and returns the root, so
     * this field refers to this view itself; all section lookups go through it.
     */
    public StyledLinearLayout scheduleHourlyView;

    /**
     * Row date and hour carrying the current minute and second, or null when the row's date is not
     * today; updateTimeIndicator shows nothing while it is null.
     */
    private Calendar calendar;
    /**
     * Zone used for every date check; updateTimeIndicator skips the indicator while it is null.
     */
    private TimeZone timeZone;

    /**
     * Stored as a tag on a toggle button, the value names what the next click does: EXPANDED
     * spreads the cards into a list, STACKED piles them up again.
     */
    private enum ToggleButtonStates {
        EXPANDED, STACKED, GONE
    }

    /**
     * Inflates the hour layout into itself once; setupView later refills the same sections, so one
     * instance can be reused for different hours.
     */
    public SummaryScheduleItemView(Context context) {
        super(context, null);
        this.scheduleHourlyView = (StyledLinearLayout) LayoutInflater.from(context).inflate(LAYOUT_RESOURCE_ID, this);
        dpToPixels = new SparseIntArray();
    }

    /**
     * Rebuilds the whole row from groupedItems, keyed by the quarter each item falls in. Sections
     * are reset first, then the row's current-hour state is recorded, then cards are added per
     * section, and last the time indicator is shown, which needs the calendar set earlier. Null or
     * empty input leaves every card list empty and hides the 00 section.
     */
    public void setupView(String date, String hour, Map<TimeInterval, List<ScheduleItem>> groupedItems) {
        // All four sections are reset up front, including those with no items, so a row reused for
        // another hour keeps no cards or indicators from its last use.
        HashMap<TimeInterval, StyledLinearLayout> intervalViews = new HashMap<ScheduleItem.TimeInterval, StyledLinearLayout>();
        intervalViews.put(TimeInterval.INTERVAL_00, initialize15MinuteIntervalView(TimeInterval.INTERVAL_00));
        intervalViews.put(TimeInterval.INTERVAL_15, initialize15MinuteIntervalView(TimeInterval.INTERVAL_15));
        intervalViews.put(TimeInterval.INTERVAL_30, initialize15MinuteIntervalView(TimeInterval.INTERVAL_30));
        intervalViews.put(TimeInterval.INTERVAL_45, initialize15MinuteIntervalView(TimeInterval.INTERVAL_45));

        setupCurrentTimeIndicator(date, hour);

        if (groupedItems != null && !groupedItems.isEmpty()) {
            // The loop reads and changes the static expandedScheduleItems set, so it runs while
            // holding HourlyScheduleItemModel.lock.
            synchronized (HourlyScheduleItemModel.lock) {

                for (TimeInterval timeInterval : groupedItems.keySet()) {
                    // Set when any card of this section was expanded before, so the whole section
                    // is rebuilt as a list rather than a stack.
                    boolean expanded = false;

                    StyledLinearLayout scheduleItemIntervalView = intervalViews.get(timeInterval);
                    List<ScheduleItem> timeIntervalItems = groupedItems.get(timeInterval);

                    if (timeIntervalItems != null && (timeIntervalItems.size() > 0)) {

                        // The 00 section is shown when it has items; when another quarter has
                        // items and groupedItems has no 00 key at all, it is hidden. A 00 key with
                        // an empty list leaves its visibility unchanged here.
                        if (timeInterval == TimeInterval.INTERVAL_00) {
                            intervalViews.get(TimeInterval.INTERVAL_00).setVisibility(View.VISIBLE);
                        } else if (!groupedItems.containsKey(TimeInterval.INTERVAL_00)) {
                            intervalViews.get(TimeInterval.INTERVAL_00).setVisibility(View.GONE);
                        }

                        // Card ids count up from this value within a section; the Integer index
                        // tag set below is what the layout code uses to find each card.
                        int cardItemId = 100001;
                        int index = 0;
                        StyledRelativeLayout parent = (StyledRelativeLayout) scheduleItemIntervalView.findViewById(R.id.cc_my_schedule_item_card_list);
                        for (ScheduleItem item : timeIntervalItems) {
                            // The card carries its item as a tag, which click handling and update
                            // read back.
                            RelativeLayout cardLayout = setupScheduleItemCardData(item, parent);
                            if (HourlyScheduleItemModel.expandedScheduleItems.contains(item)) {
                                expanded = true;
                            }

                            cardLayout.setId(cardItemId++);
                            // Index tags run 0, 1, 2 in list order; setupCardLayoutContracted and
                            // setupCardLayoutExpanded look cards up by these values with
                            // findViewWithTag.
                            cardLayout.setTag(index++);
                            parent.addView(cardLayout);
                            cardLayout.setOnClickListener(this);
                        }

                        // A single card gets no toggle button and keeps its inflated layout. The
                        // button is added after all cards, so it is the last child, which the
                        // layout methods rely on when they take the child count minus one as the
                        // card count.
                        if (timeIntervalItems.size() > 1) {
                            ImageButton imageButton = getImageButton(timeInterval, com.pelnenix.bearing.R.drawable.schedule_expand, ToggleButtonStates.EXPANDED);
                            parent.addView(imageButton);
                            if (expanded) {
                                // Without animation, because card heights are not known until the
                                // cards have been laid out.
                                setupCardLayoutExpanded(timeInterval, parent, false);
                            } else {
                                setupCardLayoutContracted(timeInterval, parent);
                            }
                        }
                    }
                }
            }
        } else {
            intervalViews.get(TimeInterval.INTERVAL_00).setVisibility(View.GONE);
        }

        // Runs after the cards exist and after setupCurrentTimeIndicator has set or cleared the
        // calendar; its return value is not used here.
        updateTimeIndicator();
    }

    /**
     * Maps a quarter to its section by id; the 00 section's id is also the starting value.
     */
    private StyledLinearLayout getIntervalLayout(TimeInterval timeInterval) {
        int layoutId = R.id.cc_my_schedule_interval_00;
        switch (timeInterval) {
            case INTERVAL_00:
                layoutId = R.id.cc_my_schedule_interval_00;
                break;
            case INTERVAL_15:
                layoutId = R.id.cc_my_schedule_interval_15;
                break;
            case INTERVAL_45:
                layoutId = R.id.cc_my_schedule_interval_45;
                break;
            case INTERVAL_30:
                layoutId = R.id.cc_my_schedule_interval_30;
                break;
        }

        return (StyledLinearLayout) scheduleHourlyView.findViewById(layoutId);
    }

    /**
     * The calendar keeps this row's date and hour with the current minute and second, so the
     * isCurrentHour check in updateTimeIndicator tells whether this row is the present hour. Hour
     * "3 PM" read at 3:27:10 gives 3:27:10 PM on the row's date. The field is cleared when the
     * date is not today.
     */
    private void setupCurrentTimeIndicator(String date, String hour) {
        if (DateUtility.isToday(date, getTimeZone())) {
            calendar = Calendar.getInstance(getTimeZone());
            // Minute and second are taken from the current time before setTime, which replaces
            // them with the parsed values, and are written back afterwards.
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.setTime(DateUtility.stringToDate("yyyy-MM-dd h a", String.format("%s %s", date, hour), getTimeZone()));
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            if (DEBUG) {
                CCLogger.log(String.format("%s.setupCurrentTimeIndicator : date: %s, hour : %s, DateUtility.isDistantPast(calendar.getTime()) : %s, "
                        + "DateUtility.isCurrentHour(calendar) : %s", TAG,
                        calendar.getTime(), hour, DateUtility.isDistantPast(calendar.getTime()),
                        DateUtility.isCurrentHour(calendar)));
            }
        } else {
            calendar = null;
        }
    }

    /**
     * Shows the indicator in the current quarter and returns the milliseconds until the end of
     * that quarter, or -1 when nothing was shown: the row is not today, lies in the distant past,
     * is not the current hour, or no time zone is set.
     */
    public long updateTimeIndicator() {
        long timeTillNextMarkerUpdate = -1;
        if (calendar != null && !DateUtility.isDistantPast(calendar.getTime()) && DateUtility.isCurrentHour(calendar)
                && getTimeZone() != null) {
            // The field only decides whether this row is the current hour; the indicator is placed
            // from the real time.
            Calendar now = Calendar.getInstance(getTimeZone());
            showCurrentTimeIndicator(now);
            timeTillNextMarkerUpdate = getTimeTillNextMarkerUpdate(now);
            if (DEBUG) {
                CCLogger.log(TAG, String.format("updateTimeIndicator: time=%s timeInterval = %s, " +
                        "timeTillNextMarkerUpdate : %s", now.getTime(), DateUtility.getTimeInterval(now), timeTillNextMarkerUpdate));
            }
        }

        return timeTillNextMarkerUpdate;

    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Every invalidate also runs update, which re-requests each card's response state and
        // re-places the time indicator.
        update();
    }

    /**
     * Measures from the given time to the end of its quarter: 15, 30 or 45 minutes past the hour,
     * or 59:59 for the last quarter so the target stays in the same hour. For 10:07:20.500
     * reported as INTERVAL_00 the target is 10:15:00.000, giving 459500 ms; for 10:52:00.000 in
     * INTERVAL_45 it is 10:59:59.000, giving 479000 ms.
     */
    private long getTimeTillNextMarkerUpdate(Calendar calendar) {
        // Cloned so the caller's calendar, used again for logging and the subtraction below, is
        // left unchanged.
        Calendar nextMarkerUpdateCalendar = (Calendar) calendar.clone();
        int minute = 0;
        int seconds = 0;
        TimeInterval timeInterval = DateUtility.getTimeInterval(nextMarkerUpdateCalendar);
        switch (timeInterval) {
            case INTERVAL_00:
                minute = 15;
                break;
            case INTERVAL_15:
                minute = 30;
                break;
            case INTERVAL_30:
                minute = 45;
                break;
            case INTERVAL_45:
                minute = 59;
                seconds = 59;
                break;
        }
        nextMarkerUpdateCalendar.set(Calendar.MINUTE, minute);
        nextMarkerUpdateCalendar.set(Calendar.SECOND, seconds);
        nextMarkerUpdateCalendar.set(Calendar.MILLISECOND, 0);
        return nextMarkerUpdateCalendar.getTimeInMillis() - calendar.getTimeInMillis();
    }

    /**
     * Makes the indicator visible in the current quarter's section and hides the one left showing
     * in an earlier quarter; in the 00 quarter nothing is shown or hidden.
     */
    private void showCurrentTimeIndicator(Calendar calendar) {
        TimeInterval currentTimeInterval = DateUtility.getTimeInterval(calendar);
        if (DEBUG) {
            CCLogger.log(String.format("%s.showCurrentTimeIndicator : date: %s, currentTimeInterval : %s", TAG,
                    calendar.getTime(), currentTimeInterval));
        }

        if (currentTimeInterval != TimeInterval.INTERVAL_00) {
            StyledLinearLayout scheduleItem15MinuteView = getIntervalLayout(currentTimeInterval);
            ImageView timeIndicator = (ImageView) scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_card_current_time_indicator);
            timeIndicator.setVisibility(View.VISIBLE);

            // Hide the indicator of the interval before the current one.
            resetPreviousInterval(calendar, currentTimeInterval);
        }
    }

    /**
     * Hides the current time indicator of the interval preceding the current one.
     *
     * @param calendar
     * @param currentTimeInterval
     */
    private void resetPreviousInterval(Calendar calendar, TimeInterval currentTimeInterval) {
        TimeInterval previousInterval = null;
        switch (currentTimeInterval) {
            // In the 15 quarter there is no earlier indicator to hide, since the 00 section never
            // shows one.
            case INTERVAL_15:
                previousInterval = null;
                break;
            case INTERVAL_30:
                previousInterval = TimeInterval.INTERVAL_15;
                break;
            case INTERVAL_45: {
                Calendar currentTime = (Calendar) calendar.clone();
                currentTime.add(Calendar.SECOND, 2); // look two seconds ahead to detect the end of the hour
                TimeInterval newInterval = DateUtility.getTimeInterval(currentTime);
                // At 10:59:58.500 the time two seconds later is 11:00:00.500; if that is reported
                // as INTERVAL_00, the 45 indicator just shown is hidden again, so it is gone as
                // the hour ends. Otherwise the 30 indicator is hidden.
                if (newInterval == TimeInterval.INTERVAL_00) {
                    previousInterval = TimeInterval.INTERVAL_45;
                } else {
                    previousInterval = TimeInterval.INTERVAL_30;
                }

                break;
            }
        }
        if (previousInterval != null) {
            StyledLinearLayout scheduleItem15MinuteView = getIntervalLayout(previousInterval);
            StyledRelativeLayout parent = (StyledRelativeLayout) scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_item_card_list);
            if (parent != null) {
                ImageView timeIndicator = (ImageView) scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_card_current_time_indicator);
                timeIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Lays the cards of one section out as an overlapping stack and arms the toggle button to
     * expand them. Children are the cards plus the toggle button, so fewer than three children, a
     * single card, leaves the section as it is. Every card of the section is removed from the
     * shared expanded set.
     */
    private void setupCardLayoutContracted(TimeInterval timeInterval, StyledRelativeLayout parent) {
        int lastItemIndex = parent.getChildCount();
        List<Animator> animationSet = new ArrayList<Animator>();
        if (lastItemIndex >= 3) {
            int totalItems = lastItemIndex - 1;
            int leftOffset = 0;
            int topOffset = 0;
            int rightOffset = 0;

            // Both offsets start at the card count minus one, capped at 3, so the deepest card
            // sits furthest down and to the right.
            if (totalItems >= 4) {
                leftOffset = 3;
            } else if (totalItems == 3) {
                leftOffset = 2;
            } else if (totalItems == 2) {
                leftOffset = 1;
            }

            if (totalItems >= 4) {
                topOffset = 3;
            } else if (totalItems == 3) {
                topOffset = 2;
            } else if (totalItems == 2) {
                topOffset = 1;
            }

            // Going from the last card to the first, each bringToFront leaves the first card on
            // top. With 3 cards and offsets starting at 2, cards 2, 1 and 0 get left and top steps
            // of 2, 1, 0 and right steps of 0, 1, 2. From card 4 on the offsets stop changing, so
            // cards 4 and up share card 3's position.
            for (int currentItem = totalItems - 1; currentItem >= 0; currentItem--) { // last view is animate card layout button
                // Cards are found by the Integer index tags set in setupView, so those tags and
                // this loop must agree.
                RelativeLayout scheduleItemCard = (RelativeLayout) parent.findViewWithTag(currentItem);
                ScheduleItem item = (ScheduleItem) scheduleItemCard.getTag(R.id.cc_my_schedule_card_schedule_item);
                HourlyScheduleItemModel.expandedScheduleItems.remove(item);

                RelativeLayout.LayoutParams toParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (currentItem <= 3) {
                    // Each step is converted and then doubled; at density 1.5, dpToPixels(1)
                    // truncates 1.5 to 1, so one step gives a 2 px margin.
                    toParams.leftMargin = dpToPixels(leftOffset--) * 2;
                    toParams.topMargin = dpToPixels(topOffset--) * 2;
                    toParams.rightMargin = dpToPixels(rightOffset++) * 2;
                } else {
                    toParams.leftMargin = dpToPixels(leftOffset) * 2;
                    toParams.topMargin = dpToPixels(topOffset) * 2;
                    toParams.rightMargin = dpToPixels(rightOffset) * 2;
                }

                scheduleItemCard.bringToFront();
                scheduleItemCard.setLayoutParams(toParams);
            }

            // The button is found by the fixed id given in getImageButton; its tags are rewritten
            // so the next click expands this section.
            ImageButton animateScheduleItemsButton = (ImageButton) parent.findViewById(R.id.cc_my_schedule_card_animate_button);
            animateScheduleItemsButton.setBackgroundResource(com.pelnenix.bearing.R.drawable.schedule_expand);
            animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
            animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, ToggleButtonStates.EXPANDED);
            // Moved after the cards, which the loop above each brought to front, so it ends up
            // drawn above all of them.
            parent.bringChildToFront(animateScheduleItemsButton);
        }
    }

    /**
     * Lays the cards of one section out as a vertical list and arms the toggle button to stack
     * them again; every card is added once to the shared expanded set. With animate true, each
     * card's margins slide from their stacked values to the list values over 200 ms; otherwise the
     * new top margin is applied after layout.
     */
    private void setupCardLayoutExpanded(TimeInterval timeInterval, StyledRelativeLayout parent, boolean animate) {

        int lastItemIndex = parent.getChildCount();
        List<Animator> animationSet = new ArrayList<Animator>();

        // The child count minus one skips the toggle button, which setupView adds last.
        for (int currentItem = 0; currentItem < lastItemIndex - 1; currentItem++) { // last view is animate card layout button
            RelativeLayout scheduleItemCard = (RelativeLayout) parent.findViewWithTag(currentItem);
            ScheduleItem item = (ScheduleItem) scheduleItemCard.getTag(R.id.cc_my_schedule_card_schedule_item);

            // The check keeps an item from being added twice when a section that is already
            // expanded is rebuilt.
            if (!HourlyScheduleItemModel.expandedScheduleItems.contains(item)) {
                HourlyScheduleItemModel.expandedScheduleItems.add(item);
            }

            RelativeLayout.LayoutParams toParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toParams.leftMargin = 0;
            toParams.rightMargin = 0;

            if (animate) {
                // Cards are placed one below the other, each offset by its own height.
                toParams.topMargin = scheduleItemCard.getHeight() * currentItem;
                RelativeLayout.LayoutParams fromParams = (RelativeLayout.LayoutParams) scheduleItemCard.getLayoutParams();
                animationSet.addAll(getMarginAnimation(scheduleItemCard, fromParams, toParams));
            } else {
                final int itemIdx = currentItem;
                // Posted so getHeight returns the measured height; during setupView the card has
                // not been laid out and its height would still be zero. With a card height of 120
                // px, cards 0, 1 and 2 end up at top margins 0, 120 and 240.
                scheduleItemCard.post(new Runnable() {

                    @Override
                    public void run() {
                        toParams.topMargin = scheduleItemCard.getHeight() * itemIdx;
                        scheduleItemCard.setLayoutParams(toParams);
                    }
                });
            }
        }

        ImageButton animateScheduleItemsButton = (ImageButton) parent.findViewById(R.id.cc_my_schedule_card_animate_button);
        animateScheduleItemsButton.setBackgroundResource(com.pelnenix.bearing.R.drawable.schedule_contract);
        animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
        animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, ToggleButtonStates.STACKED);

        // The margins of every card are animated together, each animator writing its margin
        // straight into the card's layout params.
        if (animate) {
            AnimatorSet animation = new AnimatorSet();
            animation.playTogether(animationSet);
            animation.setDuration(200);
            animation.start();
        }
    }

    /**
     * Returns the pixel size of a whole number of density-independent pixels, truncated toward
     * zero, from the cache when that value was converted before. At density 2.0, 3 gives 6.
     */
    private int dpToPixels(int dp) {
        int px = 0;
        if (dpToPixels.indexOfKey(dp) >= 0) {
            px = dpToPixels.get(dp);
        } else {
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
            dpToPixels.put(dp, px);
        }
        return px;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Must be called before setupView; the zone is read when the row is set up and on each
     * indicator update.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Builds the toggle button for a section with several cards. Its fixed id is how onClick
     * recognises it and how the layout methods find it in the card list; the two tags carry the
     * section and the action for the next click. It is pinned to the card list's bottom-right
     * corner.
     */
    private ImageButton getImageButton(TimeInterval timeInterval, int drawableId, ToggleButtonStates buttonState) {
        ImageButton animateScheduleItemsButton = new ImageButton(getContext());
        animateScheduleItemsButton.setId(R.id.cc_my_schedule_card_animate_button);
        animateScheduleItemsButton.setBackgroundResource(drawableId);
        animateScheduleItemsButton.setContentDescription(getContext().getText(com.pelnenix.bearing.R.string.description_my_schedule_expand_contract));
        animateScheduleItemsButton.setOnClickListener(this);

        animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval, timeInterval);
        animateScheduleItemsButton.setTag(R.id.cc_my_schedule_card_animate_button_tag_button_state, buttonState);
        animateScheduleItemsButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        animateScheduleItemsButton.setLayoutParams(params);
        return animateScheduleItemsButton;
    }

    /**
     * Resets one section for reuse and returns it: sets its quarter markers, hides the time
     * indicator and removes all cards and any toggle button. The 00 section hides its 15-minute
     * marker, the 30 section shows only its 30-minute marker, and the 15 and 45 sections show the
     * 15-minute one.
     */
    private StyledLinearLayout initialize15MinuteIntervalView(TimeInterval timeInterval) {
        int layoutId = R.id.cc_my_schedule_interval_00;
        int marker15Visibility = View.VISIBLE;
        int marker30Visibility = View.GONE;

        switch (timeInterval) {
            case INTERVAL_00:
                layoutId = R.id.cc_my_schedule_interval_00;
                marker15Visibility = View.INVISIBLE;
                marker30Visibility = View.GONE;
                break;
            case INTERVAL_15:
                layoutId = R.id.cc_my_schedule_interval_15;
                marker15Visibility = View.VISIBLE;
                marker30Visibility = View.GONE;
                break;
            case INTERVAL_45:
                layoutId = R.id.cc_my_schedule_interval_45;
                marker15Visibility = View.VISIBLE;
                marker30Visibility = View.GONE;
                break;
            case INTERVAL_30:
                layoutId = R.id.cc_my_schedule_interval_30;
                marker15Visibility = View.GONE;
                marker30Visibility = View.VISIBLE;
                break;
        }

        StyledLinearLayout scheduleItem15MinuteView = (StyledLinearLayout) scheduleHourlyView.findViewById(layoutId);
        scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_item_card_15_minute_marker).setVisibility(marker15Visibility);
        scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_item_card_30_minute_marker).setVisibility(marker30Visibility);
        // INVISIBLE keeps the indicator's space, so showing it later does not change the section's
        // size.
        scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_card_current_time_indicator).setVisibility(View.INVISIBLE);

        StyledRelativeLayout scheduleCardList = (StyledRelativeLayout) scheduleItem15MinuteView.findViewById(R.id.cc_my_schedule_item_card_list);
        scheduleCardList.removeAllViews();

        return scheduleItem15MinuteView;
    }

    /**
     * Inflates one card for an item and fills its name, time range and location; the caller adds
     * it to the list. The group icon and the response label may be set later by callbacks from
     * ScheduleItem, after the card is already shown.
     */
    private RelativeLayout setupScheduleItemCardData(ScheduleItem item, StyledRelativeLayout parent) {
        // Inflate the layout for the card item
        RelativeLayout scheduleItemCard = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_schedule_item_card, parent, false);
        // The item tag is how click handling, update and setupResponseState find the card's item.
        scheduleItemCard.setTag(R.id.cc_my_schedule_card_schedule_item, item);

        StyledTextView activityName = (StyledTextView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_name);
        StyledTextView activityDuration = (StyledTextView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_duration);
        StyledTextView activityLocation = (StyledTextView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_location);
        final StyledImageView groupIcon = (StyledImageView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_group_icon);

        activityName.setText(item.getName());
        activityName.setEllipsize(TextUtils.TruncateAt.END);
        activityName.setSingleLine();
        activityDuration.setText(DateUtility.formatDisplayableStartAndEndTime(item.getStartDatetime(), item.getEndDatetime()));

        String location = item.getLocation();
        // INVISIBLE rather than GONE keeps the location's space, so cards with and without a
        // location have the same layout.
        if (TextUtils.isEmpty(location)) {
            activityLocation.setVisibility(View.INVISIBLE);
        } else {
            activityLocation.setText(location);
            activityLocation.setVisibility(View.VISIBLE);
        }
        
        HasInviteesCallback callback = new ScheduleItem.HasInviteesCallback() {

            @Override
            public void onCallback(boolean hasInvitees, boolean persisted) {
                if (null != groupIcon) {
                    groupIcon.setVisibility(hasInvitees ? View.VISIBLE : View.GONE);
                }
            }
        };

        // Cached data is acceptable here
        item.hasInvitees(callback, false);

        // Without an organizer, or when the item is editable, the label depends only on the item's
        // own fields, so no response state is fetched.
        if (TextUtils.isEmpty(item.getOrganizer()) || item.isEditable()) {
            setupResponseState(null, scheduleItemCard);
        } else { // There could be some other user who organized this appointment

            GetResponseStateCallback responseCallback = new GetResponseStateCallback() {

                @Override
                public void onCallback(State state) {
                    setupResponseState(state, scheduleItemCard);
                }
            };
            item.getResponseState(responseCallback);
        }

        return scheduleItemCard;
    }

    /**
     * Styles a card's response label. Name colour, label and background tint are reset first, so a
     * card that once showed DECLINED keeps no grey name or tint. The first matching case wins: an
     * entity record OID hides the label, an editable item shows host, changed to private once it
     * reports no invitees, an item with no organizer shows prescheduled, and otherwise state picks
     * pending, accepted or declined. A null state leaves the label hidden.
     */
    private void setupResponseState(final State state, final RelativeLayout scheduleItemCard) {
        final ScheduleItem scheduleItem = (ScheduleItem) scheduleItemCard.getTag(R.id.cc_my_schedule_card_schedule_item);
        final StyledTextView apptState = (StyledTextView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_response_state);
        apptState.setVisibility(View.INVISIBLE);
        StyledTextView activityName = (StyledTextView) scheduleItemCard.findViewById(R.id.cc_my_schedule_item_activity_name);
        activityName.setTextColor(getResources().getColor(android.R.color.black));
        scheduleItemCard.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        if (scheduleItem != null && !TextUtils.isEmpty(scheduleItem.getEntityRecordOid())) {
            // Entity OID present means it is a regular schedule item
            apptState.setVisibility(View.INVISIBLE);
        } else if (scheduleItem != null && (TextUtils.isEmpty(scheduleItem.getEntityRecordOid()) && scheduleItem.isEditable())) {
            // Host status is an appt with no entityrecoid and is editable, we need to check if we have invitees and if we do then it is host state
            // else it is private appt
            apptState.setVisibility(View.VISIBLE);
            apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_appointment_host_status);
            apptState.setTypeface(null, Typeface.BOLD_ITALIC);
            apptState.setTextColor(getResources().getColor(R.color.pending_or_host));

            HasInviteesCallback callback = new ScheduleItem.HasInviteesCallback() {

                @Override
                public void onCallback(boolean hasInvitees, boolean persisted) {
                    // Only the text and typeface change; the host colour set above is kept for
                    // private appointments.
                    if (!hasInvitees) {
                        apptState.setTypeface(null, Typeface.NORMAL);
                        apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_private_appointment_status);
                    }
                }
            };

            scheduleItem.hasInvitees(callback, false);
        } else if (scheduleItem != null && (TextUtils.isEmpty(scheduleItem.getOrganizer()))) {
            apptState.setVisibility(View.VISIBLE);
            apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_prescheduled_appointment_status);
            apptState.setTypeface(null, Typeface.NORMAL);
            apptState.setTextColor(getResources().getColor(R.color.pending_or_host));
        } else if (state != null) {

            apptState.setVisibility(View.VISIBLE);
            switch (state) {
                case PENDING:
                    apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_appointment_pending_response_status);
                    apptState.setTypeface(null, Typeface.NORMAL);
                    apptState.setTextColor(getResources().getColor(R.color.pending_or_host));

                    break;
                case ACCEPTED:
                    apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_appointment_accepted_status);
                    apptState.setTypeface(null, Typeface.NORMAL);
                    apptState.setTextColor(getResources().getColor(R.color.accepted));
                    break;
                case DECLINED:
                    apptState.setText(com.pelnenix.bearing.R.string.schedule_my_schedule_schedule_item_appointment_declined_status);
                    apptState.setTypeface(null, Typeface.NORMAL);
                    apptState.setTextColor(getResources().getColor(R.color.declined));
                    // A declined item also greys the name and tints the card background.
                    activityName.setTextColor(getResources().getColor(R.color.subtitle_override));
                    scheduleItemCard.getBackground().setColorFilter(getResources().getColor(R.color.declined_bg), PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    apptState.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Routes clicks from toggle buttons, recognised by their fixed id, and from cards, recognised
     * by their parent being a card list. Cards carry the generated ids from setupView, so they
     * fall to the default branch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cc_my_schedule_card_animate_button:
                onClickToggleButtonShowSchedule(v);
                break;
            default:
                if (v.getParent() != null && ((View) v.getParent()).getId() == R.id.cc_my_schedule_item_card_list) {
                    onClickCardNavigateToDetailView(v);
                }
                break;
        }
    }

    /**
     * Reads the section and next action from the button's tags and applies it to the button's
     * parent card list; expanding animates, stacking does not.
     */
    private void onClickToggleButtonShowSchedule(View v) {
        final ImageButton button = (ImageButton) v;
        TimeInterval timeInterval = (TimeInterval) v.getTag(R.id.cc_my_schedule_card_animate_button_tag_time_interval);
        final ToggleButtonStates buttonState = (ToggleButtonStates) v.getTag(R.id.cc_my_schedule_card_animate_button_tag_button_state);
        if (buttonState == ToggleButtonStates.EXPANDED) {
            setupCardLayoutExpanded(timeInterval, (StyledRelativeLayout) button.getParent(), true);
        } else if (buttonState == ToggleButtonStates.STACKED) {
            setupCardLayoutContracted(timeInterval, (StyledRelativeLayout) button.getParent());
        }
    }

    /**
     * Chooses the screen for a tapped card. Items with an entity record OID open the NX page of
     * their activity when a URL is found. Other items with an OID open by URL when the
     * appointment_detail_refresh feature is on, otherwise the add screen for editable items or the
     * detail screen. Items with neither do nothing.
     */
    private void onClickCardNavigateToDetailView(View v) {
        ScheduleItem scheduleItem = (ScheduleItem) v.getTag(R.id.cc_my_schedule_card_schedule_item);
        if (scheduleItem != null) {
            if (!TextUtils.isEmpty(scheduleItem.getEntityRecordOid())) {
                // only if event exists on NX do we try to navigate to its detail view
                String nxUrl = handler.getNxUrlForActivity(scheduleItem);
                if (nxUrl != null) {
                    final IntentBuilder intentBuilder = new IntentBuilder();
                    v.getContext().startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl));
                }
            } else if (scheduleItem.getOid() != null) {
                if (ApplicationSettings.isFeatureEnabled("appointment_detail_refresh")) {
                    String nxUrl = handler.getNxUrlForScheduleItem(scheduleItem);
                    final IntentBuilder intentBuilder = new IntentBuilder();
                    v.getContext().startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl));
                } else if (scheduleItem.isEditable()) {
                    showAddEventDialog(v, scheduleItem);
                } else {
                    showScheduleDetail(v, scheduleItem);
                }
            }
        }
    }
    
    /**
     * Tablets open the item through its NX URL; phones start MyScheduleItemController with the
     * item in the extras.
     */
    private void showScheduleDetail(View v, ScheduleItem scheduleItem) {
        if (ApplicationDelegate.isTablet()) {
            String nxUrl = handler.getNxUrlForScheduleItem(scheduleItem); 
            final IntentBuilder intentBuilder = new IntentBuilder();
            v.getContext().startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl));
        } else {
            startActivityForScheduleItem(v, scheduleItem, MyScheduleItemController.class);
        }
    }

    /**
     * Editable items open in MyScheduleAddController with the item passed in.
     */
    private void showAddEventDialog(View v, ScheduleItem scheduleItem) {
        startActivityForScheduleItem(v, scheduleItem, MyScheduleAddController.class);
    }
    
    /**
     * The view's context must be an Activity, or the cast fails. The item goes in as a Parcelable
     * under schedule_item and the active event under com.pelnenix.activeEvent.
     */
    private void startActivityForScheduleItem(View v, ScheduleItem scheduleItem, Class<?> clazz) {
        Activity activity = ((Activity) v.getContext());
        Intent intent = new Intent(activity, clazz);
        Bundle extras = new Bundle();
        extras.putParcelable("schedule_item", scheduleItem);
        intent.putExtras(extras);
        intent.putExtra("com.pelnenix.activeEvent", ActiveEventHelper.getActiveEvent(activity));
        activity.startActivity(intent);
    }

    /**
     * Builds four unstarted animators, one per margin, from the current to the target params; the
     * caller plays them together. Each update reads the view's present params and changes only its
     * own margin, so the four animators do not overwrite one another's values, and setLayoutParams
     * makes the card lay out again.
     */
    private List<Animator> getMarginAnimation(final View view, final RelativeLayout.LayoutParams fromMargin, final RelativeLayout.LayoutParams toMargin) {
        List<Animator> animationSet = new ArrayList<Animator>(4);

        ValueAnimator topMarginValueAnimator = ValueAnimator.ofInt(fromMargin.topMargin, toMargin.topMargin);
        topMarginValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (value != null && params != null) {
                    params.topMargin = value;
                }
                view.setLayoutParams(params);
            }
        });

        ValueAnimator leftMarginValueAnimator = ValueAnimator.ofInt(fromMargin.leftMargin, toMargin.leftMargin);
        leftMarginValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (value != null && params != null) {
                    params.leftMargin = value;
                }
                view.setLayoutParams(params);
            }
        });

        ValueAnimator rightMarginValueAnimator = ValueAnimator.ofInt(fromMargin.rightMargin, toMargin.rightMargin);
        rightMarginValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (value != null && params != null) {
                    params.rightMargin = value;
                }
                view.setLayoutParams(params);
            }
        });

        ValueAnimator bottomMarginValueAnimator = ValueAnimator.ofInt(fromMargin.bottomMargin, toMargin.bottomMargin);
        bottomMarginValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (value != null && params != null) {
                    params.bottomMargin = value;
                }
                view.setLayoutParams(params);
            }
        });

        animationSet.add(bottomMarginValueAnimator);
        animationSet.add(rightMarginValueAnimator);
        animationSet.add(topMarginValueAnimator);
        animationSet.add(leftMarginValueAnimator);
        return animationSet;
    }

    /**
     * Refreshes the response label of every card in all four sections, then re-places the time
     * indicator; invalidate runs it too.
     */
    public void update() {
        StyledLinearLayout scheduleItemIntervalView00 = (StyledLinearLayout) this.scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_00);
        StyledLinearLayout scheduleItemIntervalView15 = (StyledLinearLayout) this.scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_15);
        StyledLinearLayout scheduleItemIntervalView30 = (StyledLinearLayout) this.scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_30);
        StyledLinearLayout scheduleItemIntervalView45 = (StyledLinearLayout) this.scheduleHourlyView.findViewById(R.id.cc_my_schedule_interval_45);

        StyledRelativeLayout parent00 = (StyledRelativeLayout) scheduleItemIntervalView00.findViewById(R.id.cc_my_schedule_item_card_list);
        if (parent00 != null) {
            updateChildView(parent00);
        }

        StyledRelativeLayout parent15 = (StyledRelativeLayout) scheduleItemIntervalView15.findViewById(R.id.cc_my_schedule_item_card_list);
        if (parent15 != null) {
            updateChildView(parent15);
        }

        StyledRelativeLayout parent30 = (StyledRelativeLayout) scheduleItemIntervalView30.findViewById(R.id.cc_my_schedule_item_card_list);
        if (parent30 != null) {
            updateChildView(parent30);
        }

        StyledRelativeLayout parent45 = (StyledRelativeLayout) scheduleItemIntervalView45.findViewById(R.id.cc_my_schedule_item_card_list);
        if (parent45 != null) {
            updateChildView(parent45);
        }
        updateTimeIndicator();

    }

    /**
     * Only RelativeLayout children with an item tag are cards; the toggle ImageButton is skipped.
     * Each card asks its item for a response state and restyles in the callback, and
     * setupResponseState still checks the item's own fields first, so the state only decides the
     * label for items that reach its last case.
     */
    private void updateChildView(StyledRelativeLayout parent) {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof RelativeLayout) {
                    final RelativeLayout child = (RelativeLayout) view;
                    final ScheduleItem item = (ScheduleItem) child.getTag(R.id.cc_my_schedule_card_schedule_item);
                    if (item != null) {
                        GetResponseStateCallback responseCallback = new GetResponseStateCallback() {

                            @Override
                            public void onCallback(State state) {
                                setupResponseState(state, child);
                            }
                        };
                        item.getResponseState(responseCallback);
                    }
                }
            }
        }
    }
}
