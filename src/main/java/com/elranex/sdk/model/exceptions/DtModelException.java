/*
 * Acts as the common parent of the Dt-prefixed model exceptions, which all route through these
 * constructors; it adds no state and passes any cause and IStringIfc message on to IException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Base exception class for the Model namespace.
 *
 *
 */

public class DtModelException extends IException {
    public DtModelException() {
        super();
    }

    public DtModelException(Throwable cause) {
        super(cause);
    }

    public DtModelException(IStringIfc message) {
        super(message);
    }

    public DtModelException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
