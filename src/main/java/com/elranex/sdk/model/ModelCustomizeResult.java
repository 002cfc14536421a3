/*
 * Holds the outcome of a customization run: success and script-evaluation flags, the resulting
 * model bytes, a map keyed by byte arrays, and log text, all set once by the constructor and read
 * through getters.
 */
package com.elranex.sdk.model;

import java.io.Serializable;
import java.util.Map;

public class ModelCustomizeResult implements Serializable{

   static final long serialVersionUID = 2L;

   private boolean success;
   private boolean scriptsEvaluated;
   private byte[] modelBytes;
   private String logMessages;
   /**
    * Byte-array keys compare by identity, so a lookup finds an entry only with the very array
    * instance used as its key.
    */
   private Map<byte[],String> byteToRefCompIdsMap;

   public ModelCustomizeResult( boolean success, boolean scriptsEvaluated, byte[] modelBytes, Map<byte[],String> byteToRefCompIdsMap, String logMessages ) {

      this.success = success;
      this.scriptsEvaluated = scriptsEvaluated;
      this.modelBytes = modelBytes;
      this.byteToRefCompIdsMap = byteToRefCompIdsMap;
      this.logMessages = logMessages;
   }

   public boolean getSuccess() {
      return this.success;
   }
   
   public boolean getScriptsEvaluated() {
      return this.scriptsEvaluated;
   }
   
   public byte[] getModelBytes() {
      return this.modelBytes;
   }
   
   public String getLogMessages() {
      return this.logMessages;
   }

   public Map<byte[],String> getByteToRefCompIdsMap() {
      return this.byteToRefCompIdsMap;
   }

}
