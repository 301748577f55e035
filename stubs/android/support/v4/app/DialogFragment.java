// Stand-in for the Android support library: v4 DialogFragment, shown through its framework
// android.app.DialogFragment host (see Fragment.Host).
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mHost.createDefaultDialog(savedInstanceState);
    }

    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Empty here, unlike the support library, whose onDismiss removes the fragment; the host's
     * onDismiss has already done that before calling this.
     */
    public void onDismiss(DialogInterface dialog) {
    }

    public void show(FragmentManager manager, String tag) {
        mHost.show(manager.mFragmentManager, tag);
    }

    public int show(FragmentTransaction transaction, String tag) {
        return mHost.show(transaction.mTransaction, tag);
    }

    public void dismiss() {
        mHost.dismiss();
    }

    public void dismissAllowingStateLoss() {
        mHost.dismissAllowingStateLoss();
    }

    public void setCancelable(boolean cancelable) {
        mHost.setCancelable(cancelable);
    }
}
