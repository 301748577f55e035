/*
 * Shows the user's message list in a recycler view, while a MyMessagesViewModel owns the adapter,
 * the empty-list views and the messaging setup. The view model is built in onAttach with a
 * callback that lets it reach back into the fragment for its activity, its visibility, the loading
 * indicator and a login redirect. Call order matters: onAttach builds the view model, onCreateView
 * installs its adapter, onViewCreated hands it the root view and turns loading on, and onStart
 * sets the title, subscribes and logs metrics.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.util.CCLogger;

public class MyMessagesRecyclerFragment extends RecyclerFragment {

    private static final String TAG = MyMessagesRecyclerFragment.class.getSimpleName();

    /**
     * Replaced on each attach; every lifecycle method after onAttach uses it without a null check.
     */
    private MyMessagesViewModel viewModel;

    /**
     * Built lazily and kept for the fragment's lifetime, so a view model made on a later attach
     * gets the same callback object.
     */
    private IMyMessagesCallback myMessagesCallback;

    @Override
    protected int getContentId() {
        return R.layout.my_messages_layout;
    }

    @Override
    protected Uri getListUri() {
        // Returns null, so the base class gets no list URI; rows come from the view model's
        // adapter set in onCreateView.
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Must exist before onCreateView and onViewCreated, which read its adapter and hand it the
        // view.
        viewModel = new MyMessagesViewModel(getMyMessagesCallback());

        viewModel.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Detaches the view model before the base class does, passing the same activity the
        // fragment was attached to.
        viewModel.onDetach(getActivity());
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(getString(com.pelnenix.bearing.R.string.my_messages_title));

        // Hides every empty-list element while data loads; the holder is null-checked because it
        // may not exist yet.
        if(viewModel.getEmptyListViewHolder() != null) {
            viewModel.getEmptyListViewHolder().hideAllElements();
        }

        viewModel.setupPubnub();

        viewModel.logMyMessagesMetrics(getString(com.pelnenix.bearing.R.string.my_messages_title), getArguments());

        // Clears the pending message notification
        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        getRecyclerView().setAdapter(viewModel.getAdapter());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.setEmptyListViewHolder(view);

        // Loading stays on until the view model turns it off through the callback's setLoading.
        setLoading(true);
    }

    private IMyMessagesCallback getMyMessagesCallback() {
        if(this.myMessagesCallback == null) {
            this.myMessagesCallback = new MyMessagesCallback();
        }
        return this.myMessagesCallback;
    }

    /**
     * Forwards each call to the enclosing fragment, so the view model sees only this narrow
     * interface.
     */
    private class MyMessagesCallback implements MyMessagesRecyclerFragment.IMyMessagesCallback {

        @Override
        public FragmentActivity getActivity() {
            return MyMessagesRecyclerFragment.this.getActivity();
        }

        @Override
        public void login() {

            // A failing login redirect is logged, not rethrown, so it does not interrupt the view
            // model that asked for it.
            try {
                AuthenticationHelper.redirectToLoginPage(getActivity(), "nx://inbox");
            } catch (Exception e) {
                CCLogger.error(TAG, "login", "Exception occurred while logging in", e);
            }
        }

        @Override
        public boolean isFragmentVisible() {
            return MyMessagesRecyclerFragment.this.isVisible();
        }

        @Override
        public void setLoading(boolean loading) {
            MyMessagesRecyclerFragment.this.setLoading(loading);
        }
    }

    public interface IMyMessagesCallback {

        /**
         * @return true if the fragment is currently visible to the user
         */
        boolean isFragmentVisible();


        /**
         * Shows or hides the loading indicator.
         *
         * @param isLoading true for showing the loading
         *                  and false for hiding it
         */
        void setLoading(boolean isLoading);

        FragmentActivity getActivity();

        void login();
    }
}
