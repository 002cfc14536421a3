/*
 * Extends SQLException rather than ResultException, so ResultException catch blocks miss it.
 */
package com.elranex.sdk.frapi.exception;

import java.sql.SQLException;

public class ResultUnsupportedException extends SQLException {

	public ResultUnsupportedException(String reason) {
		super(reason);
	}

}
