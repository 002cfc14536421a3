/*
 * Reports a violated model constraint as a DtModelException subtype, so callers can catch it alone
 * or with the other model errors; it adds no fields of its own.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a model constraint is violated.
 *
 *
 */

public class DtModelConstraintException extends DtModelException {
    public DtModelConstraintException() {
        super();
    }

    public DtModelConstraintException(Throwable cause) {
        super(cause);
    }

    public DtModelConstraintException(IStringIfc message) {
        super(message);
    }

    /**
     * Both the cause and the message are kept, and they go to the parent in this order.
     */
    public DtModelConstraintException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
