/*
 * Checked error for the rendering path; AbstractWebRenderer.render wraps any other exception in
 * one, and each constructor passes its cause and message straight to IException.
 */
package com.elranex.sdk.webapi.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class RenderingException extends IException {

    public RenderingException() {
        super();
    }

    public RenderingException(Throwable cause) {
        super(cause);
    }

    public RenderingException(IStringIfc msg) {
        super(msg);
    }

    public RenderingException(Throwable cause, IStringIfc msg) {
        super(cause, msg);
    }
}
