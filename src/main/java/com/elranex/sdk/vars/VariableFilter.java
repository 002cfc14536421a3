package com.elranex.sdk.vars;

/**
 * Implemented by classes that support methods to filter out variables.
 *
 */
public interface VariableFilter {

	/**
	 * Tests whether or not the specified variable should be included.
	 *
	 * @param var the variable to be tested.
	 * @return true if and only if the variable should be included in the collection or other operation depending on the implementation.
	 */
	boolean accept(Variable var) throws VariableException ;
}
