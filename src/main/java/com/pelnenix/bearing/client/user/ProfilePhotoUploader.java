/*
 * Lets the user pick a new profile photo and uploads it off the main thread.
 * promptEditProfilePhoto gives the chooser intent, and the caller passes the picked URI to
 * uploadPhotoForResult. That method Base64-encodes the image into a JSON body, posts it, then
 * syncs the user before reporting. Failures are shown on the activity held by register/unregister,
 * not on the one passed in, so a task that ends after its screen is gone stays silent.
 */
package com.pelnenix.bearing.client.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Changes the signed-in user's profile photo: the camera/gallery chooser, then the upload to the hub (POST
 * api/v3/me/photo) and the user's sync, which brings the new avatar. The registered activity is told of a failure.
 */
public class ProfilePhotoUploader {

    private static final String TAG = ProfilePhotoUploader.class.getSimpleName();

    /**
     * Where failure toasts go; null when no activity is registered.
     */
    private Activity activity;

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister(Activity activity) {
        // Clears only for the same activity, so an older screen unregistering does not drop one
        // registered after it.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public Intent promptEditProfilePhoto(Activity activity) {
        return CameraHandler.getInstance(activity).createFileChooserIntent(true, true);
    }

    /** Starts the upload; the returned dialog (for the caller to show) is dismissed when it ends. */
    public ThemedProgressDialogFragment uploadPhotoForResult(final Uri imageUri, Activity activity) {
        final ThemedProgressDialogFragment progressDialog = new ThemedProgressDialogFragment();
        // Taken on the calling thread so that the background step never touches the activity
        // argument.
        final ContentResolver resolver = activity.getContentResolver();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try (InputStream in = resolver.openInputStream(imageUri)) {
                    // The whole image is read into memory and encoded without line breaks into the
                    // "data" field.
                    JSONObject body = new JSONObject().put("data", Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP));
                    String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_BASE_URL)
                            .appendEncodedPath("api/v3/me/photo").appendAccessToken().toString();
                    // A null result counts as a failed upload, and the user is then not synced.
                    if (CompassHttpClient.getInstance().synchronousPost(url, body).getResult() == null) {
                        return false;
                    }
                    // This blocks the background thread, so success is reported only after the
                    // sync has returned.
                    User.getInstance().updateSynchronously();
                    return true;
                } catch (IOException | JSONException e) {
                    // A file that will not open or read, and a JSON error, both end as false,
                    // which shows the toast.
                    CCLogger.error(TAG, "uploadPhotoForResult", "cannot upload " + imageUri, e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                // Allowing state loss keeps the dismissal from throwing when the screen has
                // already saved its state.
                progressDialog.dismissAllowingStateLoss();
                if (!uploaded && ProfilePhotoUploader.this.activity != null) {
                    Toast.makeText(ProfilePhotoUploader.this.activity, R.string.profile_photo_upload_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return progressDialog;
    }
}
