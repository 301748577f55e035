package com.pelnenix.bearing.client.eventguide.contacts;

import android.view.View;

import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * The accept and ignore buttons of a contact request: the button's tag is the contact's oid; the
 * callback gets that contact (null when it is gone) and the button's id.
 */
public class ContactShareClickListener implements View.OnClickListener {

    public interface ContactShareListenerCallback {
        void onPendingContactClick(Contact contact, int viewId);
    }

    private final ContactShareListenerCallback callback;

    public ContactShareClickListener(ContactShareListenerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String oid, or the cast throws. Each tap looks up the contact afresh.
        callback.onPendingContactClick(SyncObject.findFirstByOid(Contact.class, (String) v.getTag()), v.getId());
    }
}
