package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

/**
 * <p>This interface is implemented by all objects wishing to listen for
 * model element change events.
 */
public interface DtElementEventListener {

  /**
   * <p>This is called when a model element's properties have changed.
   *
   * @param  evt  the <code>DtElementEvent</code> object
   */
  public void modelElementChanged(DtElementEvent evt)
    throws DtModelException, VariableException;

}
