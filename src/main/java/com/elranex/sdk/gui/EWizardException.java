/*
 * Exception thrown by EWizard for refused navigation and unknown pages, groups or data models,
 * carrying a localizable IStringIfc message, an optional cause, or both.
 */
package com.elranex.sdk.gui;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class EWizardException extends IException
{
  static final long serialVersionUID = 1L;  
  
  public EWizardException()
  {
    super();
  }

  /**
   * @param message
   */
  public EWizardException(IStringIfc message)
  {
    super(message);
  }
  
 
  /**
   * @param cause
   */
  public EWizardException(Throwable cause)
  {
    super(cause);
  }

  /**
   * @param cause
   * @param message
   */
  public EWizardException(Throwable cause, IStringIfc message)
  {
    super(cause, message);
  }

}
