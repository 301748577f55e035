/*
 * Builds a vertical button from two children made in code, a 48 dp square icon over a text label,
 * both centred horizontally. setLaunchItem fills both from one launch item and tags the button
 * with it, so a click handler can read the item back through getTag. A handler given to
 * setBitmapHandler should come before setLaunchItem, or the first icon loads through the icon's
 * default handler.
 */
package com.pelnenix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.view.util.StyleManager;

/**
 * A launch-area button: the launch item's themed icon over its name, in the theme's event_icons_tint. The
 * button is tagged with its launch item, which is what a click opens.
 */
public class StyledLaunchButton extends LinearLayout {

    private final LoadableImageView icon;
    private final TextView label;

    public StyledLaunchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        // 48 dp in pixels, rounded, e.g. 144 px at density 3.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        icon = new LoadableImageView(context, null);
        addView(icon, new LayoutParams(size, size));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        // Longer names are cut after two lines with an ellipsis.
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(StyleManager.color(this, com.pelnenix.appvCT0xJrfV3.R.color.event_icons_tint));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBitmapHandler(ILoadableHandler handler) {
        icon.setBitmapHandler(handler);
    }

    public void setLaunchItem(LaunchItem item) {
        setTag(item);
        // The display name is preferred, and an empty or null one falls back to the plain name.
        label.setText(TextUtils.isEmpty(item.getDisplayName()) ? item.getName() : item.getDisplayName());
        icon.setLoadable(item.getLoadable(getResources()));
    }
}
