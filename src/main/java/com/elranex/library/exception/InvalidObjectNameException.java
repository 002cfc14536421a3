package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that a valid name was not given for an object.
 */
public class InvalidObjectNameException extends LibraryException
{
  /**
   * Constructor.
   */
  public InvalidObjectNameException()
  {
    // With no message, the type alone reports the rejected name.
    super();
  }


  /**
   * Constructor.
   */
  public InvalidObjectNameException( Exception ex )
  {
    super( ex );
  }


  /**
   * Constructor.
   */
  public InvalidObjectNameException( IStringIfc msg )
  {
    // The message is localizable text, typically naming why the name was rejected.
    super( msg );
  }


  /**
   * Constructor.
   */
  public InvalidObjectNameException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }

}
