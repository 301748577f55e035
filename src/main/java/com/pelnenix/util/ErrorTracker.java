/*
 * Sends handled exceptions to both the device log and New Relic, and builds a toast showing the
 * installed package's version name and version code.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.newrelic.agent.android.NewRelic;
import com.pelnenix.bearing.R;

/** Reports handled exceptions to the crash tracker (New Relic) and tells the build version. */
public class ErrorTracker {

    public static void logSilentException(Class<?> source, Exception exception) {
        // Logged locally first, under the source class's simple name, and then recorded with New
        // Relic as handled.
        CCLogger.error(source, "logSilentException", String.valueOf(exception), exception);
        NewRelic.recordHandledException(exception);
    }

    public static Toast getBuildVersionToast(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Toast.makeText(context, context.getString(R.string.build_version_toast, info.versionName,
                    info.getLongVersionCode()), Toast.LENGTH_LONG);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always looked up, so a missing one is treated as an
            // impossible state.
            throw new IllegalStateException(e);
        }
    }
}
