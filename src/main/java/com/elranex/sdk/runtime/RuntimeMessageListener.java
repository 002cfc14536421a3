/*
 * Callback that receives a RuntimeMessage and may throw RtException.
 */
package com.elranex.sdk.runtime;

public interface RuntimeMessageListener {
    
    void runtimeMessageReceived(RuntimeMessage message) throws RtException;
}
