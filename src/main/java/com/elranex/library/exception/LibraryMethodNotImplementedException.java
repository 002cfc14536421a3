package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that a library method is not implemented.
 */
public class LibraryMethodNotImplementedException extends LibraryException
{

  /**
   * Constructor.
   */
  public LibraryMethodNotImplementedException()
  {
    // With no message, the type alone tells callers the method is not implemented.
    super();
  }


  /**
   * Constructor.
   */
  public LibraryMethodNotImplementedException( Exception ex )
  {
    super( ex );
  }


  /**
   * Constructor.
   */
  public LibraryMethodNotImplementedException( IStringIfc msg )
  {
    // The localizable message can name which method is missing.
    super( msg );
  }


  /**
   * Constructor.
   */
  public LibraryMethodNotImplementedException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }

}
