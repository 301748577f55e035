// Stand-in for the Android support library's SimpleItemAnimator: items are not animated here, it only
// keeps its setting.
package android.support.v7.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    boolean supportsChangeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}
