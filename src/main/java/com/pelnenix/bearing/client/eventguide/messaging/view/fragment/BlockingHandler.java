package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks or unblocks another user's messages to the signed-in user at the messaging server.
 */
class BlockingHandler {

    private static final String TAG = BlockingHandler.class.getSimpleName();

    /** Waits for the server (call off the main thread); true when it took the change. */
    static boolean getSynchronousBlockingResult(String user, boolean block) {
        try {
            // POSTs {"blocked": true|false} to blocks/<user>. Any non-null result counts as taken;
            // a failed request returns false.
            return CompassHttpClient.getInstance().synchronousPost(MessagingService.endpoint("blocks", user).toString(),
                    new JSONObject().put("blocked", block)).getResult() != null;
        } catch (JSONException e) {
            // Only a body that can't be built is logged.
            CCLogger.error(TAG, "getSynchronousBlockingResult", "Unable to build the request", e);
            return false;
        }
    }
}
