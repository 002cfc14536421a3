package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when problem occurs accessing database on job requests.
 * 
 *
 */
public class JobDBException extends JobException
{
    /**
     * Serialized form version; both sides must use the same value.
     */
    static final long serialVersionUID = 1L;

    public JobDBException(IStringIfc msg)
    {
	super(msg);
    }

    public JobDBException(Throwable cause)
    {
	super(cause);
    }

    public JobDBException(Throwable cause, IStringIfc msg)
    {
	super(cause, msg);
    }
}
