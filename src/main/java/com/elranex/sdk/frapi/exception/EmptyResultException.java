/*
 * ResultException subtype with no behaviour of its own; each constructor forwards its optional
 * cause and IStringIfc id unchanged to the matching ResultException constructor.
 */
package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class EmptyResultException extends ResultException {

	static final long serialVersionUID = 2L;

	public EmptyResultException() {
		super();
	}

	public EmptyResultException(Throwable original) {
		super(original);
	}

	public EmptyResultException(IStringIfc id) {
		super(id);
	}

	public EmptyResultException(Throwable original, IStringIfc id) {
		super(original,id);
	}

}
