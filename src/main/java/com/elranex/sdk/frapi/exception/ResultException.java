/*
 * Common parent, extending IException, that lets handlers catch these result errors together; each
 * constructor forwards an optional cause Throwable and IStringIfc id to IException.
 */
package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class ResultException extends IException {

	static final long serialVersionUID = 1L;

	public ResultException() {
		super();
	}

	public ResultException(Throwable original) {
		super(original);
	}

	public ResultException(IStringIfc id) {
		super(id);
	}

	public ResultException(Throwable original, IStringIfc id) {
		super(original,id);
	}

}
