package com.pelnenix.bearing.client.util.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelnenix.bearing.R;

/**
 * Hears how a permission request through PermissionManager ends. Each callback gets the
 * permission's name; by default the named callbacks hand on to the plain ones.
 */
public abstract class PermissionDelegate {

    private final Context context;
    /** Set by PermissionManager: asks the system, and the text explaining why. */
    Runnable request;
    String rationale;

    /**
     * The permission name is not kept; each callback is given it instead.
     */
    public PermissionDelegate(Context context, String permission) {
        this.context = context;
    }

    /**
     * The plain callbacks do nothing unless overridden.
     */
    public void onPermissionGranted() {
    }

    public void onPermissionDenied() {
    }

    public void onPermissionGranted(String permission) {
        onPermissionGranted();
    }

    /**
     * onlyForever is true when the user chose not to be asked again. The plain callback drops it.
     */
    public void onPermissionDenied(String permission, boolean onlyForever) {
        onPermissionDenied();
    }

    /**
     * The user turned the permission down before: the rationale is shown first, and the system
     * is asked again only after OK.
     */
    public void onPermissionShouldBeShown(final String permission) {
        // With no rationale text, the system is asked straight away.
        if (rationale == null) {
            request.run();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setPositiveButton(R.string.universal_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.run();
                    }
                })
                .setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel counts as an ordinary denial, never a final one.
                        onPermissionDenied(permission, false);
                    }
                })
                .show();
    }

    /**
     * A SecurityException from the request is reported as an ordinary denial.
     */
    public void onPermissionSecurityExceptionThrown(String permission, SecurityException exception) {
        onPermissionDenied(permission, false);
    }
}
