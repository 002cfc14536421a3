package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;

/**
 * Listener for the grading of runs and jobs.
 */
public interface RunGradeListener {
    /**
     * Notification that runs were graded; may fail with ResultException.
     */
    void runsGraded() throws ResultException;
    void gradeJob(String jobId) throws ResultException;
}
