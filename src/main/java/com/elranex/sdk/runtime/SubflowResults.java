/*
 * Results of one subflow run: a success flag, the getCc value, the input and output contexts, the
 * subflow id and the run number. Every method may throw RtException.
 */
package com.elranex.sdk.runtime;

public interface SubflowResults {

    boolean wasSucessful() throws RtException;
    
    int getCc() throws RtException;
    
    Context getInputContext() throws RtException;
    Context getOutputContext() throws RtException;
    
    void discardResultContexts() throws RtException;

    
    String getSubflowId() throws RtException;
    long getRunNumber() throws RtException;
    
}
