package com.elranex.sdk.resmgr;


/**
 * Definition of the ResMgr Resource Not Found Exception.
 *
 *
 */
public class ResMgrResourceNotFoundException extends ResMgrException
{
  /** serialVersionUID. */
  static final long serialVersionUID = 1 ;

  /**
   * Create the ResMgr Resource Not Found Exception
   *
   * @param message IStringIfc
   */
  public ResMgrResourceNotFoundException(final IStringIfc message)
  {
    // A subclass of ResMgrException, so callers catching ResMgrException also receive this one.
    super(message) ;
  }

  /**
   * Create the ResMgr Resource Not Found Exception.
   *
   * @param innerCause Throwable
   * @param message IStringIfc
   */
  public ResMgrResourceNotFoundException(final Throwable innerCause,
      final IStringIfc message)
  {
    super(innerCause, message) ;
  }

}
