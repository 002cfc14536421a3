/*
 * Callback told which MetaModel was selected as approximation technique; handling it may throw
 * SDKException.
 */
package com.elranex.sdk.approximation;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;

public interface ApproxTechniqueSelectionListener
{
   public void techniqueSelected(MetaModel mm) throws SDKException;
}
