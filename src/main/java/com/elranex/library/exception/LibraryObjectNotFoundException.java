package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that an object was not found in the library.  
 * 
 * <p> Developers can use this to distinguish between the case
 * where an object did not exist and the rest of the error cases
 * which can occur while fetching an object from the library.
 */
public class LibraryObjectNotFoundException extends LibraryException
{
  /**
   * Constructor.
   */
  public LibraryObjectNotFoundException()
  {
    // With no message, the type alone signals that the object was absent.
    super();
  }


  /**
   * Constructor.
   */
  public LibraryObjectNotFoundException( Exception ex )
  {
    // Wrapping a cause still lets callers tell a missing object apart from other fetch failures by
    // its type.
    super( ex );
  }


  /**
   * Constructor.
   */
  public LibraryObjectNotFoundException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public LibraryObjectNotFoundException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }

}
