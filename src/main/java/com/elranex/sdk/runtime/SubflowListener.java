/*
 * Event listener that receives a SubflowResults and may throw RtException.
 */
package com.elranex.sdk.runtime;

import java.util.EventListener;

public interface SubflowListener extends EventListener {
    
    void subflowCompleted(SubflowResults results) throws RtException;
}
