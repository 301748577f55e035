package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

/**
 * Opens the screens of people.
 */
public class NavigationHelper {

    /**
     * Opens the detail page of the attendee with this ident; an attendee's page is found by its
     * contact id. Nothing opens for an unknown ident.
     */
    public static void navigateToAttendee(String ident, Context context) {
        // When several attendees share an ident, the first match opens.
        Attendee attendee = SyncObject.findFirstByField(Attendee.class, "ident", ident);
        if (attendee == null) {
            return;
        }
        // An empty or null contact id falls back to the attendee's own oid.
        String oid = TextUtils.isEmpty(attendee.getContactId()) ? attendee.getOid() : attendee.getContactId();
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context,
                NavigatorUrl.detailUrlWithTableNameAndOid("attendees", oid));
        // Null only if "detail" has no screen in IntentBuilder.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
