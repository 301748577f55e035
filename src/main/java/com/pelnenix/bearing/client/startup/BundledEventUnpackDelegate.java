/*
 * Maps the progress of unpacking one bundled event onto the overall splash progress, and logs the
 * error and completion reports. The caller moves the base forward with setTotalProgress before
 * each package, and each percent update is published as that base plus this package's share.
 */
package com.pelnenix.bearing.client.startup;

import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;

/**
 * Turns the progress of unpacking one bundled event into the splash progress: the total reached
 * before this package plus its share (incrementPerFile) times the package's percent.
 */
public class BundledEventUnpackDelegate implements ILongRunningProcessDelegate {
    private static final String TAG = BundledEventUnpackDelegate.class.getSimpleName();

    private final StartupService.PublishUnpackedProgressDelegate publisher;
    private final int incrementPerFile;
    private int totalProgress;

    public BundledEventUnpackDelegate(StartupService.PublishUnpackedProgressDelegate publisher, int incrementPerFile, int totalProgress) {
        this.publisher = publisher;
        this.incrementPerFile = incrementPerFile;
        this.totalProgress = totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    @Override
    public void processDidUpdateToPercentComplete(Object runningObject, int percentComplete) {
        // Multiplying before dividing keeps the share from truncating to zero. With a base of 40,
        // incrementPerFile 20 and 50 percent, 40 + 20*50/100 publishes 50, while 20*(50/100) would
        // add nothing.
        publisher.publishUnpackProgress(totalProgress + incrementPerFile * percentComplete / 100);
    }

    @Override
    public void processDidError(Object runningObject, String errorString, Exception exception) {
        CCLogger.warn(TAG, "processDidError", errorString);
    }

    @Override
    public void processDidComplete(Object runningObject, String completedString) {
        CCLogger.log(TAG, "processDidComplete", "unpacked event " + completedString);
    }
}
