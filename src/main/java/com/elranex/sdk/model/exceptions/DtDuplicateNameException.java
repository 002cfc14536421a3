package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when attempting to assign a name to a model element that is
 * already in user (assuming that a given @DTElement object has a user-assigned
 * name).
 *
 *
 */

public class DtDuplicateNameException extends DtModelException {
    /**
     * With no explicit super call, Java inserts one to the DtModelException no-argument
     * constructor, so this matches the other classes.
     */
    public DtDuplicateNameException() {
    }

    public DtDuplicateNameException(Throwable cause) {
        super(cause);
    }

    public DtDuplicateNameException(IStringIfc message) {
        super(message);
    }

    public DtDuplicateNameException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
