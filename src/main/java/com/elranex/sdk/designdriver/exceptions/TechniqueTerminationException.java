/*
 * Termination exception that carries an integer reason code as well as its message. Constructors
 * without a reason leave the code at TERMINATION_REASON_UNKNOWN, and callers read it through
 * getTerminationReason to tell a stop after the allowed runs from other stops.
 */
package com.elranex.sdk.designdriver.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

public class TechniqueTerminationException extends DesignPlanTerminationException {
  public static final int TERMINATION_REASON_UNKNOWN = 0;
  public static final int TERMINATION_REASON_ALLOWED_RUNS = 1;

  private int terminationReason = TERMINATION_REASON_UNKNOWN;

  public TechniqueTerminationException(IStringIfc messageResource) {
    super(messageResource);
  }

  public TechniqueTerminationException(String message) {
    super(message);
  }

  /**
   * The reason is stored exactly as given; nothing limits it to the two constants declared above.
   */
  public TechniqueTerminationException(IStringIfc messageResource, int terminationReason) {
    super(messageResource);
    this.terminationReason = terminationReason;
  }

  public TechniqueTerminationException(String message, int terminationReason) {
    super(message);
    this.terminationReason = terminationReason;
  }

  public int getTerminationReason() {
    return terminationReason;
  }
}
