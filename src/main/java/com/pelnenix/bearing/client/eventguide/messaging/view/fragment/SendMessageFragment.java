/*
 * Runs a one-to-one chat screen. It binds to MessagingService in onAttach, registers for the
 * channel once the connection is up, requests history when registration succeeds, and adds each
 * incoming message to a MessagingModel shown through a MessagingAdapter. The channel, the other
 * user's messaging id and the model are static fields, so every instance shares them and the
 * nested progress-dialog fragment can read them. Block state survives recreation in a nested
 * bundle that onSaveInstanceState writes and setupFromBundle reads. A progress dialog runs each
 * block or unblock request and reports through onActivityResult, which then flips the input, the
 * receiving and the menu label.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MessagingAdapter;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.bearing.widget.KeyboardHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.Map;

public class SendMessageFragment extends ListViewFragment {
    /**
     * Static and shared by every instance; onStart replaces it with an empty model,
     * readLocalHistory may replace it from disk, and handleFetchHistory fills it.
     */
    static MessagingModel model;
    static final String TAG = SendMessageFragment.class.getSimpleName();
    static final boolean DEBUG = DebugConstants.DEBUG_MESSAGING;
    /**
     * Messages sent since the view was created; logged and reset in onDestroyView.
     */
    private int sentCount = 0;

    /**
     * Created in onAttach; onDetach, onStop and setupPubnub use it without a null check, so
     * onAttach must run first.
     */
    private MessagingServiceConnection conn;
    /**
     * Created once in onCreate and attached to the connection by each setupPubnub call.
     */
    private SendMessageListener listener;

    /**
     * The bundle that configured the fragment: saved state from onCreate or, on the first start,
     * the arguments.
     */
    private Bundle configBundle;

    /**
     * Static and assigned only in setupFromBundle; while it is null, configureMessagingService
     * does nothing.
     */
    static String channel;
    /**
     * The other participant's messaging id; used for sending, for the title lookup and by the
     * block dialog.
     */
    static String attendeeMessagingId;

    private EditText messageText;
    /**
     * True while this user blocks the other side; it is flipped only after a successful request
     * and picks the menu label and whether the channel receives.
     */
    private boolean isBlocking;
    /**
     * Assigned only from the saved bundle; while true, showInput leaves the input hidden.
     */
    boolean isBlocked;

    private MenuItem blockMenuItem;

    /**
     * Set when the service reports it is not ready, so the later started event reruns setupPubnub.
     */
    private boolean waitingForPubnub;

    /**
     * Created once and reused for every later block or unblock request.
     */
    private BlockIndeterminateProgressDialogFragment blockDialogFragment;

    private void initMessageText() {
        final View view = getView();
        // Without a view this returns early and messageText stays null, so the send button's
        // handler then does nothing.
        if (view == null) {
            return;
        }

        messageText = (EditText) view.findViewById(R.id.message_content);
    }

    /**
     * Updates visibility of the chat input
     *
     * @param visibility One of View.VISIBLE, View.INVISIBLE, or View.GONE.
     */
    private void setInputVisibility(int visibility) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final LinearLayout input = (LinearLayout) view.findViewById(R.id.input);
        // A layout without the input row leaves nothing to change.
        if (input == null) {
            return;
        }

        input.setVisibility(visibility);
    }

    /**
     * Dismiss the keyboard.
     */
    private void dismissKeyboard() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        KeyboardHelper.dismissKeyboard(activity);
    }

    /**
     * Hides the input and dismisses the keyboard (if visible).
     * Use this when user is blocked.
     */
    private void hideInput() {
        setInputVisibility(View.GONE);

        dismissKeyboard();
    }

    /**
     * Shows the input if user is not blocked.
     */
    final void showInput() {
        // Being blocked overrides this user's own unblock: the input stays hidden while isBlocked
        // is true.
        if (isBlocked) {
            return;
        }

        setInputVisibility(View.VISIBLE);
    }

    /**
     * @param softInputMode One of WindowManager.LayoutParams.SOFT_INPUT_*
     */
    private void setSoftInputMode(int softInputMode) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        window.setSoftInputMode(softInputMode);
    }

    /**
     * Attaches listener to send button, sending message when pressed.
     */
    private void initSendButton() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final Context context = getActivity();
        // When attached and offline at view creation, the whole input is hidden and the send
        // button gets no listener.
        if (context != null && !NetworkAvailabilityCheck.isNetworkAvailable()) {
            hideInput();
            return;
        }

        final ImageButton sendButton = (ImageButton) view.findViewById(R.id.send_button);

        if(sendButton == null) {
            return;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when initMessageText ran without a view.
                if (messageText == null) {
                    return;
                }
                final Editable editable = messageText.getText();
                // This local String shadows the EditText field, which is why the clear below
                // reaches the field through SendMessageFragment.this.
                final String messageText = editable.toString();

                // Only the empty string is skipped; whitespace such as "  " passes isEmpty and is
                // sent.
                if (!messageText.isEmpty()) {
                    if (getActivity() instanceof GuideActivity) {
                        ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.SEND_MESSAGE);
                    }
                    SendMessageFragment.this.sendMessage(messageText);
                    // The count and the cleared field do not depend on whether sendMessage
                    // succeeded or found the device offline.
                    increaseMessageSentCount();
                    SendMessageFragment.this.messageText.setText(null);
                }
            }
        });
    }

    private void increaseMessageSentCount(){
        sentCount++;
    }

    /**
     * Called from onDestroyView before the count resets, so each view reports its own total once.
     */
    private void logEventMessageEnd(){
        AnalyticsEngine.logEventMessageSent(sentCount);
    }

    /**
     * Sends message on the current channel.
     *
     * @param message the message text
     */
    protected void sendMessage(String message) {
        if (DEBUG) {
            CCLogger.log(TAG, "sendMessage", "Sending message = " + message);
        }

        final Activity activity = getActivity();
        // The offline check runs only while attached; a detached fragment goes straight to the
        // send.
        if (activity != null && !NetworkAvailabilityCheck.isNetworkAvailable()) {
            showToast(com.pelnenix.bearing.R.string.messaging_errors_device_offline);
            return;
        }

        final String eventOid = Event.getSelectedEventOid();
        final String userOid = User.getInstance().getOid();
        // A false result shows a toast; the field has already been cleared by the click handler by
        // then.
        final boolean ok = conn.sendMessage(channel, message, userOid, attendeeMessagingId, eventOid);

        if (!ok) {
            showSendFailedError();
        }
    }

    private void showSendFailedError() {
        showToast(com.pelnenix.bearing.R.string.messaging_errors_send_failed);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_send_message_layout;
    }

    /**
     * Fetches message history from MessagingModel and displays to user
     */
    private void readLocalHistory() {
        // The disk read replaces the static model off the main thread, and the model is shown only
        // if the fragment is resumed.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // readFromDisk may return null, in which case an empty model is used.
                final MessagingModel stored = MessagingModel.readFromDisk(channel);
                model = stored != null ? stored : new MessagingModel();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (DEBUG) {
                    CCLogger.log(TAG, "readLocalHistory", "Starting fragment load more = " + model.loadingWithMore() + ", isResumed = " + isResumed());
                }

                //Loads more if already resumed
                if (isResumed()) {
                    // When not resumed, the model read from disk is kept but not handed to the
                    // adapter here.
                    model.loadWithMore();
                    updateAdapter();
                }
            }
        }.execute();
    }

    /**
     * Saves message history to disk
     */
    private void writeLocalHistory() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // Runs on each pause, so the disk copy follows the latest received or fetched
                // messages.
                model.writeToDisk();
                return null;
            }
        }.execute();
    }

    /**
     * Reads the locally stored message history for this channel when the user is on the attendee list
     * and the device is offline.
     */
    final void configureMessagingService() {
        // Both values come from the bundle; without them there is nothing to read.
        if (channel == null || attendeeMessagingId == null) {
            CCLogger.error(TAG, "configureMessagingService", "Unable to configure messaging service - channel = " + channel + " " +
                    "and/or attendeeMessagingId = " + attendeeMessagingId + " is invalid");
            return;
        }

        if (!NavigationAccessController.isUserOnAttendeeList()) {
            return;
        }

        final Context activity = getActivity();
        if (activity == null) {
            CCLogger.warn(TAG, "configureMessagingService", "Skipping configuration - activity was destroyed.");
            return;
        }

        // When online, history comes from the service after registration, in
        // handleRegisterSuccess.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            readLocalHistory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            CCLogger.log(TAG, "onSaveInstanceState", "Saving instance state - channel = " + channel + ", user = " + attendeeMessagingId + ", isBlocking = " + isBlocking);
        }

        super.onSaveInstanceState(outState);

        // The keys must match those read in setupFromBundle; nesting them lets onCreate pass the
        // saved state straight to it.
        final Bundle extra = new Bundle();
        extra.putString("messaging_channel", channel);
        extra.putString("messaging_user", attendeeMessagingId);
        extra.putBoolean("messaging_blocking", isBlocking);
        extra.putBoolean("messaging_blocked", isBlocked);

        outState.putBundle("com.pelnenix.extraData", extra);

    }

    /**
     * Left empty because the data comes from the messaging service and disk.
     */
    @Override
    protected void setupDataSource(Bundle intentExtras) {
    }

    /**
     * Displays the name of the other user on the activity title
     */
    protected void setTitle() {
        new AsyncTask<Void, Void, Attendee>() {

            @Override
            protected Attendee doInBackground(Void... arg0) {
                return Attendee.loadAttendeeWithPowwowUserId(attendeeMessagingId);
            }

            @Override
            protected void onPostExecute(Attendee attendee) {
                // A missing attendee or a detached fragment leaves the title unchanged.
                if (attendee == null || getActivity() == null) {
                    return;
                }

                getActivity().setTitle(attendee.getDisplayName());
            }

        }.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Bind messaging service
        conn = new MessagingServiceConnection();
        final Intent intent = new Intent(activity, MessagingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; a failed bind is only logged
        // and conn is kept.
        final boolean bound = activity.bindService(intent, conn, Activity.BIND_AUTO_CREATE);
        if (!bound) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
            return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the channel's client before unbinding from the service.
        conn.unregisterClient(channel);

        getActivity().unbindService(conn);
    }

    @Override
    public void onStart() {
        // Arguments are read only on the first start when onCreate restored no saved state; after
        // that configBundle is set and this block is skipped.
        if (configBundle == null) {
            configBundle = getArguments();
            setupFromBundle(true);
        }

        // Async init so db-hitting things don't run on the main thread
        model = new MessagingModel();
        new AsyncTask<Context, Void, MessagingAdapter>() {

            @Override
            protected MessagingAdapter doInBackground(Context... arg0) {
                // configureMessagingService runs here off the main thread; when offline it starts
                // readLocalHistory.
                configureMessagingService();

                return new MessagingAdapter(arg0[0], null);
            }

            @Override
            protected void onPostExecute(MessagingAdapter adapter) {
                setListAdapter(adapter);

                if (DEBUG) {
                    CCLogger.log(TAG, "onStart", "Starting fragment with loadWithMore");
                }
                // Loads the fresh model; the adapter receives a model only through updateAdapter.
                model.loadWithMore();
            }

        }.execute(getActivity());

        final AccessHandler accessHandler = getAccessHandler();
        if (accessHandler != null) {
            accessHandler.redirectToLoginPage(false, null, null, null);
        }

        // Resize mode fits the list and input above the keyboard while the chat shows; onStop
        // switches back to pan.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Hide keyboard
        if (isBlocking || isBlocked) {
            hideInput();
        }

        // Sets the unavailable banner from the restored block flags before the base class starts.
        showMessagingUnavailable();

        super.onStart();

        setTitle();

        // Registers for the channel; the listener callbacks then drive history and receiving.
        setupPubnub();

        logMetricPageView();
    }

    /**
     * If necessary, associates listener with messaging service and registers client to receive messages.
     */
    protected void setupPubnub() {
        if (DEBUG) {
            CCLogger.log(TAG, "setupPubnub", "Setting up pubnub for channel = " + channel + ", listener = " + listener);
        }

        // The listener is set before registering, so the register-success callback reaches
        // SendMessageListener.
        conn.setListener(listener);

        //The runnable that runs after we have a connection to the messaging service
        final Runnable doAfter = new Runnable() {

            @Override
            public void run() {
                conn.registerClient(channel);
            }
        };

        // When not yet connected, the connection keeps doAfter for after the bind completes;
        // otherwise registration happens at once.
        if (!conn.isConnected()) {
            conn.setDoAfterConnect(doAfter);
        } else {
            doAfter.run();
        }
    }

    public void logMetricPageView() {
        // Adds the view title to the metrics map before logging the page view.
        getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, "Message Detail");
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_DETAIL, null, getArguments(), getMetricsStringValues());
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        initMessageText();
        // Both need the view, so they run here; the send button's offline check therefore happens
        // only at this point.
        initSendButton();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on pause keeps the disk history current even if the fragment is stopped or
        // destroyed next.
        writeLocalHistory();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the direct message opened in handleRegisterSuccess and unregisters, so the next
        // onStart registers afresh.
        conn.closeDirectMessage();
        conn.unregisterClient(channel);

        // Undoes the resize mode set in onStart.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logEventMessageEnd();
        // Example: three sends and then a view destroy log 3, and the next view starts again at 0.
        sentCount = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DEBUG) {
            CCLogger.log(TAG, "onCreateOptionsMenu", "Setting up block/unblock button, isBlocking = " + isBlocking);
        }

        //Sets text based on whether we're blocking them or unblocking them.
        blockMenuItem = menu.add(isBlocking ? com.pelnenix.bearing.R.string.messaging_unblock : com.pelnenix.bearing.R.string.messaging_block);

        // Null while detached; the item then shows only its plain title.
        final TextView blockMenuActionView = buildBlockMenuActionView();

        if (blockMenuActionView != null) {

            blockMenuItem.setActionView(blockMenuActionView);
            blockMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            final TextView actionTextView = (TextView) blockMenuItem.getActionView();
            // The action view replaces the item's title on screen, so the same label is set on it.
            actionTextView.setText(isBlocking ? com.pelnenix.bearing.R.string.messaging_unblock : com.pelnenix.bearing.R.string.messaging_block);
        }


    }

    protected TextView buildBlockMenuActionView() {

        TextView styledTextActionView = null;

        // Resources and the activity are used only while the fragment is added.
        if (getActivity() != null && isAdded()) {

            // getResources is cast to ResourceProxy, so any other resources type would fail this
            // cast.
            int normalState = ((ResourceProxy) getResources()).getColor(R.color.nav_bar_text);
            styledTextActionView = ActionBarMenuItemStyler.getStyledTextActionView(getActivity(), normalState, android.R.color.holo_blue_light, android.R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads isBlocking at click time, so the request matches the state at that
                    // moment.
                    blockChannel(isBlocking);
                }
            });
        }

        return styledTextActionView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so this onCreate and its listener setup are not
        // repeated for those.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            // Saved state takes precedence over arguments: once configBundle is set, onStart does
            // not read getArguments.
            configBundle = savedInstanceState;
            setupFromBundle(false);
        }

        setHasOptionsMenu(true);

        listener = new SendMessageListener();

    }

    private void setupFromBundle(boolean isNewlyCreated) {
        if (configBundle == null) {
            return;
        }

        // Without the nested bundle, the static channel and user id keep whatever values they
        // already held.
        if (configBundle.containsKey("com.pelnenix.extraData")) {
            final Bundle extra = configBundle.getBundle("com.pelnenix.extraData");
            channel = extra.getString("messaging_channel");
            attendeeMessagingId = extra.getString("messaging_user");
            isBlocking = extra.getBoolean("messaging_blocking");
            isBlocked = extra.getBoolean("messaging_blocked");

            if (DEBUG) {
                CCLogger.log(TAG, "setupFromBundle", "Bundle contained channel = " + channel + ", " +
                        "attendeeMessagingId = " + attendeeMessagingId + ", isBlocking = " + isBlocking + ", " +
                        "isBlocked = " + isBlocked + ", isNew = " + isNewlyCreated);
            }
        }
    }

    final void showMessagingUnavailable() {
        final View view = getView();
        if (view == null) {
            CCLogger.warn(TAG, "showMessagingUnavailable", "Skipping - view is destroyed.");
            return;
        }
        final View layout = (View) view.findViewById(R.id.messaging_unavailable_view);
        // Visible when either flag is true; for example, isBlocked false and isBlocking true gives
        // VISIBLE.
        layout.setVisibility(isBlocked || isBlocking ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupFastScroll() {
    }

    /**
     * Invalidates the adapter and scrolls to bottom of list.
     */
    final void updateAdapter() {
        final MessagingAdapter adapter = (MessagingAdapter) getListAdapter();
        if (adapter == null) {
            return;
        }

        // Passes the current static model each time, so a model replaced by readLocalHistory or
        // onStart is picked up.
        adapter.setModel(model);
        scrollToBottom();
    }

    /**
     * Blocks or unblocks the current channel depending on current state.
     *
     * @param blocking If currently blocking, true, if currently unblocking, false.
     */
    void blockChannel(boolean blocking) {
        final FragmentActivity activity = getActivity();
        if (blockDialogFragment == null) {
            blockDialogFragment = new BlockIndeterminateProgressDialogFragment();
        }
        // 301 requests an unblock, 300 a block
        blockDialogFragment.setTargetFragment(this, blocking ? 301 : 300);

        // When the dialog is already showing, no second dialog or request starts.
        if (blockDialogFragment.isAdded()) {
            return;
        }

        blockDialogFragment.show(activity.getSupportFragmentManager(), "themed_progress_dialog_fragment");
    }

    /**
     * Static, so it reaches the chat only through its target fragment and the outer class's static
     * attendeeMessagingId.
     */
    public static class BlockIndeterminateProgressDialogFragment extends ThemedProgressDialogFragment {

        /**
         * Keeps a restarted dialog, for example one brought back from the background, from
         * starting a second request.
         */
        private boolean requestInProgress;

        @Override
        public void onStart() {
            super.onStart();
            // The request starts when the dialog starts, not when it is created, and is not
            // repeated while one is still running.
            if (!requestInProgress) {
                requestInProgress = true;
                processRequest();
            }
        }

        private void processRequest() {
            // executeOnExecutor with THREAD_POOL_EXECUTOR runs this in parallel instead of queuing
            // it behind the serial AsyncTasks.
            new AsyncTask<Integer, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Integer... params) {
                    int requestCode = params[0].intValue();
                    // Code 300 maps to a block and any other code to an unblock.
                    boolean block = (requestCode == 300);

                    return BlockingHandler.getSynchronousBlockingResult(attendeeMessagingId, block);
                }

                protected void onPostExecute(Boolean result) {

                    requestInProgress = false;
                    // 100 on success and RESULT_CANCELED otherwise; the target reads this in
                    // onActivityResult.
                    int resultCode = (result ? 100 : Activity.RESULT_CANCELED);
                    // Hands the result straight to the target fragment with the dialog's request
                    // code, then dismisses the dialog.
                    BlockIndeterminateProgressDialogFragment.this.getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);

                    BlockIndeterminateProgressDialogFragment.this.dismiss();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    getTargetRequestCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two block request codes are handled; any other code is ignored.
        switch (requestCode) {
            case 300:
            case 301:
                // 100 signals a successful block/unblock request
                if (resultCode != 100) {
                    showToast(com.pelnenix.bearing.R.string.messaging_errors_request_failed);
                    return;
                }

                // isBlocking still holds the state from before the request: true means an unblock
                // just succeeded, so input and receiving resume; false means a block succeeded, so
                // both stop.
                if (isBlocking) {
                    showInput();
                    conn.startReceivingMessages(channel);
                } else {
                    hideInput();
                    conn.stopReceivingMessages(channel);
                }

                // Flipped only after success, so a failed request leaves the state and the menu as
                // they were.
                isBlocking = !isBlocking;

                showMessagingUnavailable();

                if (getActivity() != null) {
                // Rebuilds the menu so onCreateOptionsMenu shows the opposite label.
                ActivityCompat.invalidateOptionsMenu(getActivity());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Handles messaging events from the messaging service.
     */
    class SendMessageListener implements MessagingServiceConnection.MessagingListener {

        @Override
        public void handleReceiveMessage(MessagingServiceConnection conn, Message msg) {
            // Only model Message payloads are handled; anything else is dropped.
            if (!(msg.obj instanceof com.pelnenix.bearing.client.eventguide.messaging.model.Message)) {
                return;
            }

            final com.pelnenix.bearing.client.eventguide.messaging.model.Message message = (com.pelnenix.bearing.client.eventguide.messaging.model.Message) msg.obj;

            new AsyncTask<com.pelnenix.bearing.client.eventguide.messaging.model.Message, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(com.pelnenix.bearing.client.eventguide.messaging.model.Message... arg0) {
                    final com.pelnenix.bearing.client.eventguide.messaging.model.Message message = arg0[0];
                    // The receive registry maps each sender's oid to the timestamp of the last
                    // message accepted from them.
                    final Map<String, Long> timestamps = model.getReceiveRegistry();
                    // Example: a repeat delivery stamped 5000 from a sender whose stored stamp is
                    // 5000 is dropped, while a later stamp of 6000 is accepted and stored.
                    final Long prevTimeStamp = timestamps.get(message.getUserOid());

                    // Skips messages that came in twice.
                    if (prevTimeStamp != null && prevTimeStamp == message.getMessageTimeStamp()) {
                        return false;
                    }

                    // Saves time stamp to receive registry.
                    timestamps.put(message.getUserOid(), message.getMessageTimeStamp());

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Duplicates stop here without touching the model or the adapter.
                    if (!success) {
                        return;
                    }

                    // Each message will have a unique oid, so no need to do extra check.
                    model.add(message);

                    updateAdapter();
                }

            }.execute(message);
        }

        @Override
        public void handlePubnubNotReady(MessagingServiceConnection conn) {
            if (DEBUG) {
                CCLogger.log(TAG, "handlePubnubNotReady", "Will continue to wait for pubnub.");
            }

            // Remembered so that handlePubnubStarted knows a setup is still pending.
            waitingForPubnub = true;
        }

        @Override
        public void handlePubnubStarted(MessagingServiceConnection conn) {
            if (DEBUG) {
                CCLogger.log(TAG, "handlePubnubStarted", "Handling pubnub startup, waiting for pubnub = " + waitingForPubnub);
            }

            // When no setup is pending, the start event does nothing.
            if (waitingForPubnub) {
                setupPubnub();
            }
        }

        @Override
        public void handleRegisterSuccess(MessagingServiceConnection conn, Message msg) {
            if (DEBUG) {
                CCLogger.log(TAG, "handleRegisterSuccess", "Successfully registered client for channel = " + channel);
            }

            //Opens direct message with the channel
            conn.directMessageOpen(channel);

            //Sets up the filter message object to request the user's message history.
            final MessagingService.FilterMessage fm = new MessagingService.FilterMessage();
            fm.channel = channel;
            fm.filterType = 0;
            // The reply arrives in handleFetchHistory.
            conn.requestHistory(fm);
        }

        /**
         * Saves message list to disk and updates adapter
         */
        @Override
        public void handleFetchHistory(boolean success, MessagingServiceConnection conn, Message msg) {
            if (success) {
                // A successful reply without a HistoryMessage payload leaves the model untouched,
                // though receiving still starts below.
                if (msg.obj instanceof MessagingService.HistoryMessage) {
                    final MessagingService.HistoryMessage historyMessage = (MessagingService.HistoryMessage) msg.obj;
                    final MessageHistory messageHistory = historyMessage.history;

                    new AsyncTask<MessageHistory, Void, Void>() {

                        @Override
                        protected Void doInBackground(MessageHistory... params) {
                            // setHistory and loadWithMore run off the main thread; only
                            // updateAdapter runs back on it.
                            model.setHistory(params[0]);
                            model.loadWithMore();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            updateAdapter();
                        }

                    }.execute(messageHistory);

                }
            } else {
                CCLogger.error(TAG, "handleFetchHistory", "Unable to retrieve history - msg = " + msg);

                // This local shadows the static channel only inside this branch; the
                // startReceivingMessages call below uses the static field.
                String channel = null;

                if (msg.obj instanceof String) {
                    channel = (String) msg.obj;
                }
                // When the payload names the channel, the model gets an empty history for it;
                // otherwise the model is left as it is.
                if (channel != null) {
                    model.setHistory(MessageHistory.emptyHistory(channel));
                    model.loadWithMore(false);
                }
            }

            // The static channel starts receiving whether or not the history fetch succeeded,
            // unless the other user is being blocked.
            if (!isBlocking) {
                conn.startReceivingMessages(channel);
            }
        }
    }

    private void showToast(int messageResId) {
        final Toast toast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT);
        // Centers the toast on both axes with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
