package com.pelnenix.bearing.client.socialsharing;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

/**
 * Sharing to the opened event's activity feed, and the pages shared things lead to.
 */
public class SocialSharingHandler {

    /** Sharing is off when the event does not have all social sharing on. */
    public static boolean isSharingDisabledOrUserBlocked() {
        return !new OpenedEvent().isAllSocialEnabled();
    }

    /** The detail page of the entity a share or note is about; null without one. */
    public static String getNxUrlForContext(String tableName, String oid) {
        // Needs both parts: an empty table name or oid gives null instead of a partial detail URL.
        return TextUtils.isEmpty(tableName) || TextUtils.isEmpty(oid) ? null : NavigatorUrl.detailUrlWithTableNameAndOid(tableName, oid);
    }

    /** The edit page of a note (a CompassItem). */
    public static String getNxUrlForNote(String noteOid) {
        // The oid is appended as given, without URL encoding.
        return TextUtils.isEmpty(noteOid) ? null : "nx://note/?noteOid=" + noteOid;
    }
}
