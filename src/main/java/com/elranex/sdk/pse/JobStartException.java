package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown for invalid start actions in the job processes.
 * 
 *
 */
public class JobStartException extends JobException
{
    static final long serialVersionUID = 1L;

    /**
     * There is no cause-only constructor, so every start failure carries a message.
     */
    public JobStartException(IStringIfc msg)
    {
	super(msg);
    }

    public JobStartException(Throwable cause, IStringIfc msg)
    {
	super(cause, msg);
    }
}
