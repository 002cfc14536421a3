/*
 * Runtime exception for a missing property. It holds no fields, and every constructor passes its
 * message, IStringIfc text or root cause unchanged to RtException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtMissingPropertyException extends RtException {
   static final long serialVersionUID = 1L;

   public RtMissingPropertyException() {
   }

   /**
    * A String message is wrapped as an IString by RtException.
    */
   public RtMissingPropertyException(String msg) {
      super(msg);
   }

   public RtMissingPropertyException(Throwable rootEx) {
      super(rootEx);
   }

   public RtMissingPropertyException(Throwable rootEx, String msg) {
      super(rootEx, msg);
   }

   public RtMissingPropertyException(IStringIfc text) {
      super(text);
   }

   public RtMissingPropertyException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }
}
