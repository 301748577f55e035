package com.pelnenix.bearing.client.eventguide.contacts;

import android.content.Context;

/**
 * What the rows of My Contacts open.
 */
public interface IMyContactsAction {

    /**
     * The context is the one each screen is opened from.
     */
    void openPendingContactsList(Context context);

    void openContactDetail(Context context, String oid);
}
