/*
 * A linked text body that collapses to five lines, with a show more/show less toggle.
 * setExpandableData sets the text and flags a relayout. The next onMeasure measures the text at
 * full length and, when it runs past five lines, applies the collapsed cap and shows the toggle.
 * Tapping the toggle animates the text height between the fifth line and the last, and the
 * collapsed flag in the shared ExpandableText is flipped only when the animation ends.
 */
package com.pelnenix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.util.NXLinkify;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	protected TextView mainTextContent;
    protected TextView showMoreIndicator;

    private boolean relayout = false;
    /**
     * True while a height animation runs; onInterceptTouchEvent uses it to keep taps away from
     * children until the animation finishes.
     */
    private boolean isAnimating;

    ExpandableText data;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableTextView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        if (showMoreIndicator.getVisibility() == View.VISIBLE) {
            // The label shows the action available after this toggle, so collapsed text switches
            // to show less.
            showMoreIndicator.setText(
                            !data.isCollapsed() ?
                            R.string.detail_page_show_more :
                            R.string.detail_page_show_less);
            fireExpandCollapseAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while animating stops further clicks on the toggle from starting a second
        // animation against a flag that has not yet flipped.
        return isAnimating;
    }

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViews();
    }

    public TextView getTextView() {
        return mainTextContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line count is only recomputed once per setExpandableData, so later layouts skip the
        // double measure pass.
        if (relayout && getVisibility() != GONE) {
            relayout = false;
            showMoreIndicator.setVisibility(View.GONE);
            // Lifting the line cap first makes getLineCount report the full length rather than a
            // previously applied five.
            mainTextContent.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (mainTextContent.getLineCount() > 5) {
                if (data.isCollapsed()) {
                    mainTextContent.setMaxLines(5);
                }
                showMoreIndicator.setText(
                         data.isCollapsed() ?
                        R.string.detail_page_show_more :
                        R.string.detail_page_show_less);
                showMoreIndicator.setVisibility(View.VISIBLE);
                // Measured again because the cap and the now visible indicator change the height.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fireExpandCollapseAnimation() {
        ObjectAnimator animation;
        if (data.isCollapsed()) {
            // getLineBounds returns the baseline of a line, so the expanded target is the last
            // line's baseline. The collapsed target below uses index 4, the fifth line, matching
            // the five-line cap.
            int targetHeight = mainTextContent.getLineBounds(mainTextContent.getLineCount() - 1, null);

            animation = ObjectAnimator.ofInt(mainTextContent, "height", targetHeight);
            animation.setDuration(300);
        } else {
            int targetHeight = mainTextContent.getLineBounds(4, null);

            animation = ObjectAnimator.ofInt(mainTextContent, "height", targetHeight);
            animation.setDuration(300);
        }

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                data.setIsCollapsed(!data.isCollapsed());
                if (data.isCollapsed()) {
                    mainTextContent.setMaxLines(5);
                } else {
                    mainTextContent.setMaxLines(Integer.MAX_VALUE);
                }

                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });

        animation.start();
    }

    private void findViews() {
        mainTextContent = (TextView) findViewById(com.pelnenix.appvCT0xJrfV3.R.id.view_session_detail_description);
        showMoreIndicator = (TextView) findViewById(com.pelnenix.appvCT0xJrfV3.R.id.view_session_detail_show_more);
        showMoreIndicator.setOnClickListener(this);
    }

    public void setExpandableData(ExpandableText data) {
        relayout = true;

        NXLinkify.setDescription(data.getText(), mainTextContent, getContext());
        this.data = data;
    }
}
