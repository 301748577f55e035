package com.pelnenix.bearing.client.eventguide.messaging.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.RoundedLoadableImageView;

/**
 * Lays out a message card. The avatar sits at the left, vertically centred. The author is beside
 * it at the top, with the content under the author. The date is flush right, with its bottom lined
 * up with the content's bottom. The children come from element_card_message_contents, inflated in
 * onFinishInflate.
 */
@Deprecated
public class CardMessageLayout extends ViewGroup {
    public static final boolean DEBUG = DebugConstants.DEBUG_MESSAGING;
    private static final String TAG = CardMessageLayout.class.getSimpleName();
    RoundedLoadableImageView imageView;
    TextView dateView;
    TextView messageContentView;
    TextView authorView;

    public CardMessageLayout(Context context) {
        super(context);
    }

    public CardMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These setters do nothing until onFinishInflate has found the child views.
     */
    public void setImageView(ILoadable loadable) {
        if (imageView != null) {
            imageView.setLoadable(loadable);
        }
    }

    public void setMessageContent(String messageContent) {
        if (messageContentView != null) {
            messageContentView.setText(messageContent);
        }
    }

    public void setAuthor(String author) {
        if (authorView != null) {
            authorView.setText(author);
        }
    }

    public void setDate(String date) {
        if (dateView != null) {
            dateView.setText(date);
        }
    }

    public void setBitmapHandler(BitmapHandler handler) {
        if (imageView != null) {
            imageView.setBitmapHandler(handler);
        }
    }

    /**
     * Children must carry MarginLayoutParams. measureChildWithMargins and onLayout both cast to
     * that type.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returns null when there is no context.
        return getContext() != null ? new MarginLayoutParams(getContext(), attrs) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default dimension set here is replaced below. The width is always the spec size, in
        // every measure mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // we need to know the width (set in XML if we aren't to go fullscreen wide

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int paddingWidth = paddingLeft + paddingRight;
        int paddingHeight = paddingTop + paddingBottom;

        // first we measure our view
        measureChildWithMargins(dateView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(imageView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(authorView, widthMeasureSpec, imageView.getMeasuredWidth()
                + paddingWidth, heightMeasureSpec, 0);

        int horizMarginsForSiblings = getMarginsHForView(imageView);
        horizMarginsForSiblings += getMarginsHForView(dateView);
        // Now we can measure, using the width of the image and the date view, and taking
        // the avatar and date margins into account

        measureChildWithMargins(messageContentView, widthMeasureSpec,
                imageView.getMeasuredWidth() + dateView.getMeasuredWidth()
                        + horizMarginsForSiblings, heightMeasureSpec, 0);

        // Author and content stack vertically with their margins, unless the avatar plus its
        // margins is taller. Padding is added afterwards. Example: 20 + 60 + 8 + 8 = 96 beats 48 +
        // 16 = 64, so the height is 96 + 16 = 112.
        int totalMeasuredHeight = messageContentView.getMeasuredHeight();
        totalMeasuredHeight += authorView.getMeasuredHeight();
        totalMeasuredHeight += getMarginsVForView(messageContentView);
        totalMeasuredHeight += getMarginsVForView(authorView);
        totalMeasuredHeight = Math.max(totalMeasuredHeight,
                imageView.getMeasuredHeight() + getMarginsVForView(imageView));

        setMeasuredDimension(sizeWidth, totalMeasuredHeight + paddingHeight);
        if (DEBUG) {
            CCLogger.verbose(TAG, "onMeasure: ",
                    String.format("layout set to %s x %s", sizeWidth, totalMeasuredHeight
                            + paddingHeight));
        }

    }

    // small utility to pull the vertical margins from the given view as defined in it's LayoutParams
    private int getMarginsVForView(View view) {
        // A view with no params counts as zero margin.
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        return params == null ? 0 : params.topMargin + params.bottomMargin;
    }

    // small utility to pull the horizontal margins from the given view as defined in it's LayoutParams
    private int getMarginsHForView(View view) {
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        return params == null ? 0 : params.leftMargin + params.rightMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        if (DEBUG && !isInEditMode()) {
            CCLogger.verbose(TAG, "onLayout: ", String.format("%s %S %s %s", l, t, r, b));
        }

        int runningLeft = paddingLeft;

        //
        // Image Layout:
        //
        // Lay out a bitmap vertically centered, the left at the running left position
        // and go to the margin set for that view
        MarginLayoutParams imageLayoutParams =
                (MarginLayoutParams) imageView.getLayoutParams();
        // increment running from left margin
        runningLeft += imageLayoutParams.leftMargin;
        // get the difference in height from the height of this layout and the image
        int centeringDifference = (getMeasuredHeight() - imageView.getMeasuredHeight()) / 2;
        // The avatar is centred in the whole measured height, without regard to padding.
        // Example: height 112 and image 48 give a top of 32.
        int runningTop = centeringDifference;
        imageView.layout(runningLeft, runningTop, runningLeft + imageView.getMeasuredWidth(),
                runningTop + imageView.getMeasuredHeight());

        // the right edge of the image plus its right margin
        int rightOfImage = runningLeft + imageView.getMeasuredWidth() + imageLayoutParams.rightMargin;

        //
        // Author Layout:
        //
        // get the margins for the view
        MarginLayoutParams authorMargins = (MarginLayoutParams) authorView.getLayoutParams();
        // our Y coordinate should be the top padding plus the top margin
        runningTop = paddingTop + authorMargins.topMargin;
        // move in from the right of the image
        runningLeft = rightOfImage + authorMargins.leftMargin;
        // set up the layout of the author - the top will be our top, the right will be the running
        // left + the width
        authorView.layout(
                runningLeft,
                runningTop,
                runningLeft + authorView.getMeasuredWidth(),
                runningTop + authorView.getMeasuredHeight());


        //
        // Message Content Layout:
        //
        // Increment the running top for the author height.
        // Move in from the right of the image for the content margin just like the author view

        MarginLayoutParams contentLayoutParams =
                (MarginLayoutParams) messageContentView.getLayoutParams();

        runningTop += authorView.getMeasuredHeight();
        // this mimics what we did with author, so no need to repeat the comments
        runningTop += contentLayoutParams.topMargin;
        runningLeft = rightOfImage + contentLayoutParams.leftMargin;
        // put down the bottom of content, then lay out the rect with the runningLeft for
        // the left, the running top for the top + measured width to place right,
        // and the top + height of the text view
        int contentBottom = runningTop + messageContentView.getMeasuredHeight();
        messageContentView.layout(runningLeft, runningTop, runningLeft + messageContentView.getMeasuredWidth(), contentBottom);


        //
        // Date Layout:
        //

        // get the params
        MarginLayoutParams dateLayoutParams = (MarginLayoutParams) dateView.getLayoutParams();
        // use the total width, and subtract the right margin to place the far right side
        int rightDateEdge = getMeasuredWidth() - dateLayoutParams.rightMargin;
        // align the bottom of the date with the bottom of the content
        int dateTop = contentBottom - dateView.getMeasuredHeight();

        dateView.layout(rightDateEdge - dateView.getMeasuredWidth(), dateTop, rightDateEdge, contentBottom);


    }

    /**
     * Call this only after inflation. The child views are used here without null checks.
     */
    public void setIsNew(boolean isNew) {
        if (getResources() != null) {
            if (isNew) {
                // if it's new, we want it bold and the new color
                dateView.setTypeface(null, Typeface.BOLD);
                authorView.setTypeface(null, Typeface.BOLD);
                messageContentView.setTextColor(getResources().getColor(R.color.cc_inbox_message_text_new));
            } else {
                // otherwise put it in the old style - NOT bold and the old text color
                dateView.setTypeface(null, Typeface.NORMAL);
                authorView.setTypeface(null, Typeface.NORMAL);
                messageContentView.setTextColor(getResources().getColor(R.color.cc_inbox_message_text_old));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getContext() != null) {
            // With attachToRoot true the inflated views become direct children of this layout.
            // Their params then come from generateLayoutParams(AttributeSet). Measuring and layout
            // expect all four ids below to be present.
            LayoutInflater.from(getContext()).inflate(R.layout.element_card_message_contents, this, true);

            authorView = (TextView) findViewById(R.id.messaging_author);
            messageContentView = (TextView) findViewById(R.id.message_content);
            imageView = (RoundedLoadableImageView) findViewById(R.id.list_item_async_image);
            dateView = (TextView) findViewById(R.id.message_date);

            // some useful strings if we are in edit mode - this is for layout editor, not actual
            // runtime production.
            if (isInEditMode()) {
                dateView.setText("5:24pm");
                authorView.setText("Sam Rivers");
                messageContentView.setText("This is a cool thing that takes up a lot of room and demonstrates multiple lines of text.");
                imageView.setBackgroundResource(com.pelnenix.bearing.R.drawable.default_avatar_round);
            }
        }
    }
}
