/*
 * ResultException subtype that adds no state or logic; its constructors forward the optional cause
 * and IStringIfc id unchanged, so only the catch type differs.
 */
package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class ResultPermissionException extends ResultException {

	public ResultPermissionException() {
		super();
	}

	public ResultPermissionException(Throwable original) {
		super(original);
	}

	public ResultPermissionException(IStringIfc id) {
		super(id);
	}

	public ResultPermissionException(Throwable original, IStringIfc id) {
		super(original, id);
	}
		

}
