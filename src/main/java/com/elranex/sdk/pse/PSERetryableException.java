package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/** 
 * Generic RetryableException class.
 */
public class PSERetryableException extends PSEException {

    /** Default constructor. **/
    public PSERetryableException() {
	// Base of the retryable branch, parallel to PSENonRetryableException. Catching this type
	// separates these failures from the non-retryable ones.
	super();
    }

    /** 
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public PSERetryableException(Throwable e) {
	super(e);
    }

    /** Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSERetryableException(IStringIfc message) {
	super(message);
    }

    /** Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSERetryableException(Throwable e, IStringIfc message) {
	super(e, message);
    }

    /** 
     * Constructs an instance with the specified exception, string and job ID.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     * @param vars job ID associated with the exception
     */
    public PSERetryableException(Throwable e, IStringIfc message, String vars) {
	// vars becomes the job ID returned by getJobID.
	super(e, message, vars);
    }
}
