package com.elranex.sdk.vars;

/**
 * Listener to receive Variable change events.
 */
public interface VariableChangeListener {

	/**
	 * Receives VariableChangeEvent event.
	 *
	 * @param event Event to receive.
	 * @throws VariableException Throws to indicate any permissions issue or inconsistency in event.
	 */
	void variableChanged(VariableChangeEvent event) throws VariableException;

}
