/*
 * Design driver exception for techniques. It holds nothing of its own and forwards each
 * constructor to DesignDriverException, so callers may catch either type.
 */
package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

public class TechniqueException extends DesignDriverException {
  public TechniqueException(Throwable cause) {
    super(cause);
  }

  public TechniqueException(IStringIfc messageResource) {
    super(messageResource);
  }

  public TechniqueException(String message) {
    super(message);
  }

  public TechniqueException(Throwable cause, IStringIfc messageResource) {
    super(cause, messageResource);
  }

  public TechniqueException(Throwable cause, String message) {
    super(cause, message);
  }
}
