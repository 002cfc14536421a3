/*
 * Event carrying the MetaModel chosen as an approximation technique, alongside its source object;
 * both are fixed at construction.
 */
package com.elranex.sdk.approximation;

import com.elranex.sdk.metamodel.MetaModel;

import java.util.EventObject;

public class ApproxTechniqueSelectionEvent extends EventObject
{
  private MetaModel approxMetaModel = null;

  public ApproxTechniqueSelectionEvent(Object source, MetaModel mm)
  {
    super(source);
    approxMetaModel = mm;
  }

  public MetaModel getSelectedMetaModel()
  {
    return approxMetaModel;
  }
}
