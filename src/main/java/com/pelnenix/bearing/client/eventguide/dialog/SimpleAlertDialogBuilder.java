/*
 * Static helpers that build and show standard alert dialogs at once. Most named helpers only
 * choose the title, message and button string ids and delegate to showSingleButtonDialog or
 * showTwoButtonDialog. Every helper returns nothing, so a caller cannot hold on to the dialog to
 * dismiss it later, and each needs a context that can show a dialog.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.SocialNetwork;

public class SimpleAlertDialogBuilder {
    public static void showInvalidURLDialog(Context context) {
        showSingleButtonDialog(context, R.string.universal_invalid_url_dialog_title, R.string.universal_invalid_url_dialog_message, R.string.universal_ok);
    }

    public static void showEventDownloadFailedNoNetworkDialog(Context context) {
        showSingleButtonDialog(context, R.string.universal_connection_failure, R.string.directory_event_file_download_fail_message, R.string.universal_ok);
    }

    public static void showCheckConnectivityDialog(Context context) {
        showSingleButtonDialog(context, R.string.universal_connection_failure, R.string.universal_check_connectivity, R.string.universal_ok);
    }

    public static void showCheckConnectivityDialogForCommenting(Context context) {
        showSingleButtonDialog(context, R.string.universal_connection_failure, R.string.no_connectivity_message_when_commenting, R.string.universal_ok);
    }

    public static void showCheckConnectivityForAuthDialog(Context context) {
        showSingleButtonDialog(context, R.string.universal_connection_failure, R.string.universal_device_offline_check_again, R.string.universal_ok);
    }

    /**
     * Only Retry gets the listener; Cancel has none and just closes the dialog.
     */
    public static void showFailedToLoadPhotosDialog(Context context, DialogInterface.OnClickListener positiveClickListener) {
        showTwoButtonDialog(context, R.string.universal_connection_failure, R.string.preview_gallery_connection_failure_description, R.string.retry, R.string.universal_cancel, positiveClickListener);
    }

    public static void showUnableToConnectDialog(Context context, SocialNetwork socialNetwork) {
        // The message is formatted with the application context's resources rather than those of
        // the passed context, and the network's capitalized name fills the format argument.
        Resources res = ApplicationDelegate.getContext().getResources();
        showSingleButtonDialog(context, R.string.title_unable_to_connect, res.getString(R.string.message_unable_to_connect, socialNetwork.getCapitalizedName()), R.string.universal_ok);
    }

    /**
     * String overload for messages that are already formatted, as in showUnableToConnectDialog;
     * the int overload below loads the message from resources.
     */
    public static void showSingleButtonDialog(Context context, int titleID, String dialogMessage, int dismissButtonTextID) {
        // A null listener makes the button only close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleID).setMessage(dialogMessage).setPositiveButton(dismissButtonTextID, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showSingleButtonDialog(Context context, int titleID, int dialogMessageID, int dismissButtonTextID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleID).setMessage(dialogMessageID).setPositiveButton(dismissButtonTextID, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showSingleButtonDialogWithoutTitle(Context context, int dialogMessageID, int textID, DialogInterface.OnClickListener clickListener) {
        // Strings come from com.pelnenix.bearing.R but the style comes from the app's own R
        // class, hence the fully qualified name.
        Context themedContext = new ContextThemeWrapper(context, com.pelnenix.appvCT0xJrfV3.R.style.CustomSimpleDialogMessage);
        // The dialog uses the themed context, so the CustomSimpleDialogMessage style applies to it
        // alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext).setMessage(dialogMessageID).setPositiveButton(textID, clickListener);
        AlertDialog dialog = builder.create();
        // FEATURE_NO_TITLE must be requested before show() adds the content.
        // The dialog is not cancelable, so only the button closes it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showTwoButtonDialog(Context context, int titleID, int dialogMessageID, int positiveButtonTextID, int negativeButtonTextID, DialogInterface.OnClickListener positiveClickListener) {
        // Only the positive button takes a listener; the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleID).setMessage(dialogMessageID).setPositiveButton(positiveButtonTextID, positiveClickListener).setNegativeButton(negativeButtonTextID, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
