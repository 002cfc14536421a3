package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Signals that the current user does not have permission to
 * perform the requested operation.
 */
public class PSEPermissionException extends PSENonRetryableException {

    /* java.io.Serializable version. **/
    static final long serialVersionUID = 1L;

    /**
     * Constructs an instance.
     * @param message message to be displayed when exception is thrown.
     */
    public PSEPermissionException(IStringIfc message) {
	// There is no no-argument constructor, so every instance carries a message or a cause. It is
	// non-retryable, and getJobID stays null unless assignJobID sets it.
	super(message);
    }

    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public PSEPermissionException(Throwable e) {
	super(e);
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEPermissionException(Throwable e, IStringIfc message) {
	super(e, message);
    }
}
