/*
 * Button that keeps a checked state in its selected flag and tints its compound drawables to
 * match. The constructor reads ignoreUncheckedColor and sets default color resource ids.
 * setCheckedState resolves those ids when called, and refreshThemeValues reapplies them for the
 * current selection.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelnenix.bearing.R;

public class StyledCustomToggleButton extends Button implements IThemeable {

    /**
     * Both fields hold color resource ids, not color values; setCheckedState resolves them with
     * getResources().getColor, so the setters expect ids as well.
     */
    int checkedColor;
    int uncheckedColor;
    private boolean ignoreUncheckedColor;
    private PorterDuff.Mode porterDuffMode;


    public StyledCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.StyledCustomToggleButton, 0, 0);

        ignoreUncheckedColor = attributes.getBoolean(R.styleable.StyledCustomToggleButton_ignoreUncheckedColor, false);

        setCheckedColor(com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base);
        setUncheckedColor(com.pelnenix.appvCT0xJrfV3.R.color.cc_dark_grey);
        porterDuffMode = PorterDuff.Mode.SRC_ATOP;
        setTextColor(getResources().getColor(com.pelnenix.appvCT0xJrfV3.R.color.cc_medium_dark_grey));
    }

    public void setCheckedState(boolean checkedState) {
        setSelected(checkedState);
        Drawable[] drawables = getCompoundDrawables();
        for(Drawable drawable : drawables) {
            if (drawable != null) {
                if (checkedState) {
                    drawable.setColorFilter(getResources().getColor(checkedColor), porterDuffMode);
                } else {
                    // With ignoreUncheckedColor set, an unchecked drawable loses any filter and
                    // shows its own colors.
                    if (ignoreUncheckedColor) {
                        drawable.setColorFilter(null);
                    } else {
                        drawable.setColorFilter(getResources().getColor(uncheckedColor), porterDuffMode);
                    }
                }
            }
        }
    }

    public void setCheckedColor(int color) {
        this.checkedColor = color;
    }

    public void setUncheckedColor(int color) {
        this.uncheckedColor = color;
    }

    /**
     * Calling this after changing the colors applies them without altering the selection.
     */
    @Override
    public void refreshThemeValues() {
        setCheckedState(isSelected());
    }

    @Override
    public void setThemedImage(Drawable img) {
        // Color filters are applied in setCheckedState, not here.
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }
}
