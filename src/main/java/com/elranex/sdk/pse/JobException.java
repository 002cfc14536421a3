package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * General base exception for all job-related errors.
 *
 *
 */
public class JobException extends PSEException
{
    /**
     * Serialized form version. Catching JobException also catches the DB, customize, not-found,
     * start and state exceptions that extend it.
     */
    static final long serialVersionUID = 2L;

    /**
     * Standard constructor with an internationalizable message
     *
     * @param msg IStringIfc message
     */
    public JobException( IStringIfc msg )
    {
        super( msg );
    }

    /**
     * Standard constructor with an exception cause
     *
     * @param cause Exception causing the problem.
     */
    public JobException( Throwable cause )
    {
        super( cause );
    }

    /**
     * Standard constructor with an internationalized message and cause of problem
     *
     * @param cause Exception causing the problem.
     * @param msg IStringIfc message
     */
    public JobException( Throwable cause, IStringIfc msg )
    {
        super( cause, msg );
    }

}
