/*
 * Draws a row of page dots between a left and a right arrow and keeps it in step with a
 * LaunchAreaPaginationView that calls it as its layout delegate. When the pager finishes a layout
 * with a new page count, the children are rebuilt with one inflated circle per page, and a layout
 * pass is posted. On every scroll, the pager's active page goes through onPageChanged, which dims
 * every circle but the active one and hides the arrow at either end. totalPages, activePage and
 * the circles vector are the state these paths share, and initChildren needs the arrows to be
 * inflated already.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.view.Arrow;
import com.pelnenix.view.Circle;

import java.util.Vector;

public class LaunchAreaPageIndicator extends ViewGroup implements LaunchAreaPaginationView.PaginationLayoutDelegate {
  private static final String TAG = LaunchAreaPageIndicator.class.getSimpleName();

  private LayoutInflater inflater;
  /**
   * Inflated circle layouts in child order, filled only by initChildren; updateColorStates casts
   * the circle_indicator view inside each one to Circle.
   */
  private Vector<View> circles;
  private Arrow leftArrow;
  private Arrow rightArrow;
  private int totalPages = 0;
  private boolean enabled = true;
  /**
   * Written by onPageChanged, didFinishLayout and state restore, and read whenever the children
   * are rebuilt.
   */
  int activePage = 0;

  public LaunchAreaPageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    initPageIndicator(context);
  }

  public LaunchAreaPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPageIndicator(context);
  }

  public LaunchAreaPageIndicator(Context context, View masterView) {
    super(context);
    initPageIndicator(context);
  }

  protected void initPageIndicator(Context context) {
    inflater = LayoutInflater.from(context);
    // The arrows are inflated once and reused by every rebuild, so they must exist before
    // initChildren runs below.
    leftArrow = (Arrow)inflater.inflate(R.layout.arrow_left, null);
    rightArrow = (Arrow)inflater.inflate(R.layout.arrow_right, null);

    initChildren();
  }

  Vector<View> getCircles() {
    if (circles == null) {
      circles = new Vector<View>();
    }
    return circles;
  }

  public void setTotalPages(int pages) {
    totalPages = pages;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = 0;
    int height = 0;
    int count = getChildCount();
    int spec = 0;
    float padding = 0;

    if (getResources() != null) {
      // Every child is measured as an exact square of page_indicator_width; without resources,
      // both the spec and the padding stay 0.
      spec = MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.page_indicator_width), MeasureSpec.EXACTLY);
      padding = getResources().getDimension(R.dimen.padding_standard);
    }

    for (int i = 0; i < count; i++) {
      View view = getChildAt(i);
      if (view != null) {
        view.measure(spec, spec);
        width += (int) (view.getMeasuredWidth() + padding);
        height = Math.max(height, view.getMeasuredHeight());
      }
    }

    // Drops the padding added after the last child: two arrows and three circles 20 wide with
    // padding 8 give 5 × (20 + 8) − 8 = 132.
    if (width > 0) {
      width -= padding;
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int offsetX = 0;
    int count = getChildCount();
    float paddingH = 0;

    if (getResources() != null) {
      paddingH = getResources().getDimension(R.dimen.padding_standard);
    }

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // GONE children take no slot; the arrows are only ever made INVISIBLE, so they keep their
      // space and the circles do not shift when one hides.
      if (child != null
              &&
              child.getVisibility() != View.GONE) {
        // Half the spare height, e.g. (40 − 20) / 2 = 10 pixels from the top.
        int offsetY = (int) getOffsetY(child);
        child.layout(offsetX, offsetY, offsetX + child.getMeasuredHeight(), offsetY + child.getMeasuredWidth());
        offsetX += (int) (child.getMeasuredWidth() + paddingH);
      }
    }
  }

  public void onPageChanged(int activePage) {
    //update displayed arrows and circles
    if (activePage != this.activePage)
    {
      this.activePage = activePage;
      updateColorStates(activePage);
    }
  }


  @Override
  public void onScrollChanged(LaunchAreaPaginationView pagination) {
    onPageChanged(pagination.getActivePage());
  }

  @Override
  public void didFinishLayout(LaunchAreaPaginationView pagination) {
    //refresh only if total pages count has changed
    if (totalPages != pagination.getTotalPages()) {
      setTotalPages(pagination.getTotalPages());
      activePage = pagination.getActivePage();
      initChildren();
      // This runs inside the pager's onLayout, so the new layout request is posted to run after
      // that pass returns rather than from within it.
      post(new Runnable() {
        @Override
        public void run() {
          requestLayout();
        }
      });
    }
  }

  protected synchronized void initChildren() {
    // Removing every child first lets the same arrow instances be added again, because a view that
    // already has a parent cannot be added a second time.
    removeAllViews();
    getCircles().clear();
    addView(leftArrow);
    for (int i = 0; i < totalPages; i++) {
      View circleLayout = inflater.inflate(R.layout.view_circle, null);
      circles.add(circleLayout);
      addView(circleLayout);
    }
    addView(rightArrow);
    updateColorStates(activePage);
  }

  public void updateColorStates(int activePage) {
    // With no pages, or when disabled, the whole indicator is GONE; otherwise it is made visible
    // again.
    if (enabled && totalPages > 0) {
      setVisibility(View.VISIBLE);

      //hide/show arrows
      if (activePage == 0) {
        leftArrow.setVisibility(View.INVISIBLE);
      }
      else {
        leftArrow.setVisibility(View.VISIBLE);
      }

      // With 3 pages and page 2 active, the left arrow shows and the right one hides because 2 < 2
      // fails; on page 0 the left arrow hides instead.
      if (activePage < totalPages - 1 ) {
        rightArrow.setVisibility(View.VISIBLE);
      }
      else {
        rightArrow.setVisibility(View.INVISIBLE);
      }

      for (int i = 0; i < circles.size(); i++) {
        Circle circle = (Circle)circles.get(i).findViewById(R.id.circle_indicator);
        if (i == activePage) {
          // The active circle is fully opaque and every other circle is at half alpha; an
          // activePage outside 0..size−1 leaves all of them at 0.5.
          circle.setAlpha(1.0f);
        }
        else {
          circle.setAlpha(0.5f);
        }
      }
    }
    else {
      setVisibility(View.GONE);
    }
  }

  float getOffsetY(View child) {
    return (getMeasuredHeight() - child.getMeasuredHeight()) / 2.0f;
  }


  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);
    savedState.activePage = activePage;
    return savedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Expects the SavedState built by onSaveInstanceState; restoring only sets the field.
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    activePage = savedState.activePage;
  }

  public static class SavedState extends BaseSavedState {

    int activePage = 0;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      activePage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      // The superclass state is written first and the int after it, matching the read order in the
      // Parcel constructor.
      super.writeToParcel(out, flags);
      out.writeInt(activePage);
    }

    @Override
    public String toString() {
      String str = super.toString();
      str += "activePage = " + activePage;
      return str;
    }

    public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
