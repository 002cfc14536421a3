/*
 * Exception that the Distribution methods declare when a parameter cannot be calculated or
 * validated, or when sampling fails. Its constructors only forward to DesignDriverException.
 */
package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

public class DistributionException extends DesignDriverException {
  public DistributionException(Throwable cause) {
    super(cause);
  }

  public DistributionException(IStringIfc messageResource) {
    super(messageResource);
  }

  public DistributionException(String message) {
    super(message);
  }

  public DistributionException(Throwable cause, IStringIfc messageResource) {
    super(cause, messageResource);
  }

  public DistributionException(Throwable cause, String message) {
    super(cause, message);
  }
}
