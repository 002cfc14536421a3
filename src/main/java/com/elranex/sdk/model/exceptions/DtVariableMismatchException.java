package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a supplied variable cannot be matched to a correct
 * element in the model.
 *
 *
 */

public class DtVariableMismatchException extends DtModelException {
    /**
     * Adds no state; every constructor forwards its arguments unchanged to DtModelException.
     */
    public DtVariableMismatchException() {
        super();
    }

    public DtVariableMismatchException(Throwable cause) {
        super(cause);
    }

    public DtVariableMismatchException(IStringIfc message) {
        super(message);
    }

    public DtVariableMismatchException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
