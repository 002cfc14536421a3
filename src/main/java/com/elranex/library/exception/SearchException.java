package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when an error occurs in a search.
 */
public class SearchException extends LibraryException
{
  /**
   * Constructor.
   */
  public SearchException()
  {
    // With no message, the type alone signals a failed search.
    super();
  }


  /**
   * Constructor.
   */
  public SearchException( Exception ex )
  {
    // Wraps the cause; catching LibraryException also catches this.
    super( ex );
  }


  /**
   * Constructor.
   */
  public SearchException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public SearchException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }

}
