package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when an invalid variable is specified on an input stream.
 *
 *
 */

public class DtModelVariableException extends DtModelException {
    /**
     * Adds no state; every constructor forwards its arguments unchanged to DtModelException.
     */
    public DtModelVariableException() {
        super();
    }

    public DtModelVariableException(Throwable cause) {
        super(cause);
    }

    public DtModelVariableException(IStringIfc message) {
        super(message);
    }

    public DtModelVariableException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
