package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a job is not found.
 * 
 *
 */
public class JobNotFoundException extends JobException
{
    /**
     * There is no cause-only constructor, so a message is always supplied.
     */
    static final long serialVersionUID = 2L;

	public JobNotFoundException(IStringIfc msg)
    {
    	super(msg);
    }

    public JobNotFoundException(Throwable cause, IStringIfc msg)
    {
    	super(cause, msg);
    }
}
