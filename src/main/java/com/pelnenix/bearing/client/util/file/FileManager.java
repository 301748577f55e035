package com.pelnenix.bearing.client.util.file;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The app's folders under its private files folder. Paths end with "/".
 */
public class FileManager {

    /**
     * For example, filesPath("temp") gives "<files dir>/temp/". The folder is not created here.
     */
    private static String filesPath(String folder) {
        return ApplicationDelegate.getContext().getFilesDir().getAbsolutePath() + "/" + folder + "/";
    }

    /** Scratch files that must outlive the process, such as the user data kept across a database recopy. */
    public static String getTempAbsolutePath() {
        return filesPath("temp");
    }

    /** Files of downloaded and unpacked event assets. */
    public static String getAssetsAbsolutePath() {
        return filesPath("assets");
    }
}
