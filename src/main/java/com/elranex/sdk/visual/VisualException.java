/*
 * An exception thrown across the visual interfaces; its four constructors only forward a cause, an
 * IStringIfc message, both or neither to IException.
 */
package com.elranex.sdk.visual;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class VisualException extends IException {
  public VisualException(){
    super();
  }

  public VisualException( Throwable t ){
    super( t );
  }

  public VisualException( IStringIfc istring ){
    super( istring );
  }

  public VisualException( Throwable t, IStringIfc istring ){
    super( t, istring );
  }
}
