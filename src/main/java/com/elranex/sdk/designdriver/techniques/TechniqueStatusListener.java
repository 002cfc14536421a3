package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.TechniqueException;

/**
 * Interface that defines the listener for technique status events.
 */
public interface TechniqueStatusListener
{
    /**
     * Gets called each time a technique sends out a status update event.
     *
     * @param evt TechniqueStatusEvent that was thrown.
     * @throws TechniqueException
     */
	public void statusChanged(TechniqueStatusEvent evt)
		throws TechniqueException;
}
