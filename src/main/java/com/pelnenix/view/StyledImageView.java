package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.view.util.StyleManager;

/**
 * An image view drawn in a themed colour: the tint, or the tint target while selected (e.g. add / remove).
 * Colours are colour resources looked up through the screen's theme.
 */
public class StyledImageView extends ImageView {

    private int tintRes;
    private int tintTargetRes;

    public StyledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] styled = StyleManager.styledColors(context, attrs);
        tintRes = styled[StyleManager.TINT];
        tintTargetRes = styled[StyleManager.TINT_TARGET];
        // Applied once here; later setters take effect only through refreshThemeValues.
        refreshThemeValues();
    }

    /**
     * Does not repaint; call refreshThemeValues afterwards.
     */
    public void setTint(int colorRes) {
        this.tintRes = colorRes;
    }

    /** The colour while selected. */
    public void setTintTarget(int colorRes) {
        this.tintTargetRes = colorRes;
    }

    public void refreshThemeValues() {
        // The target colour applies only while selected and set; a resource id of 0 clears the
        // filter.
        int colorRes = isSelected() && tintTargetRes != 0 ? tintTargetRes : tintRes;
        if (colorRes != 0) {
            setColorFilter(StyleManager.color(this, colorRes), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }

    /** Shows the image in its own colours. */
    public void clearTintAndColorFilter() {
        // Zeroed, so a later selection change or refresh does not bring the tint back.
        tintRes = 0;
        tintTargetRes = 0;
        clearColorFilter();
    }

    @Override
    public void setSelected(boolean selected) {
        // super first, so refreshThemeValues reads the new selected state.
        super.setSelected(selected);
        refreshThemeValues();
    }
}
