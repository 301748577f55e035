// Stand-in for the Android support library's RecyclerView: binds and lays out the visible items
// through its LayoutManager, recycles holders by view type, scrolls by touch or call, draws decorations.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    Adapter adapter;
    LayoutManager layout;
    final ArrayList<ViewHolder> attached = new ArrayList<>();
    final SparseArray<ViewHolder> scrap = new SparseArray<>();
    final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    final State state = new State();
    final Rect tmp = new Rect();
    boolean inPass;
    private final SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private final ItemAnimator itemAnimator = new SimpleItemAnimator();
    private final int touchSlop;
    private OnItemTouchListener touchTarget;
    private float downMain, downCross, lastMain;
    private boolean dragging;
    private int shownFirst = NO_POSITION, shownLast = NO_POSITION;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            changed(false, 0, Integer.MAX_VALUE);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            changed(false, positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            for (ViewHolder h : attached) {
                h.pos += h.pos >= positionStart ? itemCount : 0;
            }
            if (layout != null && !attached.isEmpty() && layout.anchorPos >= positionStart) {
                layout.anchorPos += itemCount;
            }
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            changed(true, positionStart, itemCount);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        clear();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        if (layout != null) {
            layout.anchorPos = 0;
            layout.anchorOffset = 0;
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * No check here stops one LayoutManager from being handed to a second RecyclerView: it is
     * simply re-pointed at this one. The library throws IllegalArgumentException when the
     * LayoutManager is already attached to another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        clear();
        layout = layoutManager;
        if (layoutManager != null) {
            layoutManager.rv = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        decorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (layout != null) {
            layout.scrollToPosition(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        if (layout != null) {
            layout.smoothScrollToPosition(this, state, position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (layout != null) {
            relayout(layout.orientation == VERTICAL ? y : x);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layout != null && layout.orientation == VERTICAL && layout.canScroll(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layout != null && layout.orientation == HORIZONTAL && layout.canScroll(direction);
    }

    /**
     * This stub reads the holder straight from the child's LayoutParams without checking who the
     * child's parent is. The library throws IllegalArgumentException when the view has a parent
     * that is not this RecyclerView.
     */
    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.pos;
    }

    @Override
    public void requestLayout() {
        if (!inPass) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int pw = getPaddingLeft() + getPaddingRight(), ph = getPaddingTop() + getPaddingBottom();
        if (layout == null) {
            setMeasuredDimension(resolveSize(pw, widthSpec), resolveSize(ph, heightSpec));
            return;
        }
        boolean v = layout.orientation == VERTICAL;
        int ms = v ? heightSpec : widthSpec, cs = v ? widthSpec : heightSpec, mp = v ? ph : pw, cp = v ? pw : ph;
        int mm = MeasureSpec.getMode(ms), cm = MeasureSpec.getMode(cs);
        int main = MeasureSpec.getSize(ms), cross = MeasureSpec.getSize(cs);
        if (mm != MeasureSpec.EXACTLY || cm != MeasureSpec.EXACTLY) {
            layout.pass(0, mm == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 4 : main - mp, mm, Math.max(0, cross - cp), cm);
            main = resolveSize(layout.end + mp, ms);
            if (cm != MeasureSpec.EXACTLY) {
                cross = resolveSize(layout.maxCross + cp, cs);
            }
        }
        setMeasuredDimension(v ? cross : main, v ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            relayout(0);
        }
    }

    private int relayout(int d) {
        boolean v = layout.orientation == VERTICAL;
        int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        int c = layout.pass(d, v ? h : w, MeasureSpec.EXACTLY, v ? w : h, MeasureSpec.EXACTLY);
        boolean moved = layout.first != shownFirst || layout.last != shownLast;
        shownFirst = layout.first;
        shownLast = layout.last;
        if (c != 0 || moved) {
            invalidate();
            for (int i = 0; i < scrollListeners.size(); i++) {
                scrollListeners.get(i).onScrolled(this, v ? 0 : c, v ? c : 0);
            }
        }
        return c;
    }

    @Override
    public void onDraw(Canvas c) {
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : decorations) {
            d.onDrawOver(c, this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (itemTouch(e)) {
            return true;
        }
        scrollTouch(e, true);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!itemTouch(e)) {
            scrollTouch(e, false);
        }
        return true;
    }

    private boolean itemTouch(MotionEvent e) {
        boolean taken = touchTarget != null;
        if (taken) {
            touchTarget.onTouchEvent(this, e);
        } else if (!dragging) {
            for (int i = 0; i < touchListeners.size() && touchTarget == null; i++) {
                if (touchListeners.get(i).onInterceptTouchEvent(this, e)) {
                    touchTarget = touchListeners.get(i);
                }
            }
            taken = touchTarget != null;
        }
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        return taken;
    }

    private void scrollTouch(MotionEvent e, boolean intercept) {
        if (layout == null) {
            return;
        }
        boolean v = layout.orientation == VERTICAL;
        float m = v ? e.getY() : e.getX(), x = v ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMain = lastMain = m;
                downCross = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(m - downMain) > touchSlop && Math.abs(m - downMain) > Math.abs(x - downCross)) {
                    dragging = true;
                    lastMain = downMain + Math.signum(m - downMain) * touchSlop;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollState(SCROLL_STATE_DRAGGING);
                }
                int d = (int) (lastMain - m);
                if (dragging && !intercept && d != 0) {
                    relayout(d);
                    lastMain -= d;
                }
                break;
            // Lifting the finger stops the scroll at once and reports SCROLL_STATE_IDLE. There is
            // no velocity tracking, fling or settling state, whereas the library keeps scrolling
            // by the release velocity and passes through SCROLL_STATE_SETTLING first.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    scrollState(SCROLL_STATE_IDLE);
                }
                dragging = false;
                break;
        }
    }

    private void scrollState(int s) {
        for (int i = 0; i < scrollListeners.size(); i++) {
            scrollListeners.get(i).onScrollStateChanged(this, s);
        }
    }

    private void changed(boolean removed, int a, int b) {
        for (ViewHolder h : attached) {
            if (!removed) {
                h.dirty |= h.pos >= a && h.pos - a < b;
            } else {
                h.pos = map(h.pos, a, b);
            }
        }
        if (removed && layout != null && !attached.isEmpty()) {
            int p = map(layout.anchorPos, a, b);
            layout.anchorPos = p == NO_POSITION ? a : p;
        }
        requestLayout();
    }

    /** Where position p goes when the b items from a are removed; NO_POSITION for a removed one. */
    private static int map(int p, int a, int b) {
        return p >= a + b ? p - b : p >= a ? NO_POSITION : p;
    }

    private void clear() {
        for (ViewHolder h : attached) {
            removeView(h.itemView);
        }
        attached.clear();
    }

    void scrapAll() {
        for (ViewHolder h : attached) {
            if (h.pos == NO_POSITION) {
                recycle(h);
            } else {
                scrap.put(h.pos, h);
            }
        }
        attached.clear();
    }

    void recycleScrap() {
        for (int i = 0; i < scrap.size(); i++) {
            recycle(scrap.valueAt(i));
        }
        scrap.clear();
    }

    private void recycle(ViewHolder h) {
        if (h.itemView.getParent() == this) {
            removeViewInLayout(h.itemView);
        }
        h.dirty = true;
        h.pos = NO_POSITION;
        ArrayList<ViewHolder> l = pool.get(h.type);
        if (l == null) {
            pool.put(h.type, l = new ArrayList<>());
        }
        l.add(h);
    }

    ViewHolder obtain(int pos) {
        int type = adapter.getItemViewType(pos);
        ViewHolder h = scrap.get(pos);
        scrap.remove(pos);
        if (h != null && h.type != type) {
            recycle(h);
            h = null;
        }
        if (h == null) {
            ArrayList<ViewHolder> l = pool.get(type);
            h = l != null && !l.isEmpty() ? l.remove(l.size() - 1) : adapter.onCreateViewHolder(this, type);
            h.type = type;
        }
        h.pos = pos;
        fixLp(h);
        if (h.dirty) {
            h.dirty = false;
            adapter.onBindViewHolder(h, pos, Collections.emptyList());
            fixLp(h);
        }
        return h;
    }

    private void fixLp(ViewHolder h) {
        ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
        LayoutParams n = layout.lp(p);
        if (n != p) {
            h.itemView.setLayoutParams(n);
        }
        n.holder = h;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemInserted(int position) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int pos = NO_POSITION, type, start, end;
        boolean dirty = true;
        final Rect insets = new Rect();

        /**
         * The stub accepts a null itemView here, so the failure only shows up later, when the view
         * is used. The library's constructor throws IllegalArgumentException for a null itemView.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return pos;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams m) {
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    /** Lays out the items one after another along the orientation, from an anchor item. */
    public abstract static class LayoutManager {
        RecyclerView rv;
        int orientation = VERTICAL;
        int anchorPos, anchorOffset, pendingPos = NO_POSITION;
        int mainAvail, mainMode, crossAvail, crossMode, end, maxCross, first = NO_POSITION, last = NO_POSITION;
        boolean more;

        LayoutParams lp(ViewGroup.LayoutParams p) {
            return p instanceof LayoutParams ? (LayoutParams) p
                    : new LayoutParams(p != null ? p : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public int getItemCount() {
            return rv != null && rv.adapter != null ? rv.adapter.getItemCount() : 0;
        }

        public void scrollToPosition(int position) {
            pendingPos = position;
            if (rv != null) {
                rv.requestLayout();
            }
        }

        /**
         * In this stub the call jumps straight to the position through scrollToPosition, with no
         * animation and with the RecyclerView and State arguments ignored. The library's base
         * LayoutManager does not scroll at all here and only logs an error, leaving smooth
         * scrolling to subclasses that override this method.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            scrollToPosition(position);
        }

        /**
         * The stub saves the anchor item and its offset in a Bundle under the keys "pos" and
         * "offset". The library's base LayoutManager returns null here and leaves saving to
         * subclasses.
         */
        public Parcelable onSaveInstanceState() {
            Bundle b = new Bundle();
            b.putInt("pos", anchorPos);
            b.putInt("offset", anchorOffset);
            return b;
        }

        /**
         * Any Parcelable that is not a Bundle is ignored. A restored Bundle replaces the anchor,
         * drops any pending scrollToPosition and requests a layout, while the library's base
         * LayoutManager does nothing in this method.
         */
        public void onRestoreInstanceState(Parcelable state) {
            if (state instanceof Bundle b) {
                anchorPos = b.getInt("pos");
                anchorOffset = b.getInt("offset");
                pendingPos = NO_POSITION;
                if (rv != null) {
                    rv.requestLayout();
                }
            }
        }

        boolean canScroll(int direction) {
            return direction < 0 ? anchorPos > 0 || anchorOffset < 0 : more;
        }

        int find(boolean firstOne, boolean complete) {
            int best = NO_POSITION;
            for (ViewHolder h : rv == null ? Collections.<ViewHolder>emptyList() : rv.attached) {
                boolean shown = complete ? h.start >= 0 && h.end <= mainAvail : h.end > 0 && h.start < mainAvail;
                if (shown && (best == NO_POSITION || (firstOne ? h.pos < best : h.pos > best))) {
                    best = h.pos;
                }
            }
            return best;
        }

        /** Returns the scroll distance consumed out of d. */
        int pass(int d, int main, int mMode, int cross, int cMode) {
            RecyclerView r = rv;
            mainAvail = main;
            mainMode = mMode;
            crossAvail = cross;
            crossMode = cMode;
            maxCross = 0;
            end = 0;
            more = false;
            r.inPass = true;
            int c = 0, count = getItemCount();
            r.scrapAll();
            if (count > 0) {
                if (pendingPos != NO_POSITION) {
                    target(Math.min(pendingPos, count - 1));
                    pendingPos = NO_POSITION;
                }
                if (anchorPos >= count) {
                    anchorPos = count - 1;
                    anchorOffset = 0;
                }
                anchorOffset -= d;
                c = d + normalize();
                fill();
                if (end < mainAvail && (anchorPos > 0 || anchorOffset < 0)) {
                    int g = mainAvail - end;
                    r.scrapAll();
                    anchorOffset += g;
                    c += normalize() - g;
                    fill();
                }
            }
            r.recycleScrap();
            first = last = NO_POSITION;
            for (ViewHolder h : r.attached) {
                first = first == NO_POSITION || h.pos < first ? h.pos : first;
                last = Math.max(last, h.pos);
            }
            r.inPass = false;
            return c;
        }

        private void target(int p) {
            ViewHolder h = rv.scrap.get(p);
            if (h != null && h.start >= 0 && h.end <= mainAvail) {
                return;
            }
            boolean toEnd = h != null ? h.start >= 0 : rv.scrap.size() > 0 && p > rv.scrap.keyAt(0);
            anchorPos = p;
            anchorOffset = toEnd ? mainAvail - item(p, 0, false) : 0;
        }

        private int normalize() {
            int count = getItemCount();
            while (anchorOffset > 0 && anchorPos > 0) {
                anchorPos--;
                anchorOffset -= item(anchorPos, 0, false);
            }
            while (anchorOffset < 0) {
                int e = item(anchorPos, 0, false);
                if (anchorPos + 1 >= count || anchorOffset + e > 0) {
                    break;
                }
                anchorOffset += e;
                anchorPos++;
            }
            int c = anchorPos == 0 && anchorOffset > 0 ? anchorOffset : 0;
            anchorOffset -= c;
            return c;
        }

        private void fill() {
            int count = getItemCount(), pos = anchorPos, off = anchorOffset;
            while (pos < count && off < mainAvail) {
                off += item(pos++, off, true);
            }
            end = off;
            more = pos < count || off > mainAvail;
        }

        /** Binds and measures the item at pos; placed at main offset off when keep. Returns its extent. */
        private int item(int pos, int off, boolean keep) {
            RecyclerView r = rv;
            boolean vert = orientation == VERTICAL;
            ViewHolder h = r.obtain(pos);
            View v = h.itemView;
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            Rect in = h.insets;
            in.setEmpty();
            for (ItemDecoration dec : r.decorations) {
                r.tmp.setEmpty();
                dec.getItemOffsets(r.tmp, v, r, r.state);
                in.left += r.tmp.left;
                in.top += r.tmp.top;
                in.right += r.tmp.right;
                in.bottom += r.tmp.bottom;
            }
            int ml = in.left + lp.leftMargin, mt = in.top + lp.topMargin;
            int mw = ml + in.right + lp.rightMargin, mh = mt + in.bottom + lp.bottomMargin;
            int crossSpec = MeasureSpec.makeMeasureSpec(crossAvail, crossMode);
            if (keep && v.getParent() == null) {
                r.addViewInLayout(v, -1, lp, true);
            }
            v.measure(vert ? getChildMeasureSpec(crossSpec, mw, lp.width) : mainSpec(mw, lp.width),
                    vert ? mainSpec(mh, lp.height) : getChildMeasureSpec(crossSpec, mh, lp.height));
            int e = vert ? v.getMeasuredHeight() + mh : v.getMeasuredWidth() + mw;
            if (keep) {
                int x = r.getPaddingLeft() + ml + (vert ? 0 : off), y = r.getPaddingTop() + mt + (vert ? off : 0);
                v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                h.start = off;
                h.end = off + e;
                maxCross = Math.max(maxCross, vert ? v.getMeasuredWidth() + mw : v.getMeasuredHeight() + mh);
                r.attached.add(h);
            } else {
                r.scrap.put(pos, h);
            }
            return e;
        }

        private int mainSpec(int pad, int size) {
            if (size >= 0) {
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            }
            return size == LayoutParams.MATCH_PARENT && mainMode != MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - pad), mainMode)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * State here is empty and carries no layout information at all. The library's State can report
     * values such as the item count during a layout pass.
     */
    public static class State {
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }
}
