package com.pelnenix.bearing.client.navigation;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Tells whether a link of the open event needs a signed-in user: a launch item with that URL is
 * marked auth_required and nobody is signed in.
 */
public class LockedContentService extends Service {

    private final IBinder binder = new LockedContentBinder();
    private Event event;

    public interface LockedContentVerifier {
        boolean isLocked(String assetHref) throws InitializationError;
    }

    /** The verifier has no bound service yet. */
    public static class InitializationError extends Exception {
    }

    public class LockedContentBinder extends Binder {
        public LockedContentService getService() {
            return LockedContentService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("event")) {
            // A start without the extra keeps the event from an earlier start.
            event = intent.getParcelableExtra("event");
        }
        // If the process is killed, the service is not restarted with a null intent, so the event
        // stays null until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Not locked when there is no href, someone is signed in, no event came with a start intent,
     * or that event is not the selected one. Otherwise it is locked if any launch item with
     * exactly this URL needs a sign-in.
     */
    public boolean isLocked(String assetHref) {
        if (assetHref == null || AuthenticationHelper.isAuthenticated()
                || event == null || !event.getOid().equals(Event.getSelectedEventOid())) {
            return false;
        }
        return !SyncObject.findByCriteria(LaunchItem.class, "url = ? AND auth_required = 1",
                new String[] {assetHref}, null).isEmpty();
    }
}
