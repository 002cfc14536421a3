/*
 * System extension that supplies data-view variables for a component and a text summary of a run's
 * result data.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.SystemExtension;

import java.util.List;

public interface PostProcessor extends SystemExtension {
   /**
    * Returns a raw List, so the element type is not fixed by this signature.
    */
   List getVariablesForDataView(DtComponent component) throws IException;

   String getSummary(RunResultData resultData) throws IException;
}
