package com.elranex.sdk.pse;

import com.elranex.common.i18n.IString;

/**
 * Thrown when the Logon phase of the client to application server report that there was
 * an error logging into the system.
 * 
 *
 */
public class LogonAuthenticationException extends LogonFailedException
{
    /**
     * Extends LogonFailedException, so logon-failure handlers also catch authentication failures.
     */
    static final long serialVersionUID = 1L;

	public LogonAuthenticationException()
    {
		super();
    }

    public LogonAuthenticationException(Throwable cause)
    {
    	super(cause);
    }

    /**
     * Takes a concrete IString, not the IStringIfc used by the job exceptions.
     */
    public LogonAuthenticationException(IString msg)
    {
    	super(msg);
    }
    
    public LogonAuthenticationException(Throwable cause, IString msg)
    {
    	super(cause, msg);
    }
}
