// Stand-in for the Android support library's design Snackbar: shows its text in a bar at the bottom of
// the nearest content frame for the given time.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        float dp = parent.getResources().getDisplayMetrics().density;
        view.setPadding(Math.round(24 * dp), Math.round(14 * dp), Math.round(24 * dp), Math.round(14 * dp));
        view.setMaxLines(2);
    }

    /**
     * The support library also accepts a CoordinatorLayout as the parent and prefers it; this stub
     * only stops at FrameLayouts, ending at android.R.id.content or at the outermost FrameLayout
     * above view.
     */
    public static Snackbar make(View view, int resId, int duration) {
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        return new Snackbar(parent, view.getResources().getText(resId), duration);
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration == LENGTH_SHORT ? 1500 : duration);
    }
}
