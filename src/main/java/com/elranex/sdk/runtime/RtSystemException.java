/*
 * Runtime exception for system-level failures. It has no state beyond its type, and each
 * constructor passes its arguments directly to the matching RtException overload.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtSystemException extends RtException {
   static final long serialVersionUID = 1L;

   public RtSystemException() {
   }

   public RtSystemException(Throwable rootEx) {
      super(rootEx);
   }

   public RtSystemException(IStringIfc text) {
      super(text);
   }

   public RtSystemException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }

   public RtSystemException(Throwable rootEx, String text) {
      super(rootEx, text);
   }

   /**
    * The raw text becomes an IString inside RtException.
    */
   public RtSystemException(String text) {
      super(text);
   }
}
