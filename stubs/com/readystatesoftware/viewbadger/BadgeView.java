// Stand-in for the Android ViewBadger library (com.readystatesoftware.viewbadger, not served): a
// small rounded TextView drawn over the top-right corner of its target view. It starts hidden.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;

    /**
     * With wrapTarget the target is put in a new FrameLayout, which takes its place and layout
     * params, and the badge goes over it there; otherwise the badge is added to the target's own
     * parent (a FrameLayout).
     */
    public BadgeView(Context context, View target, boolean wrapTarget) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setBadgeBackgroundColor(0xFFCC3333);
        setVisibility(GONE);

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (wrapTarget) {
            FrameLayout container = new FrameLayout(context);
            if (parent != null) {
                int index = parent.indexOfChild(target);
                parent.removeView(target);
                parent.addView(container, index, target.getLayoutParams());
            } else if (target.getLayoutParams() != null) {
                container.setLayoutParams(target.getLayoutParams());
            }
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            container.addView(this, badgeParams);
        } else {
            parent.addView(this, badgeParams);
        }
    }

    public View getTarget() {
        return target;
    }

    public void setBadgeMargin(int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, margin, margin, 0);
        requestLayout();
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackground(background);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
