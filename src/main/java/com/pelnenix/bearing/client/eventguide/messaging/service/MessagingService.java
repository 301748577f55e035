package com.pelnenix.bearing.client.eventguide.messaging.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The real-time messaging client, bound by the chat screens. It talks to the hub's messaging channels
 * for the signed-in user (history, send, receive by polling) and answers each client with
 * android.os.Messages on the client's handler (what = one of the constants below).
 */
public class MessagingService extends Service {

    private static final String TAG = MessagingService.class.getSimpleName();
    /**
     * The delay runs from the end of one poll to the start of the next.
     */
    private static final long RECEIVE_INTERVAL_MS = 500;

    public static final int REGISTERED = 1;
    public static final int HISTORY = 2;
    public static final int HISTORY_FAILED = 3;
    public static final int RECEIVED = 4;
    public static final int NOT_READY = 5;
    public static final int STARTED = 6;

    /** What history to fetch: the channel's messages (filterType 0: all of them). */
    public static class FilterMessage {
        public String channel;
        public int filterType;
    }

    /** The obj of a HISTORY answer. */
    public static class HistoryMessage {
        public MessageHistory history;
    }

    public class LocalBinder extends Binder {
        public MessagingService getService() {
            return MessagingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * One thread: fetches, sends and polls of all channels run one at a time, in order, so a slow
     * request holds up every channel.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * At most one polling task per channel.
     */
    private final Map<String, ScheduledFuture<?>> receiving = new ConcurrentHashMap<>();
    /** Per channel, the send time of the newest message handed on. */
    private final Map<String, Long> lastReceived = new ConcurrentHashMap<>();
    /** Clients told NOT_READY, told STARTED once the user has signed in. */
    private final Set<Handler> waiting = new HashSet<>();
    private volatile String openChannel;

    private final BroadcastReceiver userUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a sign-in releases the waiting clients. Each is told STARTED once and then
            // forgotten.
            if (AuthenticationHelper.isAuthenticated()) {
                for (Handler client : waiting) {
                    client.obtainMessage(STARTED).sendToTarget();
                }
                waiting.clear();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The same action MyMessagesViewModel listens to.
        LocalBroadcastManager.getInstance(this).registerReceiver(userUpdated, new IntentFilter("com.pelnenix.userUpdated"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdated);
        // Stops a running request and drops queued ones. After this, startReceiving does nothing,
        // and requestHistory and send must not be called, because the executor rejects new tasks.
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The messaging endpoint below api/v3/messaging, for the signed-in user. */
    public static CompassUriBuilder endpoint(String... segments) {
        // The base path is taken as already encoded; each segment is encoded by appendPath.
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL).appendEncodedPath("api/v3/messaging");
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.appendAccessToken();
    }

    /** The "data" array of a 2xx answer as messages, or null when the request failed. */
    private static List<Message> messagesOf(CompassHttpResult result) throws JSONException {
        // A null result is how the client reports a failed request.
        if (result.getResult() == null) {
            return null;
        }
        // Expects {"data": [...]}; an answer without data throws and counts as failed.
        JSONArray data = new JSONObject(result.getResult().toString()).getJSONArray("data");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            messages.add(new Message(data.getJSONObject(i)));
        }
        return messages;
    }

    /** Messaging needs a signed-in user. */
    public void register(Handler client, String channel) {
        if (!AuthenticationHelper.isAuthenticated()) {
            // The set keeps a client that registers twice from being told STARTED twice.
            waiting.add(client);
            client.obtainMessage(NOT_READY).sendToTarget();
            return;
        }
        // The answer's obj is the channel.
        client.obtainMessage(REGISTERED, channel).sendToTarget();
    }

    public void unregister(String channel) {
        // Only stops polling; a client still waiting for sign-in stays in waiting.
        stopReceiving(channel);
    }

    /** Messages fetched on the open channel are marked read for the user. */
    public void openDirectMessage(String channel) {
        openChannel = channel;
    }

    public void closeDirectMessage() {
        openChannel = null;
    }

    public void requestHistory(final Handler client, final FilterMessage filter) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Without since, the whole history is fetched, and lastReceived moves to its
                // newest message.
                List<Message> messages = fetch(filter.channel, null);
                if (messages == null) {
                    // The answer's obj is the channel, so a client can tell which request failed.
                    client.obtainMessage(HISTORY_FAILED, filter.channel).sendToTarget();
                    return;
                }
                HistoryMessage historyMessage = new HistoryMessage();
                historyMessage.history = new MessageHistory(filter.channel, messages);
                client.obtainMessage(HISTORY, historyMessage).sendToTarget();
            }
        });
    }

    /**
     * Polls the channel for messages newer than the last one handed on (or than now). A destroyed
     * service (an answer that arrived after the unbinding) starts nothing.
     */
    public void startReceiving(final Handler client, final String channel) {
        // A second client on a channel already polled is ignored and gets no RECEIVED answers.
        if (channel == null || worker.isShutdown() || receiving.containsKey(channel)) {
            return;
        }
        // Without an earlier history fetch, the first poll asks only for messages sent from now
        // on.
        if (!lastReceived.containsKey(channel)) {
            lastReceived.put(channel, System.currentTimeMillis());
        }
        // Initial delay 0: the first poll starts as soon as the worker is free.
        receiving.put(channel, worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                receive(client, channel);
            }
        }, 0, RECEIVE_INTERVAL_MS, TimeUnit.MILLISECONDS));
    }

    public void stopReceiving(String channel) {
        // cancel(false) lets a poll that is running finish, so its messages still reach the
        // client.
        ScheduledFuture<?> future = channel == null ? null : receiving.remove(channel);
        if (future != null) {
            future.cancel(false);
        }
    }

    /** Queues the message; false when no user is signed in. Receiving clients get it back like any other. */
    public boolean send(final Handler client, final String channel, String text, String userOid, String toUser, String eventOid) {
        if (!AuthenticationHelper.isAuthenticated()) {
            return false;
        }
        final JSONObject body = new JSONObject();
        try {
            // Nothing is sent when no user is signed in or the body can't be built.
            body.put("text", text).put("user", userOid).put("to", toUser).put("event_oid", eventOid);
        } catch (JSONException e) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                CompassHttpResult result = CompassHttpClient.getInstance().synchronousPost(
                        endpoint("channels", channel, "messages").toString(), body);
                if (result.getResult() == null) {
                    CCLogger.warn(TAG, "send", "Message not sent: " + result.getStatusCode());
                } else if (receiving.containsKey(channel)) {
                    receive(client, channel);
                }
            }
        });
        return true;
    }

    private void receive(Handler client, String channel) {
        // While polling, since is never null, because startReceiving sets it first.
        List<Message> messages = fetch(channel, lastReceived.get(channel));
        if (messages == null) {
            return;
        }
        // One RECEIVED answer per message, in the server's order.
        for (Message message : messages) {
            client.obtainMessage(RECEIVED, message).sendToTarget();
        }
    }

    /** The channel's messages (after since when given), oldest first; null when the request failed. */
    private List<Message> fetch(String channel, Long since) {
        CompassUriBuilder url = endpoint("channels", channel, "messages");
        if (since != null) {
            url.appendQueryParameter("since", String.valueOf(since));
        }
        // Read on every request, so opening or closing a chat takes effect from the next fetch.
        if (channel.equals(openChannel)) {
            url.appendQueryParameter("mark_read", "true");
        }
        try {
            List<Message> messages = messagesOf(CompassHttpClient.getInstance().synchronousGet(url.toString()));
            if (messages != null && !messages.isEmpty()) {
                // The list is oldest first, so the last message is the newest. With sent_at 1000,
                // 2000 and 3000, the next poll asks since=3000.
                lastReceived.put(channel, messages.get(messages.size() - 1).getMessageTimeStamp());
            } else if (messages != null && since == null) {
                // An empty history: every message that comes later is new.
                lastReceived.put(channel, 0L);
            }
            return messages;
        } catch (JSONException e) {
            CCLogger.error(TAG, "fetch", "Bad answer for channel " + channel, e);
            return null;
        }
    }
}
