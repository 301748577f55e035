// Stand-in for the Android support library's ViewPager: shows the current page of its PagerAdapter with
// offscreen pages on either side, pages by setCurrentItem or a horizontal swipe (no settle animation).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current, limit = 1;
    private boolean firstLayout = true, inLayout, dragging;
    private float downX, downY, lastX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (!firstLayout) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setOffscreenPageLimit(int limit) {
        this.limit = Math.max(1, limit);
        requestLayout();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        if (!firstLayout) {
            populate();
            // Jumps to the page and reports one onPageScrolled even when the item is unchanged.
            // The support library returns early for an unchanged item once its pages exist.
            scrollTo(item * pageWidth(), 0);
            scrolled();
        }
        if (changed) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPageSelected(item);
            }
        }
        requestLayout();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        adapter.startUpdate(this);
        // Reads getCount fresh on each pass and never checks it against the last pass. The support
        // library throws IllegalStateException when the count changed without
        // notifyDataSetChanged.
        int lo = Math.max(0, current - limit), hi = Math.min(adapter.getCount() - 1, current + limit);
        Object primary = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < lo || ii.position > hi) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = lo; p <= hi; p++) {
            ItemInfo ii = item(p);
            if (ii == null) {
                items.add(ii = new ItemInfo(p, adapter.instantiateItem(this, p)));
            }
            if (p == current) {
                primary = ii.object;
            }
        }
        adapter.setPrimaryItem(this, current, primary);
        adapter.finishUpdate(this);
    }

    private ItemInfo item(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private void dataSetChanged() {
        boolean updating = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            int p = adapter.getItemPosition(ii.object);
            if (p == PagerAdapter.POSITION_NONE) {
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            } else if (p != PagerAdapter.POSITION_UNCHANGED) {
                // Only the item moves, and current keeps its old index. The support library moves
                // the current page along with its object.
                ii.position = p;
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        current = Math.max(0, Math.min(current, adapter.getCount() - 1));
        if (!firstLayout) {
            populate();
        }
        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        inLayout = true;
        populate();
        inLayout = false;
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (ItemInfo ii : items) {
                if (adapter.isViewFromObject(child, ii.object)) {
                    int left = getPaddingLeft() + ii.position * w;
                    child.layout(left, getPaddingTop(), left + w, b - t - getPaddingBottom());
                }
            }
        }
        if (!dragging) {
            scrollTo(current * w, 0);
        }
        firstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        drag(ev, true);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev, false);
        return adapter != null;
    }

    private void drag(MotionEvent ev, boolean intercept) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once horizontal travel is past the slop and greater than the
                // vertical travel. The support library wants it over twice the vertical, and first
                // lets children that scroll horizontally take the gesture.
                if (!dragging && adapter != null && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = downX + Math.signum(x - downX) * touchSlop;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    state(SCROLL_STATE_DRAGGING);
                }
                if (dragging && !intercept) {
                    int max = (adapter.getCount() - 1) * pageWidth();
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
                    lastX = x;
                    scrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int moved = getScrollX() - current * pageWidth();
                    state(SCROLL_STATE_SETTLING);
                    // The page is chosen by distance alone, a quarter page either way. With 1000
                    // px pages, current 2 and scrollX 2300, moved is 300 > 250, so the pager goes
                    // to page 3. The support library also weighs fling velocity.
                    setCurrentItem(current + (moved > pageWidth() / 4 ? 1 : moved < -pageWidth() / 4 ? -1 : 0));
                    state(SCROLL_STATE_IDLE);
                }
                break;
        }
    }

    private void state(int s) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPageScrollStateChanged(s);
        }
    }

    private void scrolled() {
        int w = pageWidth(), x = getScrollX();
        if (w > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPageScrolled(x / w, (x % w) / (float) w, x % w);
            }
        }
    }

    private static class ItemInfo {
        int position;
        final Object object;

        ItemInfo(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
