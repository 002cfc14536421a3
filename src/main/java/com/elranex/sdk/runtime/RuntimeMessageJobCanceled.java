/*
 * Runtime message carrying a job id and its runtime environment.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageJobCanceled extends RuntimeMessage {
    
    String getJobID();
    RuntimeEnv getRuntimeEnv();
}
