package com.elranex.library.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * This is the base class for all exceptions that can occur
 * in the library package.  This allows users to catch all
 * library exceptions (and similar ones, like security exceptions)
 * easily.
 */
public class LibraryException extends IException
{
  /**
   * Constructor.
   */
  public LibraryException()
  {
    // Root of every library exception, so a single catch of this type covers them all.
    super();
  }


  /**
   * Constructor.
   */
  public LibraryException( Exception ex )
  {
    // Wraps any exception as the cause, keeping the original failure available to callers.
    super( ex );
  }


  /**
   * Constructor.
   */
  public LibraryException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public LibraryException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }

}
