package com.pelnenix.bearing.client.eventguide.messaging.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one channel as fetched (from the server or the disk), oldest first.
 */
public class MessageHistory {

    private final String channel;
    private final List<Message> messages;

    public MessageHistory(String channel, List<Message> messages) {
        this.channel = channel;
        // The list is kept as given, so later changes by the caller show through.
        this.messages = messages;
    }

    /**
     * A new list on every call, so histories never share one.
     */
    public static MessageHistory emptyHistory(String channel) {
        return new MessageHistory(channel, new ArrayList<Message>());
    }

    public String getChannel() {
        return channel;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
