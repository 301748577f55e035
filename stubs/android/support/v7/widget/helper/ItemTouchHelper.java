// Stand-in for the Android support library's ItemTouchHelper: only its direction flag is used here
// (swiping is done by com.loopeer.itemtouchhelperextension).
package android.support.v7.widget.helper;

public class ItemTouchHelper {
    public static final int START = 1 << 4;
}
