package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.DtComponent;

/**
 * ComponentEditor is the interface that is implemented to create a custom user interface
 * for a Component.
 */
public interface ComponentEditor {
   /** Initialization step before a ComponentEditor is displayed to the user.  This method
    * can be used to establish internal data structures and basic UI components used to
    * display the Component editor. */
   public void initEditor(DtComponent dtComp, ProgressRange range) throws SDKException;

   /** Called when the ComponentEditor GUI is no longer in use. */
   public void destroy(ProgressRange range) throws SDKException;
}
