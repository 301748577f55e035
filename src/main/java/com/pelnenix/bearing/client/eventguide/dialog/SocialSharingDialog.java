/*
 * Asks for a message in an AlertDialog. On the positive button it builds an activity-feed post for
 * the entity named in the arguments and POSTs it with the access token. The table name, oid, share
 * type and image Uri are kept in the arguments, while the sharing listener and result delegate are
 * kept in fields. post copies both fields into locals before sending, and forwards each HTTP
 * callback to the result delegate. For PHOTO shares the listener hears start and finish, and a
 * local broadcast follows either outcome.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.EditText;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares an entity or a photo taken on its page to the event's activity feed, with a message
 * (POST /api/v3/feed_items). The result delegate hears how the post went; after a photo,
 * com.pelnenix.photo.shareFinished is broadcast.
 */
public class SocialSharingDialog extends DialogFragment {
    private static final String TAG = SocialSharingDialog.class.getSimpleName();

    /**
     * Optional; when null, no one hears how the request went.
     */
    private HttpClientResultCallback resultDelegate;
    private SocialSharingListener sharingListener;

    public static SocialSharingDialog shareWithSocialNetwork(SharedItem item, SocialSharingListener listener) {
        SocialSharingDialog dialog = new SocialSharingDialog();
        Bundle args = new Bundle();
        args.putString("tableName", item.getEntityTableName());
        args.putString("oid", item.getEntityOid());
        // Stored as the enum name so post can compare it with PHOTO.name().
        args.putString("shareType", item.getShareType().name());
        args.putParcelable("imagePath", item.getImagePath());
        dialog.setArguments(args);
        dialog.setSharingListener(listener);
        return dialog;
    }

    public void setHttpClientResultDelegate(HttpClientResultCallback delegate) {
        resultDelegate = delegate;
    }

    public void setSharingListener(SocialSharingListener listener) {
        sharingListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created here and captured by the button listener, which reads its text at the moment of
        // the tap.
        final EditText message = new EditText(getActivity());
        message.setHint(R.string.social_share_message_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.social_share_title)
                .setView(message)
                .setPositiveButton(R.string.social_share_post, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(message.getText().toString());
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }

    private void post(String message) {
        Bundle args = getArguments();
        // Any share type other than PHOTO, or a missing one, is posted as a note.
        final boolean photo = CompassItem.ShareType.PHOTO.name().equals(args.getString("shareType"));
        // Copied to locals so the callbacks use the listener and delegate that were set when the
        // post started.
        final SocialSharingListener listener = sharingListener;
        final HttpClientResultCallback delegate = resultDelegate;
        JSONObject body;
        try {
            // The body becomes {"verb":"post","event_oid":…,"object":{"object_type":"photo" or
            // "note","content":message,"image_data" for
            // photos},"target":{"object_type":tableName,"oid":oid}}.
            JSONObject object = new JSONObject().put("object_type", photo ? "photo" : "note").put("content", message);
            if (photo) {
                // The image is read and encoded inside the button's click handler, before any
                // request is made.
                object.put("image_data", imageData(getActivity(), (Uri) args.getParcelable("imagePath")));
            }
            body = new JSONObject().put("verb", "post").put("event_oid", Event.getSelectedEventOid()).put("object", object)
                    .put("target", new JSONObject().put("object_type", args.getString("tableName")).put("oid", args.getString("oid")));
        } catch (JSONException | IOException e) {
            // A JSON error or an unreadable image is only logged: nothing is sent and the listener
            // and delegate hear nothing.
            CCLogger.error(TAG, "post", "Unable to build the post", e);
            return;
        }
        // onPhotoShareStarted comes only after the body is built, so a failure above never leaves
        // a started share without a finish.
        if (photo && listener != null) {
            listener.onPhotoShareStarted();
        }
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED_COMMENT_POST).appendAccessToken().toString();
        CompassHttpClient.getInstance().post(url, body, new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
                if (delegate != null) {
                    delegate.didStartRequest();
                }
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                // finished runs before the delegate on both outcomes, so the listener and
                // broadcast come first.
                finished(photo, listener);
                if (delegate != null) {
                    delegate.didFinishRequest(statusCode, headers, result);
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                finished(photo, listener);
                if (delegate != null) {
                    delegate.didFinishWithError(hubError);
                }
            }
        });
    }

    /**
     * Static and given the listener as a parameter, so it uses the copied value rather than the
     * field; a non-photo share does nothing here.
     */
    private static void finished(boolean photo, SocialSharingListener listener) {
        if (photo) {
            if (listener != null) {
                listener.onPhotoShareFinished();
            }
            // Sent through the application context, which does not depend on the dialog still
            // being attached.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.photo.shareFinished"));
        }
    }

    /** The image as Base64; imagePath is a file path or a content URI. */
    private static String imageData(Context context, Uri imagePath) throws IOException {
        // A Uri without a scheme is read as a plain file path; one with a scheme, such as content,
        // goes through the content resolver. The stream is closed by try-with-resources.
        try (InputStream in = imagePath.getScheme() == null ? new FileInputStream(imagePath.getPath())
                : context.getContentResolver().openInputStream(imagePath)) {
            // NO_WRAP keeps line breaks out of the Base64 string placed in the JSON.
            return Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
        }
    }
}
