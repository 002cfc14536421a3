/*
 * Marker subtype of ResultException with no state or logic of its own; catching it separates this
 * failure from other result errors, and each constructor forwards its arguments to
 * ResultException.
 */
package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class ResultRowDescriptorNotFoundException extends ResultException {
	static final long serialVersionUID = 1L;

	public ResultRowDescriptorNotFoundException() {
		super();
	}

	public ResultRowDescriptorNotFoundException(Throwable original) {
		super(original);
	}

	public ResultRowDescriptorNotFoundException(IStringIfc id) {
		super(id);
	}

	public ResultRowDescriptorNotFoundException(Throwable original, IStringIfc id) {
		super(original,id);
	}
}
