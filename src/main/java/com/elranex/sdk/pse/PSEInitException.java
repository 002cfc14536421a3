/*
 * Initialization failure under PSENonRetryableException, with PSENotInitializedException as a
 * subclass, so catching this type also catches that one.
 */
package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/** Generic Initialization Exception class. **/
public class PSEInitException extends PSENonRetryableException {
    public PSEInitException() {
        super();
    }

    public PSEInitException(Throwable e) {
        super(e);
    }

    public PSEInitException(IStringIfc message) {
        super(message);
    }

    public PSEInitException(Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * vars becomes the job ID held by PSEException.
     */
    public PSEInitException(Throwable e, IStringIfc message, String vars) {
        super(e, message, vars);
    }
}
