/*
 * Runtime exception for a request the runtime rejects. It adds nothing beyond its type, and its
 * constructors forward their arguments directly to RtException, including the cause-and-text
 * pairs.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtInvalidRequestException extends RtException {
   static final long serialVersionUID = 1L;

   public RtInvalidRequestException() {
   }

   public RtInvalidRequestException(Throwable rootEx) {
      super(rootEx);
   }

   public RtInvalidRequestException(IStringIfc text) {
      super(text);
   }

   public RtInvalidRequestException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }

   public RtInvalidRequestException(Throwable rootEx, String text) {
      super(rootEx, text);
   }

   /**
    * The raw text is wrapped into an IString by RtException's String constructor.
    */
   public RtInvalidRequestException(String text) {
      super(text);
   }
}
