package com.pelnenix.bearing.client.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Asks the host activity's system for runtime permissions and tells each request's delegate the
 * answer. The activity hands its onRequestPermissionsResult on to this manager.
 */
public class PermissionManager {

    private final Activity activity;
    /**
     * Delegates awaiting the system's answer, by request code. A second request with the same code
     * replaces the first delegate.
     */
    private final SparseArray<PermissionDelegate> pending = new SparseArray<>();

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(int requestCode, String permission, PermissionDelegate delegate) {
        requestPermission(requestCode, permission, delegate, null);
    }

    /**
     * A permission held already is granted at once. Otherwise the system is asked, after the
     * rationale when the user turned it down before.
     */
    public void requestPermission(final int requestCode, final String permission, final PermissionDelegate delegate, String rationale) {
        // Already granted: the delegate hears at once, and nothing stays pending.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            delegate.onPermissionGranted(permission);
            return;
        }
        // Stored before asking, because the answer arrives later through
        // onRequestPermissionsResult.
        pending.put(requestCode, delegate);
        delegate.rationale = rationale;
        delegate.request = new Runnable() {
            @Override
            public void run() {
                try {
                    activity.requestPermissions(new String[]{permission}, requestCode);
                } catch (SecurityException e) {
                    // The system will send no answer, so the pending entry goes too.
                    pending.remove(requestCode);
                    delegate.onPermissionSecurityExceptionThrown(permission, e);
                }
            }
        };
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            delegate.onPermissionShouldBeShown(permission);
        } else {
            delegate.request.run();
        }
    }

    /**
     * A denial the user made final ("don't ask again") is reported as onlyForever.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionDelegate delegate = pending.get(requestCode);
        // Unknown codes and empty results are ignored. An empty result leaves the delegate
        // pending.
        if (delegate == null || permissions.length == 0) {
            return;
        }
        pending.remove(requestCode);
        // Only the first entry is read, since each request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            delegate.onPermissionGranted(permissions[0]);
        } else {
            // After a denial, no rationale to show means the user chose "don't ask again".
            delegate.onPermissionDenied(permissions[0], !activity.shouldShowRequestPermissionRationale(permissions[0]));
        }
    }
}
