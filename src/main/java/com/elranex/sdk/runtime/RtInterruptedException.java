/*
 * Runtime exception marking an interrupted run. It carries no extra fields, and each constructor
 * hands its arguments straight to the matching RtException constructor.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtInterruptedException extends RtException {
   static final long serialVersionUID = 1L;

   public RtInterruptedException() {
   }

   public RtInterruptedException(Throwable rootEx) {
      super(rootEx);
   }

   public RtInterruptedException(IStringIfc text) {
      super(text);
   }

   /**
    * A String message is converted to an IString by RtException, not here.
    */
   public RtInterruptedException(String text) {
      super(text);
   }

   public RtInterruptedException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }

   public RtInterruptedException(Throwable rootEx, String text) {
      super(rootEx, text);
   }
}
