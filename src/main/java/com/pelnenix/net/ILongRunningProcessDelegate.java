package com.pelnenix.net;

/**
 * Told of the progress, the end and the failure of a long-running job.
 */
public interface ILongRunningProcessDelegate {
    /**
     * runningObject is the job that reports, so one delegate can follow several jobs.
     */
    void processDidUpdateToPercentComplete(Object runningObject, int percentComplete);

    void processDidError(Object runningObject, String errorString, Exception exception);

    void processDidComplete(Object runningObject, String completedString);
}
