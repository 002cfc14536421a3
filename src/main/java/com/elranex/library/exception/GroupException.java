package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that one of the group operations has failed.
 */
public class GroupException extends LibraryException
{
  /**
   * Constructor.
   */
  public GroupException()
  {
    // With no cause or message, the type alone signals a failed group operation.
    super();
  }


  /**
   * Constructor.
   */
  public GroupException( Exception ex )
  {
    // Wraps the cause; catching LibraryException also catches this.
    super( ex );
  }


  /**
   * Constructor.
   */
  public GroupException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public GroupException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }


}
