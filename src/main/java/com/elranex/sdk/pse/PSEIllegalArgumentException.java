package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown to indicate input was not valid (e.g., null
 * was passed when object was required, or an empty string when
 * a non empty string was required).
 */
public class PSEIllegalArgumentException extends PSENonRetryableException {

    /** java.io.Serializable version. **/
    static final long serialVersionUID = 1L;

    /**
     * Constructs an instance.
     */
    public PSEIllegalArgumentException() {
        // Invalid input fails the same way when the call is repeated, hence the non-retryable
        // base. No constructor takes a job ID, so getJobID stays null unless assignJobID is
        // called.
        super();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public PSEIllegalArgumentException(Throwable e) {
        super(e);
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSEIllegalArgumentException(IStringIfc message) {
        super(message);
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEIllegalArgumentException(Throwable e, IStringIfc message) {
        super(e, message);
    }
}
