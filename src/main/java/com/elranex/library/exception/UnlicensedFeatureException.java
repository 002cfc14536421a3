package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that the user does not have a license for
 * a particular feature.
 */
public class UnlicensedFeatureException extends LibraryException
{

  /**
   * Constructor
   *
   * @param msg the message
   */
  public UnlicensedFeatureException(IStringIfc msg)
  {
    // Only a message constructor exists, so a cause cannot be attached.
    super(msg);
  }

}
