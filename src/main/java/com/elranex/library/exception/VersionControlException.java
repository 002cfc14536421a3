package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception indicating that one of the version control system operations has failed.
 */
public class VersionControlException extends LibraryException
{
  /**
   * Constructor.
   */
  public VersionControlException()
  {
    // With no message, the type alone signals a failed version control operation.
    super();
  }


  /**
   * Constructor.
   */
  public VersionControlException( Exception ex )
  {
    // Wraps the cause; catching LibraryException also catches this.
    super( ex );
  }


  /**
   * Constructor.
   */
  public VersionControlException( IStringIfc msg )
  {
    super( msg );
  }


  /**
   * Constructor.
   */
  public VersionControlException( Throwable ex, IStringIfc msg )
  {
    super( ex, msg );
  }


}
