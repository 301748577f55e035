package com.pelnenix.bearing.client.leadscanning;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.util.CCLogger;

/**
 * Sends the lead scans that could not be sent when they were taken; started with the reason it
 * runs (e.g. "event-directory-opened"). The scans kept for sending come with lead scanning ([J10]);
 * until then there are none to send.
 */
public class ScansUploadingService extends IntentService {
    private static final String TAG = ScansUploadingService.class.getSimpleName();

    public ScansUploadingService() {
        super(TAG);
    }

    public static void startService(Context context, String reason) {
        context.startService(new Intent(context, ScansUploadingService.class).putExtra("reason", reason));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CCLogger.log(TAG, "onHandleIntent", "no lead scans waiting (" + intent.getStringExtra("reason") + ")");
    }
}
