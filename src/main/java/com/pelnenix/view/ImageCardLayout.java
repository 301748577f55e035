/*
 * Stacks an image above a description panel inside a card and keeps the description fully on
 * screen when the card is too short for both. The constructors inflate the card layout into this
 * view, and onFinishInflate looks up the two children. onMeasure shrinks the image to the space
 * left over, and onLayout places the description below the image or pins it to the bottom edge.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnenix.appvCT0xJrfV3.R;

public class ImageCardLayout extends LinearLayout {
    LinearLayout cardDescription;
    ImageView imageView;

    public ImageCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.custom_image_card_layout, this, true);
    }

    public ImageCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_image_card_layout, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero used space makes each child measure against the whole card.
        int neededWidthUsed = 0;
        int neededHeightUsed = 0;

        measureChildWithMargins(imageView, widthMeasureSpec, neededWidthUsed, heightMeasureSpec, neededHeightUsed);
        measureChildWithMargins(cardDescription, widthMeasureSpec, neededWidthUsed, heightMeasureSpec, neededHeightUsed);

        int cardDescriptionMeasuredHeight = cardDescription.getMeasuredHeight();
        int imageViewMeasuredHeight = imageView.getMeasuredHeight();

        // Example: image 300, description 120 and layout 380 give 420 > 380, so the image is
        // remeasured with at most 380 - 120 = 260.
        if(imageViewMeasuredHeight+cardDescriptionMeasuredHeight > getMeasuredHeight()) {
            int imageViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredHeight() - cardDescriptionMeasuredHeight, MeasureSpec.AT_MOST);
           // The full width spec is reused, so only the height is constrained here.
           imageView.measure(widthMeasureSpec, imageViewHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Converts to local coordinates, since children are laid out relative to this view and
        // only width and height matter.
        r -= l; b -= t;
        l = 0; t = 0;
        int imageViewHeight = imageView.getMeasuredHeight();
        int imageViewBottom = t + imageViewHeight;
        imageView.layout(l,t,r, imageViewBottom);

        int descriptionHeight = cardDescription.getMeasuredHeight();

        int cardDescriptionTop = t+imageViewHeight;
        // Example: height 380 and description 120 cap its top at 260, so an image taller than 260
        // is overlapped by the description.
        if (cardDescriptionTop > b - descriptionHeight) {
            cardDescriptionTop = b - descriptionHeight;
        }
        cardDescription.layout(
                l,
                cardDescriptionTop,
                r,
                cardDescriptionTop + descriptionHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardDescription = (LinearLayout) findViewById(R.id.card_description_container);
        imageView = (ImageView) findViewById(R.id.imageView);
    }
}
