// Stand-in for the Android support library's GridLayoutManager: rows of spanCount spans, each item
// taking SpanSizeLookup.getSpanSize(position) spans.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    private SpanSizeLookup lookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        lookup = spanSizeLookup;
    }

    @Override
    int span(int position, View view) {
        return lookup == null ? 1 : lookup.getSpanSize(position);
    }

    @Override
    RecyclerView.LayoutParams lp(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? (LayoutParams) p
                : new LayoutParams(p != null ? p : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
