package com.elranex.sdk.model;

import com.elranex.sdk.exception.IException;

/**
 * Interface for listeners of <code>AssocEvent</code>s.
 *
 */
public interface AssocEventListener
{
    /**
     * Notifies the listener of an associated data change.
     * See <code>AssocEvent</code> for more information on the types of events 
     * delivered via this interface.
     * @param ae The AssocEvent
     * @exception IException
     */
	public void assocEvent(AssocEvent ae)
        throws IException;
}
