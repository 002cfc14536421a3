package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown for invalid state transitions in the job processes.
 * 
 *
 */
public class JobStateException extends JobException
{
    static final long serialVersionUID = 1L;

    /**
     * There is no cause-only constructor, so every state failure carries a message.
     */
    public JobStateException(IStringIfc msg)
    {
	super(msg);
    }

    public JobStateException(Throwable cause, IStringIfc msg)
    {
	super(cause, msg);
    }
}
