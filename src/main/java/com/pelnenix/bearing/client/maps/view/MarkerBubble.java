/*
 * Draws a popup bubble: a gradient body with a black rectangular outline and a triangular pointer
 * centred beneath it, leaving vOffset pixels empty below the pointer. When measured with an
 * UNSPECIFIED height, it adds the pointer height and vOffset to the content height it is given.
 * onSizeChanged then rebuilds the body rectangle and pointer path from the new size, and onDraw
 * paints them. Both constructors call init, because measuring and drawing need the gradient and
 * paints it creates.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelnenix.bearing.R;

public class MarkerBubble extends View {

    /**
     * The pointer is 30dp wide and 30dp tall, converted to pixels for the screen density, for
     * example 90px at density 3.
     */
    final float carrotWidthInterpolated = TypedValue.applyDimension(TypedValue
            .COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    final float carrotHeightInterpolated = TypedValue.applyDimension(TypedValue
            .COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    /**
     * The default space below the pointer is the intrinsic height of the marker_default drawable;
     * setVOffset replaces it.
     */
    int vOffset = getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight();

    Paint bodyFill;
    Paint bodyStroke;
    Paint carrotFill;
    Path carrotPath;
    RectF bubbleBody;
    float rounding;
    GradientDrawable gradient;

    // ----------
    // Constructors
    // ----------

    public MarkerBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerBubble(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let width be defined by parent
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Gradient bounds take the incoming height before the pointer and offset are added, so the
        // gradient covers only the body area.
        gradient.setBounds(0,0, width,height);

        // We define height
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // Example: 118px of content, a 90px pointer and a 60px offset give 268px. Other modes
            // keep the given height unchanged.
            height = (int) (height + carrotHeightInterpolated);
            height = height + vOffset;
        }

        setMeasuredDimension(width, height);
    }

    public RectF getBubbleBody() {
        return bubbleBody;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient goes first, then the outline and the pointer over it; the pointer is filled
        // with bodyFill's default paint and then outlined.
        gradient.draw(canvas);
        canvas.drawRoundRect(bubbleBody, rounding, rounding, bodyStroke);
        canvas.drawPath(carrotPath, bodyFill);
        canvas.drawPath(carrotPath, bodyStroke);
    }

    // ----------
    // Helper methods
    // ----------

    protected void init() {
        gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                getResources().getColor(com.pelnenix.appvCT0xJrfV3.R.color.map_popup_gradient_start),
                getResources().getColor(com.pelnenix.appvCT0xJrfV3.R.color.map_popup_gradient_end)
        });


        // Body fill.
        bodyFill = new Paint();

        // Carrot fill.
        carrotFill = new Paint();
        carrotFill.setStyle(Paint.Style.FILL);
        carrotFill.setColor(Color.BLACK);

        // Body stroke.
        bodyStroke = new Paint();
        bodyStroke.setStyle(Paint.Style.STROKE);
        bodyStroke.setColor(Color.BLACK);
    }

    void updatePath() {
        updateRectangle();
        updateCarrot();

    }

    void updateRectangle() {
        float left = getLeft();
        float right = left + getMeasuredWidth();
        float top = getTop();
        // The body ends where the pointer starts: the measured height minus the pointer height and
        // vOffset. Left and top come from the position in the parent, which MapMarkerView sets to
        // 0,0.
        float bottom = (top + getMeasuredHeight()) - carrotHeightInterpolated - vOffset;

        bubbleBody = new RectF(left, top, right, bottom);
    }

    void updateCarrot() {
        // Integer division halves the width before half the pointer width is taken off, centring
        // the triangle. Example: width 952 and pointer 90 give left 431 and right 521.
        float left = (getWidth() / 2) - (carrotWidthInterpolated / 2);
        float right = left + carrotWidthInterpolated;
        float top = (getHeight() - (carrotHeightInterpolated + vOffset));
        float bottom = (getHeight()) - vOffset;

        // The triangle runs along the top edge from left to right, down to the centred tip at
        // bottom, and back to the start.
        carrotPath = new Path();
        carrotPath.moveTo(left, top);
        carrotPath.lineTo(right, top);
        carrotPath.lineTo(left + (carrotWidthInterpolated / 2), bottom);
        carrotPath.lineTo(left, top);
    }

    /**
     * Only repaints; the stored path keeps the old offset until the next size change rebuilds it.
     */
    public void setVOffset(int vOffset) {
        this.vOffset = vOffset;
        invalidate();
    }
}
