/*
 * Raised when a model fails validation, kept apart from parse and constraint errors so each can be
 * caught separately; each constructor only hands its cause and message to DtModelException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when the model fails to correctly validate.
 *
 *
 */

public class DtModelValidationException extends DtModelException {
    public DtModelValidationException() {
        super();
    }

    public DtModelValidationException(Throwable cause) {
        super(cause);
    }

    public DtModelValidationException(IStringIfc message) {
        super(message);
    }

    public DtModelValidationException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
