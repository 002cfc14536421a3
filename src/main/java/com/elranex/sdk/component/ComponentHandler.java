package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.SystemExtension;

import java.util.List;

/**
 * ComponentHandler is interface that is implemented by custom Components.
 * It receives model events and the lifecycle notifications of its Component.
 */
public interface ComponentHandler extends DtModelEventListener, SystemExtension {
   /** Initialize a new ComponentHandler before it is used.  This method is provided an instance
    *  of {@link com.elranex.sdk.model.DtComponent} that will be the target of this ComponentHandler. */
   public void initHandler(DtComponent dtComp) throws SDKException;
   
   /** Called on the ComponentHandler instance after it has been added to the model. */
   public void addedToModel() throws SDKException;
   
   /**
    * Method that is called when the model has finished loading.
    *
    * @param range progress indicator
    */
   public void modelLoaded(ProgressRange range) throws SDKException;
   
   /** Called on the ComponentHandler instance when its Component is removed from the model. */
   public void removedFromModel() throws SDKException;

   /** Called when the ComponentHandler is destroyed. */
   public void destroy(ProgressRange range) throws SDKException;

   /**
    * Validate the component handler.
    *
    * @param variables List containing variables to be processed
    * @throws SDKException if validation fails
    */
   public void validate(List variables) throws SDKException;
   
   /**
    * Method to calculate the maximum number of subflow runs which will be 
    * executed by the component, if any.
    *
    * @return the maximum number of subflow runs which will be executed by 
    * the component, -1 if it cannot be determined.
    * @throws SDKException throws if any errors occur
    */
   public int getEstimatedSubflowRuns() throws SDKException;
}
