/*
 * Runtime exception subtype for a cancelled run. It adds no state, and each constructor passes its
 * arguments unchanged to RtException, so handlers can catch it on its own or as any RtException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtCancelledException extends RtException {
   static final long serialVersionUID = 1L;

   public RtCancelledException() {
   }

   /**
    * The plain message reaches RtException's String form, which wraps it in an IString.
    */
   public RtCancelledException(String msg) {
      super(msg);
   }

   public RtCancelledException(Throwable rootEx) {
      super(rootEx);
   }

   public RtCancelledException(Throwable rootEx, String msg) {
      super(rootEx, msg);
   }

   public RtCancelledException(IStringIfc text) {
      super(text);
   }

   public RtCancelledException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }
}
