package com.pelnenix.bearing.client.contactsharing;

import android.content.ContentValues;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * The user's contact sharing: who has shared contact details with the user, and the user's answers
 * to requests (sent to the hub, then kept in the event's contacts table).
 */
public class ContactSharingHandler {

    private static final String TAG = ContactSharingHandler.class.getSimpleName();

    /**
     * True when the person of the table (attendees and contacts are both shown by contact id) is one
     * of the user's contacts: the contacts row with that oid is accepted.
     */
    public boolean isAContact(String tableName, String oid) {
        // Only these two tables show people by contact id. Any other table never counts as a
        // contact, whatever the oid.
        if (!"attendees".equals(tableName) && !"contacts".equals(tableName)) {
            return false;
        }
        Contact contact = SyncObject.findFirstByOid(Contact.class, oid);
        // A missing contacts row, or any status other than accepted (such as a pending request),
        // gives false.
        return contact != null && Contact.Status.accepted.name().equals(contact.getAsString("status"));
    }

    public String getNxUrlForContact(String oid) {
        return NavigatorUrl.detailUrlWithTableNameAndOid("contacts", oid);
    }

    /** The request becomes an accepted contact. Blocks: call off the main thread. */
    public void acceptContactSharingRequest(Contact contact, SQLiteDatabaseHolder db) {
        // The local row changes only after the hub has taken the answer. If sending fails, the
        // request stays as it was and can be answered again.
        if (answer(contact, "accept")) {
            ContentValues values = new ContentValues();
            values.put("status", Contact.Status.accepted.name());
            db.update("contacts", values, "oid = ?", new String[] {contact.getOid()});
            notifyContactsChanged();
        }
    }

    /** The request is dropped. Blocks: call off the main thread. */
    public void ignoreContactSharingRequest(Contact contact, SQLiteDatabaseHolder db) {
        if (answer(contact, "ignore")) {
            db.delete("contacts", "oid = ?", new String[] {contact.getOid()});
            notifyContactsChanged();
        }
    }

    /**
     * Posts the answer for the selected event and blocks on the network. Returns true only when
     * the post returned a result.
     */
    private boolean answer(Contact contact, String answer) {
        Event event = Event.getSelectedEvent();
        // Builds the hub base URL plus /api/v3/events/{event oid}/contacts/{contact oid}/{answer},
        // with the access token appended.
        String url = new CompassUriBuilder(event.getHubBaseUrl() + "/api/v3/events").appendPath(event.getOid())
                .appendPath("contacts").appendPath(contact.getOid()).appendPath(answer).appendAccessToken().toString();
        boolean sent = CompassHttpClient.getInstance().synchronousPost(url, new JSONObject()).getResult() != null;
        if (!sent) {
            CCLogger.warn(TAG, "answer", answer + " of " + contact.getOid() + " not sent");
        }
        return sent;
    }

    /**
     * Observers of the selected event's contacts list reload it.
     */
    private void notifyContactsChanged() {
        ApplicationDelegate.getContext().getContentResolver()
                .notifyChange(EventContentProvider.buildListUri(Event.getSelectedEvent(), "contacts").build(), null);
    }
}
