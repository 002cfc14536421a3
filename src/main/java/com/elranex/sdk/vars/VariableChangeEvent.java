package com.elranex.sdk.vars;

import java.util.EventObject;

/**
 * Event to be sent when value of variable has changed.
 */
public class VariableChangeEvent extends EventObject {

	/**
	 * <code>valueObj</code> new value that should be set to variable.
	 */
	protected Value valueObj;
    
	/**
	 * <code>oldValueObj</code> old value that variable change from.
	 */
	protected Value oldValueObj;
	


	/**
	 * Constructs new VariableChangeEvent event.
	 *
	 * @param variable (event source).
	 * @param valueObj the value object.
	 * @param oldValueObj the old value object.
	 */
	public VariableChangeEvent(Variable variable, Value valueObj, Value oldValueObj) {
		// The variable becomes the EventObject source, and EventObject rejects a null source.
		super(variable);
		this.valueObj = valueObj;
		this.oldValueObj = oldValueObj;
	}

	/**
	 * Gets source variable.
	 *
	 * @return variable.
	 */
	public Variable getVariable() {
		// For events built here this cast always succeeds, since the constructor accepts only a
		// Variable.
		return (Variable) source;
	}

	/**
	 * Gets new value object.
	 *
	 * @return value object.
	 */
	public Value getValueObj() {
		return valueObj;
	}
	
	/**
	 * Gets old value object.
	 *
	 * @return value object.
	 */
	public Value getOldValueObj() {
		return oldValueObj;
	}
	
}
