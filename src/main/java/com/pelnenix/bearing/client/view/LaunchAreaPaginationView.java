/*
 * Pages a horizontally scrolling dashboard one view width at a time and reports its position to a
 * delegate. Touches go first to a GestureDetector whose fling listener steps to the next or
 * previous page; any other release or cancel snaps to the nearest whole page. The page count is
 * taken from the DashboardLayout child on each measure once the view has a width. Each layout
 * restores the offset of pageActive until a restore reports success, then calls the delegate's
 * didFinishLayout. pageActive is the state shared by the touch handler, the step methods, layout
 * and saved state.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import java.lang.ref.WeakReference;

public class LaunchAreaPaginationView extends HorizontalScrollView {
  private static boolean DEBUG = DebugConstants.DEBUG_PAGINATION;

  protected final GestureDetector gestureDetector;

  /**
   * Held weakly, so the delegate must be kept alive elsewhere; once it is collected, getDelegate
   * returns null and the callbacks stop.
   */
  protected WeakReference<PaginationLayoutDelegate> delegate;
  int pageActive = 0;
  int totalPages = 0;
  int startPage = 1;
  private DashboardLayout dashboardLayout;
  private int childWidth = 0;
  /**
   * Stays true, and each layout scrolls to pageActive again, until scrollToPage reports success.
   */
  boolean scrollNeeded = true;

  public LaunchAreaPaginationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(context, new PaginationFlingListener());
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean toReturn = false;
        // Returning true consumes the event, so the scroll view's own touch handling does not
        // receive it.
        if (gestureDetector.onTouchEvent(event)) {
          //fling detected, it handles the scrolling
          toReturn = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
          toReturn = true;
          int scrollX = v.getScrollX();
          int measuredWidth = v.getMeasuredWidth();
          // Rounds to the nearest page: a width of 1000 and a scrollX of 1600 give (1600 + 500) /
          // 1000 = 2, so the view settles at 2000.
          pageActive = (scrollX + (measuredWidth / 2)) / measuredWidth;
          scrollX = pageActive * measuredWidth;
          smoothScrollTo(scrollX, 0);
        }
        return toReturn;
      }
    });
  }

  public boolean scrollToPage(int page, boolean animated) {
    if (DEBUG) CCLogger.log(getClass(), "scrollToPage", "page " + page);
    boolean success = false;
    int myWidth = getMeasuredWidth();
    int scrollX = page * myWidth;
    // Success needs the target offset to exceed one width, so pages 0 and 1 always report false
    // even though the scroll below still runs; the width must also exceed childWidth.
    if (scrollX > myWidth
            &&
            myWidth > childWidth) {
      success = true;
    }
    if (DEBUG) CCLogger.log(getClass(), "scrollToPage", "scrolling to " + scrollX + " of " + getMaxScrollAmount());
    if (animated) {
      smoothScrollTo(scrollX, 0);
    }
    else {
      scrollTo(scrollX, 0);
    }
    return success;
  }

  private DashboardLayout getDashboardLayout() {
    if (dashboardLayout == null) {
      // Found by id in this view's hierarchy on first use, then cached.
      dashboardLayout = (DashboardLayout) findViewById(R.id.cc_event_guide_launcher_button_area);
    }
    return dashboardLayout;
  }

  public int getActivePage() {
    return pageActive;
  }

  public void setStartPage(int page) {
    startPage = page;
  }

  protected void setTotalPages(int pages) {
    totalPages = pages;
  }

  public int getTotalPages() {
    return totalPages;
  }

  public void setDelegate(PaginationLayoutDelegate delegate) {
    this.delegate = new WeakReference<PaginationLayoutDelegate>(delegate);
  }

  public PaginationLayoutDelegate getDelegate() {
    return delegate == null ? null : delegate.get();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Queues a fresh layout after the size change, which reruns onLayout's scroll restore and the
    // delegate callback with the new width.
    post(new Runnable() {
      @Override
      public void run() {
        requestLayout();
      }
    });
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Every scroll change, including each step of a smooth scroll, reaches the delegate, which
    // reads getActivePage.
    if (getDelegate() != null) {
      getDelegate().onScrollChanged(this);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (scrollNeeded) {
      // Restores the saved or current page without animation before the delegate is told that
      // layout finished.
      boolean success = scrollToPage(pageActive, false);
      if (success) {
        scrollNeeded = false;
      }
    }
    if (getDelegate() != null) {
      getDelegate().didFinishLayout(this);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The page count is recomputed after every measure, before layout and the delegate read it.
    refreshTotalPages();
  }

  protected int refreshTotalPages() {
    int toReturn;
    // Before the first layout the width is 0, so 0 is returned and totalPages keeps its old value.
    if (getWidth() == 0) {
      toReturn = 0;
    }
    else {
      DashboardLayout dashboard = getDashboardLayout();
      toReturn = dashboard.getPages();
      setTotalPages(toReturn);
      if (DEBUG) CCLogger.log(getClass().getSimpleName() + ":calculated " + totalPages + " total pages (" + childWidth + " / " + getWidth() + ")");
    }
    return toReturn;
  }

  public void scrollToPrevious() {
    if (DEBUG) CCLogger.log(getClass().getSimpleName() + ":Scroll view will go back a page");
    // Clamped at 0, so a backward fling on the first page just settles again at offset 0.
    pageActive = pageActive > 0 ? pageActive - 1 : 0;
    smoothScrollTo(pageActive * getWidth(), 0);
  }

  public void scrollToNext() {
    if (DEBUG) CCLogger.log(getClass().getSimpleName() + ":Scroll view will go forward a page");
    int width = getWidth();
    int move = (pageActive + 1) * width;
    // Stays put when the next page is more than one width away or this is the last page. With a
    // width of 1000, pageActive 1, a scrollX of 1200 and 4 pages, move is 2000 and the gap is 800,
    // so it scrolls to 2000 and pageActive becomes 2; from a scrollX of 900 the gap is 1100 and it
    // stays.
    if (move - getScrollX() > width || pageActive >= totalPages - 1) {
      smoothScrollTo(getScrollX(),0);
    }
    else {
      smoothScrollTo(move, 0);
      pageActive++;
    }
  }


  /**
   * Routes the fling listener's next and previous callbacks to the page-step methods.
   */
  private class PaginationFlingListener extends AFlingListener {
    @Override
    public void next() {
      scrollToNext();
    }

    @Override
    public void previous() {
      scrollToPrevious();
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();

    SavedState savedState = new SavedState(superState);
    savedState.activePage = pageActive;

    return savedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Expects the SavedState from onSaveInstanceState; the restored page is scrolled to on the
    // next layout while scrollNeeded is still true.
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    pageActive = savedState.activePage;
  }

  /**
   * Each callback passes this pager, so the delegate can read getActivePage and getTotalPages.
   */
  public static interface PaginationLayoutDelegate {
    void didFinishLayout(LaunchAreaPaginationView pagination);

    void onScrollChanged(LaunchAreaPaginationView pagination);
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
      // pageActive is written after the superclass state and read back in the same order by the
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

    public static final Creator<SavedState> CREATOR
            = new Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
