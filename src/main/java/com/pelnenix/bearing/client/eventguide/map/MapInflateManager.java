/*
 * Reads each map's oid and asset_url from the event database on the calling thread, then downloads
 * the images one after another on AsyncTask's serial executor. Each image streams into a ".part"
 * file beside its target and is renamed into place only after a full copy, so a reader never opens
 * a half-written PNG. Any IO failure deletes the part file, logs a warning and goes on to the next
 * map.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Puts the open event's map images on the device (event assets folder, <eventOid>/maps/<mapOid>.png)
 * so that maps show without a connection.
 */
public class MapInflateManager {

    private static final String TAG = MapInflateManager.class.getSimpleName();
    private static MapInflateManager instance;

    /**
     * One lazily created instance for the process; synchronized so concurrent first calls still
     * create just one.
     */
    public static synchronized MapInflateManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapInflateManager();
        }
        return instance;
    }

    public void startMapUnpack() {
        final String eventOid = Event.getSelectedEventOid();
        final List<ContentValues> maps = StorageManager.getInstance().getDatabaseQueryHelper()
                .resultsForQuery("SELECT oid, asset_url FROM maps", DBContext.DBContextType.EVENT);
        // Without a selected event, or when the query gives null, nothing is scheduled.
        if (eventOid == null || maps == null) {
            return;
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File folder = new File(FileManager.getAssetsAbsolutePath() + eventOid + "/maps");
                for (ContentValues map : maps) {
                    String url = map.getAsString("asset_url");
                    // A map without asset_url is skipped, as is every map whose folder cannot be
                    // created.
                    if (url != null && (folder.isDirectory() || folder.mkdirs())) {
                        unpack(url, new File(folder, map.getAsString("oid") + ".png"));
                    }
                }
            }
        });
    }

    private void unpack(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams close before the finally block disconnects.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
        } catch (IOException e) {
            part.delete();
            CCLogger.warn(TAG, "unpack", "Map " + url + " not unpacked: " + e.getMessage());
        }
    }
}
