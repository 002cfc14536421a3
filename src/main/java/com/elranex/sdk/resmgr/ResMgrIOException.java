package com.elranex.sdk.resmgr;


/**
 * Definition of the ResMgr IO Exception class.
 *
 *
 */
public class ResMgrIOException extends ResMgrException {
    /** serialVersionUID. */
    static final long serialVersionUID = 1 ;

    /**
     * Create the ResMgr IO Exception.
     *
     * @param message IStringIfc
     */
    public ResMgrIOException(final IStringIfc message) {
        super(message) ;
    }

    /**
     * Create the ResMgr IO Exception/
     *
     * @param innerCause Throwable
     * @param message IStringIfc
     */
    public ResMgrIOException(final Throwable innerCause,
            final IStringIfc message) {
        // getAudio uses this form to wrap an IOException, keeping the original as the inner cause.
        super(innerCause, message) ;
    }

}
