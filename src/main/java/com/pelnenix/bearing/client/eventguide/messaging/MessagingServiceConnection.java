/*
 * Holds the MessagingService from its LocalBinder while bound, runs a one-shot action on connect,
 * and forwards the screen's calls; while unbound every call does nothing and sendMessage returns
 * false. Calls that expect replies pass handler, and the service answers with Messages whose what
 * code picks the listener method. The listener must be set before answers arrive, and the connect
 * action before binding completes.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;

/**
 * A screen's binding to MessagingService: forwards its requests and hands the service's answers to the
 * listener on the main thread.
 */
public class MessagingServiceConnection implements ServiceConnection {

    public interface MessagingListener {
        void handleReceiveMessage(MessagingServiceConnection conn, Message msg);

        void handlePubnubNotReady(MessagingServiceConnection conn);

        void handlePubnubStarted(MessagingServiceConnection conn);

        void handleRegisterSuccess(MessagingServiceConnection conn, Message msg);

        void handleFetchHistory(boolean success, MessagingServiceConnection conn, Message msg);
    }

    private MessagingService service;
    private MessagingListener listener;
    private Runnable doAfterConnect;

    /**
     * Tied to the main looper, so listener methods run on the main thread whichever thread the
     * service posts from. Messages that arrive with no listener set are dropped, not held.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            MessagingServiceConnection conn = MessagingServiceConnection.this;
            switch (msg.what) {
                case MessagingService.REGISTERED:
                    listener.handleRegisterSuccess(conn, msg);
                    break;
                case MessagingService.HISTORY:
                case MessagingService.HISTORY_FAILED:
                    // Both history codes share one method; success is true only for HISTORY.
                    listener.handleFetchHistory(msg.what == MessagingService.HISTORY, conn, msg);
                    break;
                case MessagingService.RECEIVED:
                    listener.handleReceiveMessage(conn, msg);
                    break;
                case MessagingService.NOT_READY:
                    listener.handlePubnubNotReady(conn);
                    break;
                case MessagingService.STARTED:
                    listener.handlePubnubStarted(conn);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((MessagingService.LocalBinder) binder).getService();
        // Cleared before running, so it runs once, and a new action set from inside it waits for
        // the next connect.
        if (doAfterConnect != null) {
            Runnable run = doAfterConnect;
            doAfterConnect = null;
            run.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The pending action stays, and requests are no-ops until the next connect.
        service = null;
    }

    public void setListener(MessagingListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return service != null;
    }

    /** Runs once the service is connected. */
    public void setDoAfterConnect(Runnable doAfterConnect) {
        // An action set after connecting waits for the next onServiceConnected.
        this.doAfterConnect = doAfterConnect;
    }

    /**
     * register, requestHistory, startReceiving and send pass handler so replies come back through
     * it; the other calls pass none.
     */
    public void registerClient(String channel) {
        if (service != null) {
            service.register(handler, channel);
        }
    }

    public void unregisterClient(String channel) {
        if (service != null) {
            service.unregister(channel);
        }
    }

    public void directMessageOpen(String channel) {
        if (service != null) {
            service.openDirectMessage(channel);
        }
    }

    public void closeDirectMessage() {
        if (service != null) {
            service.closeDirectMessage();
        }
    }

    public void requestHistory(MessagingService.FilterMessage filter) {
        if (service != null) {
            service.requestHistory(handler, filter);
        }
    }

    public void startReceivingMessages(String channel) {
        if (service != null) {
            service.startReceiving(handler, channel);
        }
    }

    public void stopReceivingMessages(String channel) {
        if (service != null) {
            service.stopReceiving(channel);
        }
    }

    public boolean sendMessage(String channel, String text, String userOid, String toUser, String eventOid) {
        // With a service bound, the result is the service's own.
        return service != null && service.send(handler, channel, text, userOid, toUser, eventOid);
    }
}
