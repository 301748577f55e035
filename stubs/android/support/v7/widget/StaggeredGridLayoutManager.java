// Stand-in for the Android support library's StaggeredGridLayoutManager, kept simple: rows of
// spanCount columns, a full-span item taking a row of its own.
package android.support.v7.widget;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    private final SparseBooleanArray fullSpans = new SparseBooleanArray();

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    @Override
    int span(int position, View view) {
        if (view != null) {
            fullSpans.put(position, ((LayoutParams) view.getLayoutParams()).fullSpan);
        }
        return fullSpans.get(position) ? spanCount : 1;
    }

    @Override
    RecyclerView.LayoutParams lp(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? (LayoutParams) p
                : new LayoutParams(p != null ? p : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean fullSpan;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }
    }
}
