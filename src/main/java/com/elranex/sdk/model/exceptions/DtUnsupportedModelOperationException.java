package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when an operation on a model is not supported. That is, a
 * correct model type may have been received successfully, but it does not
 * support the methods needed to run it.
 * 
 * 
 */

public class DtUnsupportedModelOperationException extends DtModelException {
    /**
     * Adds no state; every constructor forwards its arguments unchanged to DtModelException, so a
     * base catch covers it.
     */
    public DtUnsupportedModelOperationException() {
        super();
    }

    public DtUnsupportedModelOperationException(Throwable cause) {
        super(cause);
    }

    public DtUnsupportedModelOperationException(IStringIfc message) {
        super(message);
    }

    public DtUnsupportedModelOperationException(Throwable cause,
        IStringIfc message) {
        super(cause, message);
    }
}
