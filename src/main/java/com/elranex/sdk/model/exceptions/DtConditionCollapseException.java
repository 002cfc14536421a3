package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when the model can no longer be run
 * in collapse mode. 
 *
 *
 */

public class DtConditionCollapseException extends DtModelException {
    /**
     * Adds no state of its own; every constructor passes its arguments unchanged to
     * DtModelException.
     */
    public DtConditionCollapseException() {
        super();
    }

    public DtConditionCollapseException(Throwable cause) {
        super(cause);
    }

    public DtConditionCollapseException(IStringIfc message) {
        super(message);
    }

    public DtConditionCollapseException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
