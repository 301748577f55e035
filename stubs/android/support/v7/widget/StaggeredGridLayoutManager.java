// Stand-in for the Android support library's StaggeredGridLayoutManager: only its LayoutParams, which
// the app sets on section rows; nothing here lays out a grid, so fullSpan is not kept.
package android.support.v7.widget;

public class StaggeredGridLayoutManager {
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setFullSpan(boolean fullSpan) {
        }
    }
}
