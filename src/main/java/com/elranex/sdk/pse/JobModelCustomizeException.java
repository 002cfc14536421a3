package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Public exception thrown for exceptions during the customization of the model definition
 * within the Job creation process
 * 
 *
 */
public class JobModelCustomizeException extends JobException
{
    /**
     * Serialized form version; both sides must use the same value.
     */
    static final long serialVersionUID = 1L;

    /**
     * Thrown while the model definition is customized during job creation.
     */
    public JobModelCustomizeException(IStringIfc msg)
    {
	super(msg);
    }

    public JobModelCustomizeException(Throwable cause)
    {
	super(cause);
    }

    public JobModelCustomizeException(Throwable cause, IStringIfc msg)
    {
	super(cause, msg);
    }
}
