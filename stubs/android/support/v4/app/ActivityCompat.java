// Stand-in for the Android support library: ActivityCompat, handed on to the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }
}
