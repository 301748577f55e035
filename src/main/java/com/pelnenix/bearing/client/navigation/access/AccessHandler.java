package com.pelnenix.bearing.client.navigation.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;

/**
 * The guide's gate to content that needs a signed-in user (a headless fragment, tag TAG). When a
 * sign-in is needed it remembers the nx:// URL the user was going to and opens the login page;
 * back on the guide, once signed in, it opens that URL (completeLastAction).
 */
public class AccessHandler extends Fragment {

    public static final String TAG = "access_handler";
    private static final String PERFORM_LAST_ACTION = "performLastAction";
    private static final String LAST_ACTION_URL = "lastActionUrl";
    private static final String LAST_ACTION_EXTRAS = "lastActionExtras";

    /** The activity that shows the login page and dialogs: the guide, or a screen that borrowed this handler. */
    private Activity host;
    /**
     * These three fields are saved with the fragment's state, so a pending action survives the
     * guide being recreated while the login page is open.
     */
    private boolean performLastAction;
    private String lastActionUrl;
    private Bundle lastActionExtras;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and again in onResume. restoreAccessHandler can point it at another activity
        // until this fragment resumes.
        host = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new handler, including a recreated one, becomes the one NavigationAccessController
        // hands out.
        NavigationAccessController.setOKAccessHandler(this);
        if (savedInstanceState != null) {
            performLastAction = savedInstanceState.getBoolean(PERFORM_LAST_ACTION);
            lastActionUrl = savedInstanceState.getString(LAST_ACTION_URL);
            lastActionExtras = savedInstanceState.getBundle(LAST_ACTION_EXTRAS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        host = getActivity();
        // Runs on every resume, which is how the return from the login page is caught. With
        // nothing pending it returns at once.
        completeLastAction();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PERFORM_LAST_ACTION, performLastAction);
        outState.putString(LAST_ACTION_URL, lastActionUrl);
        outState.putBundle(LAST_ACTION_EXTRAS, lastActionExtras);
    }

    /**
     * Lets a screen without a handler of its own show this handler's login page and dialogs.
     */
    public void restoreAccessHandler(Activity activity) {
        host = activity;
    }

    /**
     * True while a sign-in started here waits to open its URL.
     */
    public boolean getPerformLastAction() {
        return performLastAction;
    }

    /**
     * Opens the login page unless the user is signed in or, for an optional login, has chosen to
     * go on without one (app setting settingKey). nxUrl (with extras) opens once the user is
     * back and signed in. Returns whether the login page was opened.
     */
    public boolean redirectToLoginPage(boolean optional, String settingKey, String nxUrl, Bundle extras) {
        if (AuthenticationHelper.isAuthenticated() || (optional && settingKey != null && AppSetting.settingEnabledForKey(settingKey))) {
            return false;
        }
        // A null URL opens the login page with nothing to open afterwards.
        performLastAction = nxUrl != null;
        lastActionUrl = nxUrl;
        lastActionExtras = extras;
        // host must be a FragmentActivity here and in the dialog below, or the cast throws.
        AuthenticationHelper.redirectToLoginPage((FragmentActivity) host, false, false);
        return true;
    }

    /**
     * An action needs a signed-in user; referringUrl opens after the sign-in.
     */
    public NavigationAccessController.AuthenticationAction handleAccess(SyncableAction action, String settingKey, String referringUrl, Bundle extras) {
        // A setting key makes the login optional: it is skipped while that app setting is enabled.
        return redirectToLoginPage(settingKey != null, settingKey, referringUrl, extras)
                ? NavigationAccessController.AuthenticationAction.REDIRECT_TO_LOGIN
                : NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    /**
     * Opens the URL a sign-in was started for, if the user did sign in; forgets it either way.
     */
    public void completeLastAction() {
        if (!performLastAction) {
            return;
        }
        // Cleared before anything starts, so a later resume never opens the URL twice. The URL is
        // dropped as well when the user came back signed out.
        performLastAction = false;
        if (AuthenticationHelper.isAuthenticated() && host != null) {
            // Null for a host no screen knows; then nothing opens.
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(host, lastActionUrl);
            if (intent != null) {
                if (lastActionExtras != null) {
                    intent.putExtras(lastActionExtras);
                }
                host.startActivity(intent);
            }
        }
        lastActionUrl = null;
        lastActionExtras = null;
    }

    /**
     * For content of an invite-only event: a signed-out user who was invited can log in; a
     * signed-in user who is not on the attendee list is told to ask the organizer.
     */
    public void showIWasInvitedOrRequestAccessDialog() {
        AccessDialog dialog;
        if (AuthenticationHelper.isAuthenticated()) {
            dialog = AccessDialog.buildDialog(R.string.access_request_title, R.string.access_request_message,
                    R.string.universal_ok, null);
        } else {
            dialog = AccessDialog.buildDialog(R.string.access_invite_only_title, R.string.access_invite_only_message,
                    R.string.access_i_was_invited, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void doPositiveClick(AlertDialogFragment dialog) {
                            // Login without an optional skip and with no URL to open afterwards.
                            redirectToLoginPage(false, null, null, null);
                        }
                    });
        }
        dialog.show(((FragmentActivity) host).getSupportFragmentManager());
    }
}
