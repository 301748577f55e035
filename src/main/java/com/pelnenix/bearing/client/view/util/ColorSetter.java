/*
 * Holds an icon/label color and a background color, and uses them to tint drawables and build view
 * backgrounds. Setting the background also records whether it is dark, and
 * getBackgroundDependentColor uses that flag to pick white or the dark grey. Listeners are not
 * told about changes automatically: callers set the colors and then call notifyListener.
 */
package com.pelnenix.bearing.client.view.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.RGBColor;

public class ColorSetter
{
    private ColorSetterListener listener;

    /**
     * Resolved once, when the class loads, through the application context, so that context must
     * be available before ColorSetter is first touched.
     */
    public static final int COLOR_DARK = ApplicationDelegate.getContext().getResources().getColor(R.color.cc_dark_grey);
    private int iconLabelColor = COLOR_DARK;
    private int backgroundColor = Color.WHITE;
    private boolean hasDarkBackground;

    public void setListener(ColorSetterListener listener)
    {
        this.listener = listener;
    }

    public void notifyListener()
    {
        if (listener != null)
        {
            listener.notifyColorsUpdated();
        }
    }

    public void setIconLabelColor(int iconLabelColor)
    {
        this.iconLabelColor = iconLabelColor;
    }

    public int getIconLabelColor()
    {
        return this.iconLabelColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        // The darkness flag is cached here and is false until this setter runs, so the default
        // white background counts as light.
        this.hasDarkBackground = RGBColor.isDark(backgroundColor);
    }

    public int getBackgroundColor()
    {
        return this.backgroundColor;
    }


    public void tintWithIconLabelColor(Drawable image)
    {
        if (image != null)
        {
            // MULTIPLY scales each pixel channel by the color, so white areas of the image take
            // the color exactly and darker areas stay darker.
            image.setColorFilter(iconLabelColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void tintForBackground(Drawable image)
    {
        if (image != null)
        {
            image.setColorFilter(getBackgroundDependentColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setSelectorBackground(View view)
    {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[] {android.R.attr.state_pressed},
                ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
        states.addState(new int[] {android.R.attr.state_focused},
                ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
        states.addState(new int[] {},
                new ColorDrawable(getBackgroundColor() & 0x00ffffff));
        view.setBackground(states);
    }

    public int getBackgroundDependentColor()
    {
        return getBackgroundDependentColor(true);
    }

    /**
     * With contrasting true, a dark background gives white and a light one gives the dark grey;
     * false returns the opposite, matching the background's tone.
     */
    public int getBackgroundDependentColor(boolean contrasting)
    {
        if (contrasting)
        {
            return hasDarkBackground ? Color.WHITE : COLOR_DARK;
        } else
        {
            return hasDarkBackground ? COLOR_DARK : Color.WHITE;
        }
    }

    public interface ColorSetterListener
    {
        public abstract void notifyColorsUpdated();
    }
}
