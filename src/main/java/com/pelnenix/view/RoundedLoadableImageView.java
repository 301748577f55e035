/*
 * Clips the normal image drawing to the largest circle centred in the view, so any loaded image
 * shows round.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A loadable image view drawn as a circle (avatars).
 */
public class RoundedLoadableImageView extends LoadableImageView {

    private final Path clip = new Path();

    public RoundedLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // E.g. an 80x60 view gives radius 30 at (40, 30); padding is not taken into account.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Drops the clip saved above so later drawing is not clipped.
        canvas.restore();
    }
}
