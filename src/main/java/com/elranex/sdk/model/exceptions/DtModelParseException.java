package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when a .xml file cannot be read, or if it is not
 * consistent and/or recognizable .imx format
 *
 *
 */

public class DtModelParseException extends DtModelException {
    /**
     * Forwards unchanged to DtModelException; passing the reader or parser error as the cause
     * keeps its details attached.
     */
    public DtModelParseException() {
        super();
    }

    public DtModelParseException(Throwable cause) {
        super(cause);
    }

    public DtModelParseException(IStringIfc message) {
        super(message);
    }

    public DtModelParseException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
