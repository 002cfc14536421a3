/*
 * Pairs model bytes with an RtVariableCollection of customization data in one Serializable holder;
 * the constructor keeps both references as given and the getters hand back those same references.
 */
package com.elranex.sdk.model;

import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.Serializable;

public class ModelCustomizeInfo implements Serializable{

   static final long serialVersionUID = 1L;
   private byte[] modelBytes;
   private RtVariableCollection customizeData;
   
   public ModelCustomizeInfo( byte[] modelBytes, RtVariableCollection customizeData ) {
      
      this.modelBytes = modelBytes;
      this.customizeData = customizeData;
   
   }
   
   public byte[] getModelBytes() {
      return this.modelBytes;
   }
   
   public RtVariableCollection getCustomizationData() {
      return this.customizeData;
   }
   
}
