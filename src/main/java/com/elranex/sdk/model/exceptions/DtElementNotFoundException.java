package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a specified element cannot be found in the model during
 * a find .
 *
 *
 */

public class DtElementNotFoundException extends DtModelException {
    /**
     * Relies on the implicit no-argument super call, so neither a message nor a cause is supplied.
     */
    public DtElementNotFoundException() {
    }

    public DtElementNotFoundException(Throwable cause) {
        super(cause);
    }

    public DtElementNotFoundException(IStringIfc message) {
        super(message);
    }

    public DtElementNotFoundException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
