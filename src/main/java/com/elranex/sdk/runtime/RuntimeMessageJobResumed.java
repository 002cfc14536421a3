/*
 * Runtime message carrying only the id of the job.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageJobResumed extends RuntimeMessage {
    
    String getJobID();
}
