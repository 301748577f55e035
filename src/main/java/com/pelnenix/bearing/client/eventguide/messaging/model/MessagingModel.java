package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages shown in one chat, oldest first. A fetched history is merged in by loadWithMore;
 * messages received live are added one by one. The messages of a channel are kept on disk, as a JSON
 * array in files/messaging/<channel>.json, for reading when offline. Changes replace the list, so the
 * main thread never reads one that is half changed.
 */
public class MessagingModel {

    private static final String TAG = MessagingModel.class.getSimpleName();

    /**
     * Changes only ever swap in a new list, so a reader holds either the old or the new one, never
     * a half-changed list.
     */
    private volatile List<Message> messages = new ArrayList<>();
    private final Map<String, Long> receiveRegistry = new HashMap<>();
    private MessageHistory history;
    private String channel;
    private boolean loadingWithMore;

    public int getCount() {
        return messages.size();
    }

    public Message getItem(int position) {
        return messages.get(position);
    }

    private static File fileFor(String channel) {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "messaging/" + channel + ".json");
    }

    /** The channel's kept messages as a history to load, or null when none are kept. */
    public static MessagingModel readFromDisk(String channel) {
        File file = fileFor(channel);
        // Null means nothing is kept; callers must handle it.
        if (!file.isFile()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<Message> kept = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                kept.add(new Message(array.getJSONObject(i)));
            }
            MessagingModel model = new MessagingModel();
            // setHistory also sets the channel, so writeToDisk works. The messages stay empty
            // until loadWithMore merges the history.
            model.setHistory(new MessageHistory(channel, kept));
            return model;
        } catch (IOException | JSONException e) {
            CCLogger.error(TAG, "readFromDisk", "Unable to read " + file, e);
            return null;
        }
    }

    /** Keeps the shown messages; a model that never learnt its channel has nothing to keep. */
    public void writeToDisk() {
        if (channel == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Message message : messages) {
            array.put(message.toJSON());
        }
        File file = fileFor(channel);
        try {
            // The first write creates files/messaging. A failed write is only logged.
            file.getParentFile().mkdirs();
            // Replaces the whole file with the current list.
            Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CCLogger.error(TAG, "writeToDisk", "Unable to write " + file, e);
        }
    }

    public boolean loadingWithMore() {
        return loadingWithMore;
    }

    public void loadWithMore() {
        loadWithMore(true);
    }

    /** Merges the history's messages that are not shown yet, keeping the send order. */
    public void loadWithMore(boolean more) {
        // The flag is set even when there is no history to merge.
        loadingWithMore = more;
        if (history == null) {
            return;
        }
        List<Message> merged = new ArrayList<>(messages);
        for (Message message : history.getMessages()) {
            // Messages are matched by oid, so one fetched again by a later history is added only
            // once.
            if (!contains(merged, message)) {
                merged.add(message);
            }
        }
        // Collections.sort is stable: messages with the same sent_at keep their order, and live
        // ones without sent_at sort first.
        Collections.sort(merged, (a, b) -> Long.compare(a.getMessageTimeStamp(), b.getMessageTimeStamp()));
        messages = merged;
    }

    private static boolean contains(List<Message> list, Message message) {
        for (Message shown : list) {
            if (shown.getOid().equals(message.getOid())) {
                return true;
            }
        }
        return false;
    }

    /** Last receive time per sender, to drop a message delivered twice. */
    public Map<String, Long> getReceiveRegistry() {
        return receiveRegistry;
    }

    public void add(Message message) {
        if (channel == null) {
            // Without a history, the channel comes from the first live message; it stays null when
            // that message has none.
            channel = message.toJSON().optString("channel", null);
        }
        List<Message> added = new ArrayList<>(messages);
        added.add(message);
        messages = added;
    }

    public void setHistory(MessageHistory history) {
        this.history = history;
        // The history's channel replaces one learnt from a live message.
        channel = history.getChannel();
    }
}
