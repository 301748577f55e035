/*
 * Tints an image button's image with its styled tint colour and writes its content description
 * centred in its bottom padding. The constructor sets up the word paint, onMeasure widens the
 * button to fit the word, and onDraw writes it after the image. Measuring adds no height, so the
 * layout's bottom padding must leave room for the text.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.pelnenix.view.util.StyleManager;

/**
 * An image button drawn in its styled tint colour from the screen's theme, with its word (its content
 * description) written in its bottom padding.
 */
public class StyledImageButton extends ImageButton {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StyledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int tint = StyleManager.styledColors(context, attrs)[StyleManager.TINT];
        if (tint != 0) {
            // SRC_ATOP recolours only the image's drawn pixels and keeps its shape.
            setColorFilter(StyleManager.color(this, tint), PorterDuff.Mode.SRC_ATOP);
        }
        // Without a tint the image keeps its own colours and the word is dark grey.
        wordPaint.setColor(tint != 0 ? StyleManager.color(this, tint) : Color.DKGRAY);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp, so it follows the user's font scale.
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** Wide enough for the word. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. a word 70.2 px wide with 8 px padding each side needs 71 + 16 = 87 px. The larger
        // of that and the image's width is used, then clamped by the parent's spec in resolveSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence word = getContentDescription();
        if (word != null) {
            int width = (int) Math.ceil(wordPaint.measureText(word.toString())) + getPaddingLeft() + getPaddingRight();
            setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            Paint.FontMetrics metrics = wordPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the text on the middle of the bottom
            // padding, e.g. height 100, bottom padding 24, ascent -30, descent 8: baseline 100 -
            // 12 + 11 = 99.
            float baseline = getHeight() - getPaddingBottom() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(word.toString(), getWidth() / 2f, baseline, wordPaint);
        }
    }
}
