/*
 * Lists the user's invitations from an InvitationsModel loaded by loader 105 and opens the tapped
 * invitation's schedule item through its nx URL. While the fragment is started, a local broadcast
 * with action com.pelnenix.userUpdated restarts the loader. After each load the fragment passes
 * itself as EmptyListListener to checkIfAuthenticated, and its two setup callbacks show either a
 * plain empty message or a login prompt. Page views go to AnalyticsEngine on first creation and
 * through logPageViewedMetrics.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.ModelLoader;
import com.pelnenix.bearing.client.eventguide.myschedule.adapter.InvitationsAdapter;
import com.pelnenix.bearing.client.eventguide.myschedule.model.Invitation;
import com.pelnenix.bearing.client.eventguide.myschedule.model.InvitationsModel;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.view.EmptyListListener;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

public class InvitationsFragment extends ListViewFragment implements LoaderManager.LoaderCallbacks<CursorModel<?>>,
        EmptyListListener {

    private static final String TAG = InvitationsFragment.class.getSimpleName();

    /**
     * Replaced with a new holder on each empty-list setup call.
     */
    private EmptyListViewHolder emptyListViewHolder;

    private InvitationsAdapter adapter;

    /**
     * Built once on the first start and reused for every later register and unregister pair.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onViewCreated(final View view, final Bundle savedState) {
        super.onViewCreated(view, savedState);
        // An existing loader is restarted so a recreated view loads again; initLoader runs only
        // when no loader exists yet.
        if (!restartLoader())
            getLoaderManager().initLoader(105, null, this);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Reported only when there is no saved state, so recreating the fragment from saved state
        // does not count a second page view.
        if (savedInstanceState == null) {
            final TrackedParameterMap params = new TrackedParameterMap();
            params.put(TrackedParameterType.VIEW_TITLE, getActivity().getTitle().toString());

            AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, "activities", getArguments(), params);
        }
    }

    @Override
    protected void setupDataSource(final Bundle intentExtras) {
        // Kept in a field because the loader callbacks set the model on this adapter directly.
        adapter = new InvitationsAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart, so updates
        // are received only between start and stop.
        unregisterBroadcastReceiver();

        super.onStop();
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_invitations_layout;
    }

    @Override
    public Loader<CursorModel<?>> onCreateLoader(final int id, final Bundle args) {
        // Each loader gets a new InvitationsModel built with no query or parameters.
        return new ModelLoader(getActivity(), new InvitationsModel());
    }

    @Override
    public void onLoadFinished(final Loader<CursorModel<?>> loader, final CursorModel<?> model) {
        adapter.setModel(model);
        checkIfAuthenticated(this);
    }

    @Override
    public void onLoaderReset(final Loader<CursorModel<?>> loader) {
        adapter.setModel(null);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {

        final Object item = l.getItemAtPosition(position);

        // Only Invitation items open a screen; IntentBuilder builds the activity intent from the
        // invitation's nx URL.
        if (item instanceof Invitation) {

            final Invitation invitation = (Invitation) item;

            final String url = invitation.getScheduleItemNxUrl();

            final IntentBuilder intentBuilder = new IntentBuilder();
            final Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), url);

            startActivity(intent);
        }
    }

    public void logPageViewedMetrics() {

        // The title gets a " > Invitations" suffix only when both activity and title are present;
        // otherwise the values getMetricsStringValues already holds are sent. Unlike
        // onViewStateRestored, this passes null where that call passes "activities".
        if ((getActivity() != null) && (getActivity().getTitle() != null)) {
            getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, getActivity().getTitle().toString() + " > Invitations");
        }
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), getMetricsStringValues());
    }

    private boolean restartLoader() {
        // Returns whether a loader with id 105 already existed, and restarts it only then, so a
        // call made before initLoader has run does nothing.
        final boolean restarted = getLoaderManager().getLoader(105) != null;
        if (restarted) {
            getLoaderManager().restartLoader(105, null, InvitationsFragment.this);
        }

        return restarted;
    }

    private void registerBroadcastReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    restartLoader();
                }
            };
        }

        // Registered on each onStart; reusing the same receiver instance lets onStop unregister
        // it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.pelnenix.userUpdated"));
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void setupAuthenticatedEmptyList() {
        // Does nothing when the view is gone; otherwise shows the empty-set text and hides the
        // action button.
        final View view = getView();
        if (view != null) {
            emptyListViewHolder = new EmptyListViewHolder(view);
            emptyListViewHolder.setDescriptionText(getResources().getString(com.pelnenix.bearing.R.string.schedule_invitations_empty_set));
            emptyListViewHolder.actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupNotAuthenticatedEmptyList() {
        final View view = getView();
        if (view != null) {
            // The action button is made visible here because the authenticated setup hides the
            // same button.
            emptyListViewHolder = new EmptyListViewHolder(view);
            emptyListViewHolder.setDescriptionText(getResources().getString(com.pelnenix.bearing.R.string.empty_not_logged_in));
            emptyListViewHolder.setActionButtonText(getResources().getString(com.pelnenix.bearing.R.string.contacts_my_contacts_log_in_button));
            emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);

            emptyListViewHolder.setActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
    }

    protected void login() {
        try {
            // Any exception from the redirect is logged and swallowed, so a failed attempt leaves
            // the screen as it is.
            AuthenticationHelper.redirectToLoginPage(getContext(), "nx://invitations");
        } catch (Exception e) {
			CCLogger.error(TAG, "login", "Exception occurred while logging in", e);
        }
    }
}
