package com.elranex.sdk.pse;

import com.elranex.common.i18n.IString;

/**
 * Thrown when the Logon phase of the client to application server report that there was
 * an error logging into the system.
 * 
 *
 */
public class LogonFailedException extends PSEException
{
    /**
     * Serialized form version. Messages here are concrete IString values, unlike the IStringIfc
     * the job exceptions take.
     */
    static final long serialVersionUID = 1L;

    /**
     * Leaves both the message and the cause unset.
     */
    public LogonFailedException()
    {
    }

    public LogonFailedException(Throwable cause)
    {
    	super(cause);
    }

    public LogonFailedException(IString msg)
    {
    	super(msg);
    }

    public LogonFailedException(Throwable cause, IString msg)
    {
    	super(cause, msg);
    }
}
