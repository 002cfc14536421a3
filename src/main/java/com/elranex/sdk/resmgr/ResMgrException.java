package com.elranex.sdk.resmgr;

import com.elranex.sdk.exception.IException;

/**
 * Definition of the ResMgr Exception class.
 *
 *
 */
public class ResMgrException extends IException {

    /** serialVersionUID <code>serialVersionUID</code>.*/
    static final long serialVersionUID = 1 ;

    /**
     * Create the ResMgr Exception.
     *
     * @param message IStringIfc
     */
    public ResMgrException(final IStringIfc message) {
        // Base type of the resource manager exceptions. getAudio rethrows instances unchanged and
        // wraps any other exception in one.
        super(message) ;
    }

    /**
     * Create the ResMgr Exception.
     *
     * @param innerCause Throwable
     * @param message IStringIfc
     */
    public ResMgrException(final Throwable innerCause,
            final IStringIfc message) {
        super(innerCause, message) ;
    }
}
