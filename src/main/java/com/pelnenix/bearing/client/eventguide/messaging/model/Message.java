package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message as the messaging server sends it: oid, channel, user (the sender's messaging id),
 * to (the recipient's), text, sent_at (epoch ms) and read (for the user who asked).
 */
public class Message {

    public enum Type {
        SENT(0),
        RECEIVED(1);

        private final int val;

        Type(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    private final JSONObject json;

    public Message(JSONObject json) {
        this.json = json;
    }

    /** SENT when the signed-in user wrote it. */
    public Type getType() {
        // A message with no user field never matches the signed-in user's oid, so it counts as
        // RECEIVED.
        return getUserOid().equals(User.getInstance().getOid()) ? Type.SENT : Type.RECEIVED;
    }

    public String getText() throws JSONException {
        return json.getString("text");
    }

    public long getSendDate() throws JSONException {
        return json.getLong("sent_at");
    }

    public String getChannel() throws JSONException {
        return json.getString("channel");
    }

    /**
     * A missing read field reads as false, so the message counts as unread.
     */
    public boolean isRead() {
        return json.optBoolean("read");
    }

    /** The other participant of the conversation. */
    public String getOtherOid(String myOid) {
        String user = getUserOid();
        // When the user sent it, the other participant is the recipient; otherwise it is the
        // sender.
        return user.equals(myOid) ? json.optString("to") : user;
    }

    public String getUserOid() {
        return json.optString("user");
    }

    /**
     * Unlike getSendDate, a missing sent_at gives 0 instead of throwing, so such a message sorts
     * first.
     */
    public long getMessageTimeStamp() {
        return json.optLong("sent_at");
    }

    /**
     * Used by MessagingModel to drop messages it already shows.
     */
    String getOid() {
        return json.optString("oid");
    }

    /**
     * Returns the backing object itself, so changes to it change this message and what writeToDisk
     * stores.
     */
    JSONObject toJSON() {
        return json;
    }
}
