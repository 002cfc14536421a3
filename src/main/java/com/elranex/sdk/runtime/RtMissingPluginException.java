/*
 * Runtime exception reporting a missing plugin. Its constructors keep no state of their own and
 * forward message text, cause or both straight to RtException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

public class RtMissingPluginException extends RtException {
   static final long serialVersionUID = 1L;

   public RtMissingPluginException() {
   }

   /**
    * RtException turns this String into an IString before it reaches IException.
    */
   public RtMissingPluginException(String msg) {
      super(msg);
   }

   public RtMissingPluginException(Throwable rootEx) {
      super(rootEx);
   }

   public RtMissingPluginException(Throwable rootEx, String msg) {
      super(rootEx, msg);
   }

   public RtMissingPluginException(IStringIfc text) {
      super(text);
   }

   public RtMissingPluginException(Throwable rootEx, IStringIfc text) {
      super(rootEx, text);
   }
}
