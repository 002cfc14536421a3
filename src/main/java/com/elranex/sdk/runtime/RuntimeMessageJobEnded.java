/*
 * Runtime message carrying a job id and the getJobCC int.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageJobEnded extends RuntimeMessage {
    
    String getJobID();
    int getJobCC();
}
