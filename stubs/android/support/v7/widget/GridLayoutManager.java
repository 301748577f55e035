// Stand-in for the Android support library's GridLayoutManager: rows of spanCount spans, one span per item.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    RecyclerView.LayoutParams lp(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? (LayoutParams) p
                : new LayoutParams(p != null ? p : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
