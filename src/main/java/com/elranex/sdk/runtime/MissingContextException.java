/*
 * An RtException subtype. Apart from the empty constructor, each constructor passes its message,
 * IStringIfc message, cause, or cause with message straight to the matching RtException
 * constructor.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class MissingContextException extends RtException {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
     */
    static final long serialVersionUID = 1L;

    public MissingContextException() {
    }

    public MissingContextException(String msg) {
        super(msg);
    }

    public MissingContextException(Throwable cause) {
        super(cause);
    }

    public MissingContextException(Throwable cause, String msg) {
        super(cause, msg);
    }

    public MissingContextException(IStringIfc causeMsg) {
        super(causeMsg);
    }

    public MissingContextException(Throwable cause, IStringIfc msg) {
        super(cause, msg);
    }

}
