/*
 * Runtime exception raised when a subflow fails. Each constructor simply forwards its arguments to
 * RtException, so catching RtException also catches this type.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtSubflowFailedException extends RtException {
   static final long serialVersionUID = 1L;

   public RtSubflowFailedException() {
   }

   public RtSubflowFailedException(String msg) {
      super(msg);
   }

   public RtSubflowFailedException(Throwable rootEx) {
      super(rootEx);
   }

   /**
    * With a cause, RtException still wraps the message into an IString.
    */
   public RtSubflowFailedException(Throwable rootEx, String msg) {
      super(rootEx, msg);
   }

   public RtSubflowFailedException(IStringIfc text) {
      super(text);
   }

   public RtSubflowFailedException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }
}
