/*
 * Lets the user pick an image for a Click challenge and returns it to the caller together with the
 * challenge fields. onCreate opens the system content picker only on a fresh start, so a recreated
 * activity waits for the pending result instead of opening a second picker. onActivityResult
 * copies the picked content into a single cache file, replacing any earlier copy, and finishes in
 * every case. The result is RESULT_OK only when the copy succeeds.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The photo for a Click challenge: the user picks an image, which is copied to the cache; the result
 * (RESULT_OK) holds its path and the challenge_code and game_short_name of the page's link
 * (clickChallengeUrlKey, nx://camera/click/submit-challenge?challenge_code=...&game_short_name=...).
 */
public class ClickChallengeController extends Activity {

    private static final String TAG = ClickChallengeController.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 1. onActivityResult does not check the code, as this is the only
            // request this activity makes.
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or empty data skips straight to finish with no result set.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri challenge = Uri.parse(getIntent().getStringExtra("clickChallengeUrlKey"));
            File photo = new File(getCacheDir(), "click-challenge.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                setResult(RESULT_OK, new Intent().putExtra("selectedImagePath", photo.getPath())
                        .putExtra("challenge_code", challenge.getQueryParameter("challenge_code"))
                        .putExtra("game_short_name", challenge.getQueryParameter("game_short_name")));
            } catch (IOException | RuntimeException e) {
                // On a read or copy failure no result is set, so the caller receives the
                // activity's default result.
                CCLogger.error(TAG, "onActivityResult", "Unable to read the photo", e);
            }
        }
        finish();
    }
}
