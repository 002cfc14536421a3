package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.runtime.RtException;

/**
 *
 * The DesignDriver framework throws an instance of this exception to the user interace
 * layer when the design plan being executed terminates abnormally.  This exception
 * describes the type of failure, which allows the user interface layer to report this
 * information and perform any design plan activity that is necessary to inform the user of
 * any results, and to prepare for another design plan execution request to occur.
 *
 *
 */
public class DesignPlanTerminationException extends RtException {

  
  /**
   * Unlike the other design driver exceptions, this extends RtException rather than
   * DesignDriverException, so handlers for DesignDriverException do not catch a plan termination.
   * All constructors only forward to RtException.
   */
  public DesignPlanTerminationException(Throwable cause) {
    super(cause);
  }

  
  public DesignPlanTerminationException(IStringIfc messageResource) {
    super(messageResource);
  }

  
  public DesignPlanTerminationException(String message) {
    super(message);
  }

  
  public DesignPlanTerminationException(Throwable cause,
                                      IStringIfc messageResource) {
    super(cause, messageResource);
  }

  
  public DesignPlanTerminationException(Throwable cause, String message) {
    super(cause, message);
  }
}
