/*
 * Extends DtModelNotFoundException rather than DtModelException directly, so a handler catching
 * the not-found type also receives library-fetch failures. The four constructors only forward
 * their cause and message upward.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a requested simulation cannot be found.
 *
 *
 */

public class DtModelFetchFromLibraryException extends DtModelNotFoundException {
    /**
     * Protected fields, visible to subclasses; these constructors leave both null.
     */
    protected String Name;
    protected String Version;

    public DtModelFetchFromLibraryException() {
        super();
    }

    public DtModelFetchFromLibraryException(Throwable cause) {
        super(cause);
    }

    public DtModelFetchFromLibraryException(IStringIfc message) {
        super(message);
    }

    public DtModelFetchFromLibraryException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
