/*
 * Runtime exception signalling a missing parameter. Every constructor only delegates to
 * RtException with the same arguments, so the type itself is the sole information it adds.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtMissingParameterException extends RtException {
   static final long serialVersionUID = 1L;

   public RtMissingParameterException() {
   }

   /**
    * The message is passed on as a String and wrapped into an IString in RtException.
    */
   public RtMissingParameterException(String msg) {
      super(msg);
   }

   public RtMissingParameterException(Throwable rootEx) {
      super(rootEx);
   }

   public RtMissingParameterException(Throwable rootEx, String msg) {
      super(rootEx, msg);
   }

   public RtMissingParameterException(IStringIfc text) {
      super(text);
   }

   public RtMissingParameterException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }
}
