/*
 * Busy-lock failure placed under PSERetryableException rather than PSENonRetryableException, so a
 * catch on the retryable branch handles it; constructors only forward.
 */
package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Generic Lock Exception class.
 */
public class PSELockBusyException extends PSERetryableException {
    public PSELockBusyException() {
        super();
    }

    public PSELockBusyException(Throwable e) {
        super(e);
    }

    public PSELockBusyException(IStringIfc message) {
        super(message);
    }

    public PSELockBusyException(Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * vars is stored by PSEException as the job ID.
     */
    public PSELockBusyException(Throwable e, IStringIfc message, String vars) {
        super(e, message, vars);
    }
}
