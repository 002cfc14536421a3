/*
 * Not-initialized failure derived from PSEInitException, so it is also a PSENonRetryableException
 * and is caught by handlers for either of those types; constructors only forward.
 */
package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/** Generic Non-Initialized Exception class. **/
public class PSENotInitializedException extends PSEInitException {
    public PSENotInitializedException() {
        super();
    }

    public PSENotInitializedException(Throwable e) {
        super(e);
    }

    public PSENotInitializedException(IStringIfc message) {
        super(message);
    }

    public PSENotInitializedException(Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * vars ends up as the PSEException job ID.
     */
    public PSENotInitializedException(Throwable e, IStringIfc message, String vars) {
        super(e, message, vars);
    }
}
