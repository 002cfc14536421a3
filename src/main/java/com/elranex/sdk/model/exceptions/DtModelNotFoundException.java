/*
 * Marks a requested model as missing; DtModelFetchFromLibraryException extends it, so catching
 * this type also covers that narrower library-fetch case, and the constructors only forward their
 * arguments.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a requested simulation cannot be found.
 *
 *
 */

public class DtModelNotFoundException extends DtModelException {
    public DtModelNotFoundException() {
        super();
    }

    public DtModelNotFoundException(Throwable cause) {
        super(cause);
    }

    public DtModelNotFoundException(IStringIfc message) {
        super(message);
    }

    public DtModelNotFoundException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
