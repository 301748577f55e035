// Stand-in for the Android support library's GridLayoutManager: only its LayoutParams type, which the
// app checks item params against; nothing here lays out a grid.
package android.support.v7.widget;

import android.view.ViewGroup;

public class GridLayoutManager {
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
