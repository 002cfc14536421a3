/*
 * Signals an access-control failure in the model layer; each constructor forwards its optional
 * cause and localized IStringIfc message unchanged to DtModelException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when DtAccessControlException has been hit
 *
 *
 */

public class DtAccessControlException extends DtModelException {
	public DtAccessControlException() {
		super();
	}

	public DtAccessControlException(Throwable cause) {
		super(cause);
	}

	public DtAccessControlException(IStringIfc message) {
		super(message);
	}

	/**
	 * Cause comes first here, matching the superclass constructor's argument order.
	 */
	public DtAccessControlException(Throwable cause, IStringIfc message) {
		super(cause, message);
	}
}
