package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception to represent an illegal argument to a method. This typically occurs when
 * a method is called on a class expecting an argument of a certain type, of which
 * the object instance passed does not satisfy.
 *
 *
 */

public class DtIllegalArgumentException extends DtModelException {
    /**
     * Relies on the implicit no-argument super call; it belongs to the DtModelException hierarchy
     * like its siblings.
     */
    public DtIllegalArgumentException() {
    }

    public DtIllegalArgumentException(Throwable cause) {
        super(cause);
    }

    public DtIllegalArgumentException(IStringIfc message) {
        super(message);
    }

    public DtIllegalArgumentException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
