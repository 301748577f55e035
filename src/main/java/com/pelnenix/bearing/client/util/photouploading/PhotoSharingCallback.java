package com.pelnenix.bearing.client.util.photouploading;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

/**
 * Told, on the main thread, how each stage of a photo upload went; a failed stage ends the upload.
 */
public interface PhotoSharingCallback {

    enum PhotoSharingStage {
        /** The server keeps a place for the photo: {"upload_url", "_finish_form": {"url", "params": {"image_key"}}}. */
        RESERVE_SPOT,
        /** The photo's bytes go to upload_url. */
        UPLOAD_PHOTO,
        /** The finish form's params go to its url. */
        FINISH_UPLOAD
    }

    /**
     * Called on the main thread before each stage's request goes out.
     */
    void didStartRequest(PhotoSharingStage sharingStage);

    /** A 2xx answer; body is its text. */
    void didFinishRequest(int statusCode, HttpHeaders headers, Object body, PhotoSharingStage sharingStage);

    /**
     * The stage that failed. No later stage runs. A photo file that cannot be read is reported as
     * RESERVE_SPOT, before any request.
     */
    void didFinishWithError(HubError hubError, PhotoSharingStage sharingStage);
}
