/*
 * Adds a share action to detail pages. buildOtherObjects sets the sharing flag from the saved
 * bundle or from SocialSharingHandler, and onFinishFetchingAllRelatedObjects clears it when there
 * is no data model and then rebuilds the menu. onCreateOptionsMenu shows the share item only while
 * that flag and OpenedEvent's all-social check both hold. Choosing the item calls onShare, which
 * either offers an email-or-social list dialog or opens the social sharing dialog directly. After
 * a rotation, onCreate finds any open dialogs by tag and reattaches their delegates, and
 * onSaveInstanceState carries the flag across.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SocialSharingDialog;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A DetailFragment that enables share features.
 */
public abstract class ShareableDetailFragment<T extends SyncObject> extends DetailFragment<T> {
    private static final String TAG = ShareableDetailFragment.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_DETAIL;

    // Whether social sharing is enabled for the detail fragment's related entities.
    // Note: An event can have social sharing turned on, but if sharing is disabled or the
    // user is blocked, we override the behavior.
    private boolean isSocialSharingEnabledForEvent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment can find dialogs already held by a fragment manager, so the
        // lookups run only when there is saved state.
        if (savedInstanceState != null) {
            // Hook up the dialog's onclick listener delegate after rotation.
            Fragment listDialogFragment = getFragmentManager().findFragmentByTag("alertDialog");
            if (listDialogFragment instanceof ListDialogFragment) {
                final ListDialogFragment dialogFragment = (ListDialogFragment) listDialogFragment;
                dialogFragment.setDialogOnClickDelegate(getDialogListItemOnClickListenerDelegate());
            }

            // Hook up the callback delegate for the social sharing dialog after rotation.
            Fragment socialSharingDialog = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("social_sharing_dialog");
            if (socialSharingDialog instanceof SocialSharingDialog) {
                ((SocialSharingDialog) socialSharingDialog).setHttpClientResultDelegate(getHttpClientResultDelegate());

                ((SocialSharingDialog)socialSharingDialog).setSharingListener(getPhotoSharingListener());
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A new OpenedEvent is created on every menu build and asked whether all social sharing
        // types are enabled.
        OpenedEvent oe = new OpenedEvent();
        // Inflate the menu only if:
        // 1. Current event supports social sharing
        // 2. Current user is not blocked from social sharing
        // 3. All social sharing types are enabled.
        if (isSocialSharingEnabledForEvent && oe.isAllSocialEnabled()) {
            inflater.inflate(R.menu.detail_fragment_shared, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        // Only the share item is handled here; any other item goes to DetailFragment, and its
        // result is returned unchanged.
        switch (item.getItemId()) {
            case R.id.action_share:
                onShare();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @SuppressWarnings("unused")
    protected boolean isSocialSharingEnabledForEvent() {
        return isSocialSharingEnabledForEvent;
    }

    /**
     * Called when the share action is selected.
     */
    protected void onShare() {
        // When no active event resolves for this fragment, selecting share does nothing.
        Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            // With external sharing the chooser's positions in R.array.social_share_options must
            // line up with the cases in getDialogListItemOnClickListenerDelegate: 0 is email and 1
            // is social.
            if (event.featureEnabled(Event.Feature.EXTERNAL_SHARING)) {
                // show a list dialog with social sharing and email sharing options to choose from.
                ListDialogFragment.ListDialogOnClickListenerDelegate delegate =
                        getDialogListItemOnClickListenerDelegate();
                ListDialogFragment dialog = ListDialogFragment.buildDialog(com.pelnenix.bearing.R.string
                                .detail_page_share_title, R.array.social_share_options,
                        ListDialogFragment.ChoiceMode.NONE);
                dialog.setDialogOnClickDelegate(delegate);
                dialog.show(getFragmentManager());
            } else { // social sharing only
                // The whole entity is shared, identified by its table name and oid.
                SharedItem sharedItem = SharedItem.build(getTableName(), getOid(),
                        CompassItem.ShareType.ENTITY);
                showShareDialog(sharedItem);
            }
        }
    }

	/**
	 * Shows the dialog for sharing over a social network
	 *
	 * @param sharedItem
	 */
	protected void showShareDialog(SharedItem sharedItem) {
		// actionRedirected, from the superclass, gets the share action first; when it returns true
		// no dialog is built.
		if (!this.actionRedirected(SyncableAction.SHARE_TO_COMPASS_ITEM)) {
			if (DEBUG) {
				CCLogger.log(TAG, "showShareDialog", String.format("sharedItem = %s", sharedItem));
			}

			// Entity shares pass a null listener; only PHOTO items get the photo sharing listener.
			SocialSharingDialog dialog = SocialSharingDialog.shareWithSocialNetwork(sharedItem,
					(sharedItem.getShareType() == CompassItem.ShareType.PHOTO ? getPhotoSharingListener() : null));
			dialog.setTargetFragment(this, 0);
			// A detached fragment builds the dialog but never shows it or attaches the result
			// delegate.
			if (getActivity() != null) {
				dialog.show(getActivity().getSupportFragmentManager(), "social_sharing_dialog");
				dialog.setHttpClientResultDelegate(getHttpClientResultDelegate());
			}
		}
	}

    /**
     * Returns the callback delegate used for {@link com.pelnenix.bearing.net.httpclient
     * .HttpClient} to indicate if a request is finished and so on.
     *
     * @return An instance of the {@link com.pelnenix.bearing.net.httpclient
     * .HttpClientResultCallback}.
     */
    private HttpClientResultCallback getHttpClientResultDelegate() {
        // Each call returns a new callback with its own toast field, so the toasts of one request
        // never depend on another's.
        return new HttpClientResultCallback() {
            Toast toast;

            @Override
            public void didStartRequest() {
                // The pending toast is deferred 1000 ms and shows only if no toast exists by then.
                // Example: a request that finishes at 400 ms shows "shared" at once, and at 1000
                // ms the pending runnable sees a toast and does nothing.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(toast == null) {
                            toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string
                                    .activity_feed_notifications_post_pending, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }, 1000);
            }

            @Override
            public void didFinishRequest(final int statusCode, final HttpHeaders responseHeaders,
                                         final Object result) {
                // A non-null toast means the pending toast has already shown, so "shared" follows
                // 3000 ms later. Example: a request that finishes at 2000 ms shows pending at 1000
                // ms and shared at 5000 ms.
                if(toast != null) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string
                                    .activity_feed_notifications_post_shared, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }, 3000);
                } else {
                    // Finishing before the 1000 ms delay shows "shared" immediately. Setting the
                    // field also stops the pending runnable from showing later.
                    toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string
                            .activity_feed_notifications_post_shared, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void didFinishWithError(final HubError hubError) {
            }
        };
    }

    /**
     * Returns an anonymous class implementation of the {@link ListDialogFragment.ListDialogOnClickListenerDelegate}.
     *
     * @return A delegate implementation to handle click of a dialog's list item click events.
     */
    protected ListDialogFragment.ListDialogOnClickListenerDelegate
    getDialogListItemOnClickListenerDelegate() {
        return new ListDialogFragment.ListDialogOnClickListenerDelegate() {
            @Override
            public void doSingleChoiceClick(final ListDialogFragment listDialogFragment,
                                            final int listPosition) {
                // Positions match the order of R.array.social_share_options, which onShare loads;
                // reordering that array changes what each tap does.
                switch (listPosition) {
                    case 0: // email
                        Event event = ActiveEventHelper.getActiveEvent(ShareableDetailFragment
                                .this);
                        if (event != null) {
                            // Generate a valid url for the entity we are sharing.
                            String entity_url = CompassUriBuilder
                                    .buildOEGDetailPageUrl(getTableName(), getOid());
                            String subjectLine = String.format(getString(com.pelnenix.bearing.R.string
                                    .social_share_email_subject), event.getName());
                            // The body carries the URL twice: as an anchor labelled with the
                            // detail title, and as plain text after two line breaks.
                            String entity_url_html = "<a href=\"" + entity_url + "\">" +
                                    getDetailContentTitle() + "</a>";
                            String body_url_html = String.format(getString(com.pelnenix.bearing.R.string
                                    .social_share_email_body), entity_url_html) + "<br><br>" + entity_url;

                            sendEmailIntent(subjectLine, body_url_html);
                        }
                        break;

                    case 1: // social sharing
                        // Same entity share that onShare builds when external sharing is off.
                        SharedItem sharedItem = SharedItem.build(getTableName(), getOid(),
                                CompassItem.ShareType.ENTITY);
                        showShareDialog(sharedItem);
                        break;

                    default:
                        // no-op
                        break;
                }
            }
        };
    }

    /**
     * Sends an e-mail intent with the given subject and HTML body.
     */
    protected void sendEmailIntent(final String subject, final String body) {
        String toAddress = "";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts
                ("mailto", toAddress, null));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the body into styled text, with the anchor as a link span and each
        // <br> as a line break.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));

        startActivity(Intent.createChooser(emailIntent, getString(com.pelnenix.bearing.R.string
                        .universal_action_chooser))
        );

        // Logged as soon as the chooser starts, whether or not the user goes on to send.
        logShareViaEmail();
    }

    /**
     * Logs an analytics action for sharing via e-mail.
     */
    private void logShareViaEmail() {
        final TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, getTableName());
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, getOid());
        // NETWORK takes a list, so email is logged as a one-element list.
        List<String> networkValue = new ArrayList<String>(1);
        networkValue.add(TrackedParameterValue.AUTH_PROVIDER_EMAIL.toString());
        parameterMap.put(TrackedParameterType.NETWORK, networkValue);
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, parameterMap);
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
        // The key must match the one buildOtherObjects reads back.
        outState.putBoolean("social_sharing_state", isSocialSharingEnabledForEvent);
	}

    @Override
    protected void buildOtherObjects(final Bundle savedInstanceState) {
        // If we are restoring from a saved state, use the saved state value, else compute the
        // value immediately.
        if (savedInstanceState == null) {
            // On a fresh start the flag is true unless sharing is disabled or the user is blocked.
            isSocialSharingEnabledForEvent = !SocialSharingHandler.isSharingDisabledOrUserBlocked();
        } else {
            // getBoolean returns false if the key is absent, which hides the share item.
            isSocialSharingEnabledForEvent = savedInstanceState.getBoolean("social_sharing_state");
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        // A detached fragment skips both the flag update and the menu rebuild.
        if (getActivity() != null) {
            // Empty data model is equivalent to no sharing.
            if (getDataModel() == null) {
                isSocialSharingEnabledForEvent = false;
            }

            // Rebuild the options menu so the share action reflects the current state.
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
