package com.pelnenix.bearing.client.navigation;

import android.os.Bundle;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

import java.lang.ref.WeakReference;

/**
 * Who may see what in the selected event, and the access handler of the guide now open.
 */
public class NavigationAccessController {

    public enum AuthenticationAction {
        PROCEED_TO_CONTENT,
        REDIRECT_TO_LOGIN
    }

    /**
     * Weak, so this static does not keep a finished guide screen alive. Volatile, so a handler set
     * on one thread is seen on others. Only the latest handler is held.
     */
    private static volatile WeakReference<AccessHandler> okAccessHandler = new WeakReference<>(null);

    /**
     * Called by each AccessHandler as its guide screen is created.
     */
    public static void setOKAccessHandler(AccessHandler accessHandler) {
        okAccessHandler = new WeakReference<>(accessHandler);
    }

    /**
     * The access handler of the guide screen below, for a screen that has none of its own; its
     * referent is null when that guide is gone.
     */
    public static WeakReference<AccessHandler> restoreOKAccessHandlerReference(Bundle savedInstanceState) {
        // Every caller gets the same reference object until the next setOKAccessHandler.
        return okAccessHandler;
    }

    /**
     * The signed-in user has a profile in the selected event.
     */
    public static boolean isUserOnAttendeeList() {
        String eventOid = Event.getSelectedEventOid();
        // False when no event is selected. The profile lookup runs only for a signed-in user.
        return eventOid != null && AuthenticationHelper.isAuthenticated() && User.getInstance().hasProfileForEvent(eventOid);
    }

    /**
     * Event setting invite_only.
     */
    public static boolean isEventInviteOnly() {
        // Only the exact string "true" counts. A missing setting or any other value means the
        // event is open.
        return "true".equals(EventSetting.settingValueForName("invite_only"));
    }
}
