package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableCollection;

/**
 * Defines a modeling interface utilized by a component.
 */
public interface ModelInterface extends DtModelEventListener {

	/**
	 * Get the name of the interface.
	 * 
	 * @return the variable collection name
	 */
	public String getName() throws DtModelException;
	
	/**
	 * The VariableCollection for the interface.
	 * 
	 * @return the <code>VariableCollection</code>
	 */
	public VariableCollection getVariableCollection() throws DtModelException;

	/**
	 * Query if the model interface is singularly the default 
	 * interface contained by a single component.
	 * @return flag indicating if the piece is strictly a default interface
	 * @throws DtModelException if the model information is not accessible
	 */
	public boolean isDefault() throws DtModelException;
	
}
