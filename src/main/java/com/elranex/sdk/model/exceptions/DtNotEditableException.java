package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a model is attempted to be edited, but the model state
 * prevents it.
 *
 *
 */

public class DtNotEditableException extends DtModelException {
    /**
     * Adds no state; every constructor forwards its arguments unchanged to DtModelException.
     */
    public DtNotEditableException() {
        super();
    }

    public DtNotEditableException(Throwable cause) {
        super(cause);
    }

    public DtNotEditableException(IStringIfc message) {
        super(message);
    }

    public DtNotEditableException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
