/*
 * Loads the signed-in user's conversations for the inbox list, fills the empty view when there are
 * none, and opens a chosen conversation. setupPubnub checks sign-in and loads the inbox off the
 * main thread through an AsyncTask; the result, or an empty list when signed out or on failure,
 * goes to showItems. showItems keeps the rows in items, swaps them into the adapter, ends the
 * loading state and sets up the empty view. The broadcast receiver runs setupPubnub again on each
 * user update, but only between onAttach and onDetach. openSendMessageFragment reads the kept rows
 * to pass the block flags to the chat screen.
 */
package com.pelnenix.bearing.client.eventguide.messaging.viewmodel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.model.InboxItem;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment.IMyMessagesCallback;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: loads the signed-in user's conversations from the messaging server into the adapter,
 * fills the empty view (no conversations, or signed out) and opens a conversation. It reloads when
 * the user signs in or out.
 */
public class MyMessagesViewModel {

    private static final String TAG = MyMessagesViewModel.class.getSimpleName();

    private final IMyMessagesCallback callback;
    private final MyMessagesRecyclerAdapter adapter;
    private EmptyListViewHolder emptyListViewHolder;
    private List<InboxItem> items = new ArrayList<>();

    /**
     * Listens for the same user-updated action as the messaging service, so signing in or out
     * reloads the inbox or shows the sign-in prompt.
     */
    private final BroadcastReceiver userUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupPubnub();
        }
    };

    public MyMessagesViewModel(IMyMessagesCallback callback) {
        this.callback = callback;
        this.adapter = new MyMessagesRecyclerAdapter(this);
    }

    /**
     * Must be paired with onDetach; while registered, the local broadcast manager holds this
     * receiver and, through it, the view model.
     */
    public void onAttach(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(userUpdated, new IntentFilter("com.pelnenix.userUpdated"));
    }

    public void onDetach(Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdated);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public EmptyListViewHolder getEmptyListViewHolder() {
        return emptyListViewHolder;
    }

    public void setEmptyListViewHolder(View emptyView) {
        this.emptyListViewHolder = new EmptyListViewHolder(emptyView);
    }

    /** Loads the conversations, newest first; signed out, it asks to sign in. */
    public void setupPubnub() {
        // Signed out, no request is made: an empty list with the log-in prompt resource, which
        // showItems recognises to add the sign-in button.
        if (!AuthenticationHelper.isAuthenticated()) {
            showItems(new ArrayList<InboxItem>(), R.string.my_messages_log_in_prompt);
            return;
        }
        // The HTTP call blocks, so it runs on the thread pool; onPostExecute runs on the main
        // thread, where the adapter and views may be touched.
        new AsyncTask<Void, Void, List<InboxItem>>() {
            @Override
            protected List<InboxItem> doInBackground(Void... params) {
                return loadInbox();
            }

            @Override
            protected void onPostExecute(List<InboxItem> loaded) {
                // Null means the request or its parsing failed, which is kept apart from an empty
                // inbox so the empty view shows the error text instead.
                if (loaded == null) {
                    showItems(new ArrayList<InboxItem>(), R.string.messaging_errors_request_failed);
                } else {
                    showItems(loaded, R.string.my_messages_empty_set_body);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The inbox rows ({"message": last message, "blocking": bool}) with their attendees; null on failure. */
    private List<InboxItem> loadInbox() {
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(MessagingService.endpoint("inbox").toString());
        if (result.getResult() == null) {
            return null;
        }
        // Used to pick each row's other participant: when the last message's sender is this id,
        // the other one is its "to" field, else the sender.
        String myOid = User.getInstance().getOid();
        List<InboxItem> loaded = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(result.getResult().toString()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                // A row without a "message" object throws, which drops the whole inbox (null),
                // while a missing "blocking" or "blocked" is read as false.
                Message message = new Message(row.getJSONObject("message"));
                Attendee attendee = Attendee.loadAttendeeWithPowwowUserId(message.getOtherOid(myOid));
                loaded.add(new InboxItem(attendee, message, row.optBoolean("blocking"), row.optBoolean("blocked")));
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "loadInbox", "Bad inbox answer", e);
            return null;
        }
        return loaded;
    }

    /** Shows the rows; with none, the empty view tells why (signed out: with the sign-in button). */
    private void showItems(List<InboxItem> loaded, int emptyDescription) {
        // Kept so openSendMessageFragment can look up the block flags of the last load.
        items = loaded;
        adapter.swapData(loaded);
        callback.setLoading(false);
        // Before setEmptyListViewHolder has been called, only the adapter is updated.
        if (emptyListViewHolder == null) {
            return;
        }
        // Hidden first so a prompt or button from an earlier call does not stay on screen once
        // rows arrive or the reason changes.
        emptyListViewHolder.hideAllElements();
        if (!loaded.isEmpty()) {
            return;
        }
        Context context = emptyListViewHolder.itemView.getContext();
        // The case is chosen by the resource id passed in: only the signed-out path passes the
        // log-in prompt and gets the sign-in button; the empty and failed cases get the empty-set
        // title instead.
        if (emptyDescription == R.string.my_messages_log_in_prompt) {
            emptyListViewHolder.setActionButtonText(context.getString(R.string.my_messages_log_in_button));
            emptyListViewHolder.setActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.login();
                }
            });
        } else {
            emptyListViewHolder.setTitleText(context.getString(R.string.my_messages_empty_set_title));
        }
        emptyListViewHolder.setDescriptionText(context.getString(emptyDescription));
    }

    public void logMyMessagesMetrics(String title, Bundle args) {
        TrackedParameterMap localMetricData = new TrackedParameterMap();
        localMetricData.put(TrackedParameterType.VIEW_TITLE, title);

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, args, localMetricData);
    }

    /** Opens the chat with the attendee (a messaging id) on the channel. */
    public void openSendMessageFragment(String attendeeOid, String channelOid) {
        // A null activity means the screen is gone, so nothing is opened.
        FragmentActivity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        boolean blocking = false;
        boolean blocked = false;
        // Every row with this other participant adds its flags by OR: two rows with the attendee,
        // one blocking, give blocking true. With no matching row, as for a new conversation, both
        // stay false.
        for (InboxItem item : items) {
            boolean withAttendee = attendeeOid.equals(item.getMessage().getOtherOid(User.getInstance().getOid()));
            blocking |= withAttendee && item.isBlocking();
            blocked |= withAttendee && item.isBlocked();
        }
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity,
                "nx://" + activity.getString(R.string.cc_data_host_send_message));
        intent.putExtra("messaging_channel", channelOid);
        intent.putExtra("messaging_user", attendeeOid);
        intent.putExtra("messaging_blocking", blocking);
        intent.putExtra("messaging_blocked", blocked);
        activity.startActivity(intent);
    }
}
