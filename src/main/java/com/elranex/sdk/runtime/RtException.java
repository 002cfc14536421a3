/*
 * Base exception for the runtime package, built on IException. Plain String messages are wrapped
 * in an IString before reaching IException, so text always travels in IString form. Every Rt
 * subclass in this package forwards its constructors here.
 */
package com.elranex.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class RtException extends IException {
   private static final transient Class CLASS = RtException.class;
   static final long serialVersionUID = 1L;

   /**
    * Leaves message and cause at IException's defaults.
    */
   public RtException() {
   }

   public RtException(Throwable rootEx) {
      super(rootEx);
   }

   public RtException(IStringIfc text) {
      super(text);
   }

   public RtException(String text) {
      // Builds the IString with null, -1 and the given text; the String-plus-cause form does the
      // same.
      super(new IString(null, -1, text));
   }

   public RtException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }

   public RtException(Throwable rootEx, String text) {
      super(rootEx, new IString(null, -1, text));
   }
}
