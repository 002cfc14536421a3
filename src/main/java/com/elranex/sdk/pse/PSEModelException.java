package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * API exception thrown from integration callback API interface calls.
 */
public class PSEModelException extends PSEException {


    /** Version of serializable object **/
    static final long serialVersionUID = 2L;
    
    /**
     * Default constructor.
     */
    public PSEModelException() {
        super();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param exObj exception that was encountered.
     */
    public PSEModelException(Exception exObj) {
        // This takes Exception rather than Throwable, so an Error cannot be wrapped through it.
        // The class extends PSEException directly and belongs to neither the retryable nor the
        // non-retryable branch.
        super(exObj);
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEModelException( Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSEModelException(IStringIfc message) {
        super(message);
    }

}
