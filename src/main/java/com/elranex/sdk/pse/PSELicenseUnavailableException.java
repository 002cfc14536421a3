package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception signaling that a PSE license was not available.
 */
public class PSELicenseUnavailableException extends PSENonRetryableException {

    /** java.io.Serializable version. **/
    static final long serialVersionUID = 1L;

    /**
     * Constructs an instance.
     */
    public PSELicenseUnavailableException() {
        // Sits in the non-retryable branch. No constructor takes a job ID, so getJobID returns
        // null until assignJobID is called on the instance after construction.
        super();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public PSELicenseUnavailableException(Throwable e) {
        super(e);
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSELicenseUnavailableException(IStringIfc message) {
        super(message);
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSELicenseUnavailableException(Throwable e, IStringIfc message) {
        super(e, message);
    }
}
