/*
 * Common parent for the init, license, permission, authorization, illegal-argument, DB-version and
 * server-not-running exceptions, letting one catch separate them from PSERetryableException types
 * like PSELockBusyException.
 */
package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/** Generic Non-retryable Exception class. **/
public class PSENonRetryableException extends PSEException {

    /** java.io.Serializable version. **/
    static final long serialVersionUID = 1L;

    public PSENonRetryableException() {
        super();
    }

    public PSENonRetryableException(Throwable e) {
        super(e);
    }

    public PSENonRetryableException(IStringIfc message) {
        super(message);
    }

    public PSENonRetryableException(Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * Subclasses with a job ID reach the jobID field of PSEException through this constructor.
     */
    public PSENonRetryableException(Throwable e, IStringIfc message, String vars) {
        super(e, message, vars);
    }
}
