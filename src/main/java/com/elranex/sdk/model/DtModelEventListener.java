package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

/**
 * The listener interface for receiving change notifications from a DtComponent Model.
 */
public interface DtModelEventListener {

	/**
	 * Invoked when an origin Component Model has been modified.
	 *
	 * @param evt the event source description
	 * @throws com.elranex.sdk.model.exceptions.DtModelException if a model error occurs
	 * @throws com.elranex.sdk.vars.VariableException if a variable error occurs
	 */
	void modelChanged( DtModelEvent evt ) throws DtModelException, VariableException;
}
