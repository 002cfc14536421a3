package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that a security violation has occurred while attempting to access a library object.
 */
public class AccessControlException extends LibraryException
{
  /**
   * Constructor.
   */
  public AccessControlException()
  {
    // With no cause or message, the type alone reports the access violation.
    super();
  }


  /**
   * Constructor.
   */
  public AccessControlException( Exception ex )
  {
    // Wraps the cause; callers that catch LibraryException also catch this.
    super( ex );
  }


  /**
   * Constructor.
   */
  public AccessControlException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public AccessControlException( Throwable ex, IStringIfc msg )
  {
    // Keeps both the underlying cause and a localizable message.
    super( ex, msg );
  }
  
}
