/*
 * Distinct ResultException subtype, so callers can catch this case on its own; its four
 * constructors just pass the optional cause and string id up to ResultException.
 */
package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class InterruptedResultException extends ResultException {

	static final long serialVersionUID = 1L;

	public InterruptedResultException() {
		super();
	}

	public InterruptedResultException(Throwable original) {
		super(original);
	}

	public InterruptedResultException(IStringIfc id) {
		super(id);
	}

	public InterruptedResultException(Throwable original, IStringIfc id) {
		super(original,id);
	}

}
