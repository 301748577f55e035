/*
 * Tells whether a path exists on disk; null counts as absent.
 */
package com.pelnenix.bearing.client.util.file;

import java.io.File;

public class FilesystemUtil {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
