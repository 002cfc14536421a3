/*
 * Runtime exception signalling a timeout. Its constructors add no fields and forward message text,
 * root cause or both unchanged to RtException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtTimeoutException extends RtException {
   static final long serialVersionUID = 1L;

   public RtTimeoutException() {
   }

   public RtTimeoutException(Throwable rootEx) {
      super(rootEx);
   }

   public RtTimeoutException(IStringIfc text) {
      super(text);
   }

   /**
    * RtException wraps this String into an IString.
    */
   public RtTimeoutException(String text) {
      super(text);
   }

   public RtTimeoutException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }

   public RtTimeoutException(Throwable rootEx, String text) {
      super(rootEx, text);
   }
}
