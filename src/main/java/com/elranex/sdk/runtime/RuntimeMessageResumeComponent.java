/*
 * Runtime message carrying a job id, a repeat-step flag and user-input XML.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageResumeComponent extends RuntimeMessage {
    
    String getJobID();
    boolean repeatStep();
    String getUserInputXML();
}
