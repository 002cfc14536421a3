/*
 * Runtime message carrying only the id of the job.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageJobPaused extends RuntimeMessage {
    
    String getJobID();
}
