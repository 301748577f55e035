/*
 * Reads one synced row by its "oid" argument once the activity exists, then hands off to the
 * subclass in a fixed order on each onActivityCreated. It also gates actions that are kept with an
 * account: a signed-out user is either sent straight to sign in, with this page's detail URL as
 * the place to return to, or shown a dialog. In that dialog "Not now" saves the choice and reports
 * back to this fragment through its target-fragment link.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;

/**
 * A detail page of one entity (arguments "tableName" and "oid"). Once its view is there the entity
 * is read, the subclass builds the rest (buildOtherObjects), sets the title and shows it
 * (onFinishFetchingAllRelatedObjects).
 */
public abstract class DetailFragment<T extends SyncObject> extends Fragment {

    /**
     * Null until onActivityCreated, and still null after it when no row of getDataModelClass has
     * the oid.
     */
    private T dataModel;

    protected abstract String getTableName();

    abstract Class getDataModelClass();

    protected abstract String setupTitleBarText();

    protected abstract String getDetailContentTitle();

    protected abstract void buildOtherObjects(Bundle savedInstanceState);

    protected abstract void onFinishFetchingAllRelatedObjects();

    protected abstract SocialSharingListener getPhotoSharingListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment's options menu callbacks to be called.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before buildOtherObjects, so the subclass can already use getDataModel there.
        dataModel = (T) SyncObject.findFirstByOid(getDataModelClass(), getOid());
        buildOtherObjects(savedInstanceState);
        setupTitleBarText();
        onFinishFetchingAllRelatedObjects();
    }

    public T getDataModel() {
        return dataModel;
    }

    public String getOid() {
        // Null when the fragment was created without arguments.
        return getArguments() == null ? null : getArguments().getString("oid");
    }

    private String getDetailUrl() {
        // Built from the subclass's table name and the oid argument.
        return NavigatorUrl.detailUrlWithTableNameAndOid(getTableName(), getOid());
    }

    /** A signed-out user is sent to sign in first (this page opens again after it): true then. */
    protected boolean actionRedirected(SyncableAction action) {
        // A signed-in user gets false and the caller goes on with the action.
        if (AuthenticationHelper.isAuthenticated()) {
            return false;
        }
        AuthenticationHelper.redirectToLoginPage(getActivity(), getDetailUrl());
        return true;
    }

    /** Opens the editor of the user's note on this entity (nx://note). */
    protected void showDetailEditNotesFragment() {
        // If no intent is built from the nx URL, nothing opens.
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(),
                "nx://note/?tableName=" + getTableName() + "&oid=" + getOid());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Offers to sign in before an action that is kept with the account. "Not now" remembers the
     * choice (app setting settingKey) and tells this page (DetailOptionallyLoginCallback) to go on.
     * type: 0 bookmark, 1 My Schedule.
     */
    protected void showLoginOptionDialog(String settingKey, int type) {
        OptionalLoginDialog dialog = new OptionalLoginDialog();
        // type picks the message from detail_login_optional_messages by index, so it must be a
        // valid index of that array.
        dialog.setArguments(getString(R.string.detail_login_optional_title),
                getResources().getStringArray(R.array.detail_login_optional_messages)[type],
                getString(R.string.detail_login_sign_in));
        // The extras go into the arguments bundle created by setArguments, which the dialog reads
        // back in its button handlers.
        dialog.getArguments().putInt("optionalLoginDialogType", type);
        dialog.getArguments().putString("settingKey", settingKey);
        dialog.getArguments().putString("detailUrl", getDetailUrl());
        // The target fragment is how the "Not now" button reaches this page's callback.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager());
    }

    public static class OptionalLoginDialog extends AlertDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
            // setButton replaces any positive or negative button the base dialog set; signing in
            // returns to the detailUrl stored in the arguments.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.detail_login_sign_in),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            AuthenticationHelper.redirectToLoginPage(getActivity(), getArguments().getString("detailUrl"));
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.detail_login_not_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Stores "1" under the passed key before the callback. A target that
                            // is not a DetailOptionallyLoginCallback gets no call.
                            AppSetting.saveSettingValueForName("1", getArguments().getString("settingKey"), true);
                            if (getTargetFragment() instanceof DetailOptionallyLoginCallback) {
                                ((DetailOptionallyLoginCallback) getTargetFragment()).onOptionalLoginIgnored(OptionalLoginDialog.this);
                            }
                        }
                    });
            return dialog;
        }
    }
}
