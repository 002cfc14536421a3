/*
 * Runtime message carrying only a runtime environment, without a job id.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageTimeout extends RuntimeMessage {
    
    RuntimeEnv getRuntimeEnv();
}
