// Stand-in for the Android support library's LinearLayoutManager: a vertical or horizontal list
// (the layout work is in RecyclerView.LayoutManager).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (rv != null) {
            rv.requestLayout();
        }
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        anchorPos = position;
        anchorOffset = offset;
        pendingPos = RecyclerView.NO_POSITION;
        if (rv != null) {
            rv.requestLayout();
        }
    }

    public int findFirstVisibleItemPosition() {
        return find(true, false);
    }

    public int findLastVisibleItemPosition() {
        return find(false, false);
    }
}
