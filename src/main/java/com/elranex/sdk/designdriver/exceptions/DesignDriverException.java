/*
 * Base exception for the design driver layer. Each of its five constructors passes the cause,
 * plain message or message resource unchanged to SDKException, so every subclass below offers the
 * same five ways to build an error.
 */
package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.resmgr.IStringIfc;

public class DesignDriverException extends SDKException {
  public DesignDriverException(Throwable cause) {
    super(cause);
  }

  public DesignDriverException(IStringIfc messageResource) {
    super(messageResource);
  }

  public DesignDriverException(String message) {
    super(message);
  }

  public DesignDriverException(Throwable cause, IStringIfc messageResource) {
    super(cause, messageResource);
  }

  public DesignDriverException(Throwable cause, String message) {
    super(cause, message);
  }
}
