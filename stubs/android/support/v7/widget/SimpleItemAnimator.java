// Stand-in for the Android support library's SimpleItemAnimator: items are not animated here, so its
// setting is not kept.
package android.support.v7.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
