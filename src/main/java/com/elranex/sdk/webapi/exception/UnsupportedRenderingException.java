/*
 * Specialised RenderingException with the same four constructor forms; since render rethrows any
 * RenderingException as is, this subtype reaches callers without being wrapped again.
 */
package com.elranex.sdk.webapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class UnsupportedRenderingException extends RenderingException {

    public UnsupportedRenderingException() {
        super();
    }

    public UnsupportedRenderingException(Throwable cause) {
        super(cause);
    }

    public UnsupportedRenderingException(IStringIfc msg) {
        super(msg);
    }

    public UnsupportedRenderingException(Throwable cause, IStringIfc msg) {
        super(cause, msg);
    }
}
