package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that one of the station operations has failed.
 */
public class StationException extends LibraryException
{
  /**
   * Constructor.
   */
  public StationException()
  {
    // With no message, the type alone signals a failed station operation.
    super();
  }


  /**
   * Constructor.
   */
  public StationException( Exception ex )
  {
    // Wraps the cause; catching LibraryException also catches this.
    super( ex );
  }


  /**
   * Constructor.
   */
  public StationException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public StationException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }


}
