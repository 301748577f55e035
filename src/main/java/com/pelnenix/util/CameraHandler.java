package com.pelnenix.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnenix.bearing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take a photo or pick one from the gallery, and gives back the image's Uri. One instance for the
 * app, so that the camera's output place outlives the screen that asked for it.
 */
public class CameraHandler {

    private static CameraHandler instance;

    private final Context context;
    /**
     * Kept in the singleton between the chooser and its result; only the latest chooser's output
     * is held.
     */
    private Uri cameraOutput;

    private CameraHandler(Context context) {
        // The application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized CameraHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CameraHandler(context);
        }
        return instance;
    }

    /** A chooser between the camera (writing into a new MediaStore image) and the gallery. */
    public Intent createFileChooserIntent(boolean includeCamera, boolean includeGallery) {
        List<Intent> intents = new ArrayList<Intent>();
        if (includeCamera) {
            // An empty MediaStore row gives the camera a place to write, and the write grant lets
            // the camera app fill it.
            cameraOutput = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
        if (includeGallery) {
            intents.add(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        }
        // At least one source must be included. The last intent becomes the chooser's main one and
        // the rest are offered beside it.
        Intent chooser = Intent.createChooser(intents.remove(intents.size() - 1), context.getString(R.string.camera_chooser_title));
        return chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));
    }

    /** The picked image, else the photo taken; null when the user cancelled. */
    public Uri handleActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The gallery returns its pick in data. A camera given EXTRA_OUTPUT may return no data, so
        // the stored output is used.
        return data != null && data.getData() != null ? data.getData() : cameraOutput;
    }
}
