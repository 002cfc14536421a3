/*
 * Design driver exception for parameter problems. It adds no state; each constructor forwards to
 * the matching DesignDriverException constructor, so a handler for DesignDriverException also
 * catches this one.
 */
package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

public class DesignParameterException extends DesignDriverException {
  public DesignParameterException(Throwable cause) {
    super(cause);
  }

  public DesignParameterException(IStringIfc messageResource) {
    super(messageResource);
  }

  public DesignParameterException(String message) {
    super(message);
  }

  public DesignParameterException(Throwable cause, IStringIfc messageResource) {
    super(cause, messageResource);
  }

  public DesignParameterException(Throwable cause, String message) {
    super(cause, message);
  }
}
