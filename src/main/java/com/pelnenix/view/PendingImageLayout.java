package com.pelnenix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelnenix.appvCT0xJrfV3.R;

/**
 * PendingImageLayout shows a progress bar until its image is loaded, after
 * which onResourceReady() swaps the progress bar for the image view.
 *
 * The layout is expected to contain a progress bar and an imageView with
 * the id's progress_bar and image_view
 */
public class PendingImageLayout extends FrameLayout {
    /**
     * Both views are null until onFinishInflate has run findViews.
     */
    private ImageView mainImageView;
    private ProgressBar progressBar;

    /**
     * All shorter constructors chain into the three-argument one.
     */
    public PendingImageLayout(Context context) {
        this(context, null);
    }

    public PendingImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21 onwards.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    public PendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Subclasses override this to resolve extra views and should call super first.
     */
    protected void findViews() {
        mainImageView = (ImageView) findViewById(R.id.image_view);
        progressBar = (ProgressBar) findViewById(com.cvent.pollingsdk.R.id.progress_bar);
    }

    /**
     * Both views must be found in the layout, or this throws.
     */
    public void onResourceReady() {
        progressBar.setVisibility(View.GONE);
        mainImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViews();
    }

    public ImageView getImageView() {
        return mainImageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
