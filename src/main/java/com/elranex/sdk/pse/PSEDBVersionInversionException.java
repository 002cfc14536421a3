/*
 * Database version inversion failure, typed as a PSENonRetryableException; each constructor just
 * forwards its arguments upward.
 */
package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception is raised if the database version is inverted.
 */

public class PSEDBVersionInversionException extends PSENonRetryableException {

    public PSEDBVersionInversionException() {
        super();
    }

    public PSEDBVersionInversionException(Throwable e) {
        super(e);
    }

    public PSEDBVersionInversionException(IStringIfc message) {
        super(message);
    }

    public PSEDBVersionInversionException(Throwable e, IStringIfc message) {
        super(e, message);
    }

    /**
     * PSEException stores dbversion in jobID, so getJobID returns it and a later assignJobID
     * leaves it unchanged.
     */
    public PSEDBVersionInversionException(Throwable e, IStringIfc message, String dbversion) {
        super(e, message, dbversion);

    }
}
