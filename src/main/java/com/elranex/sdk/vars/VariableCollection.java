package com.elranex.sdk.vars;

import java.util.Iterator;
import java.util.List;

/**
 * Collection operations, which can be applied to variables.
 *
 */
public interface VariableCollection extends Iterable<Variable> 
{
	

    	/**
    	 * Gets the Variable instance based on global ID, if any such variable exists, otherwise returns null.
    	 *
    	 * @param Id.
    	 * @return variable.
    	 */
    	Variable getVariableById(String Id) throws VariableException;
    
    	/**
    	 * Gets the variable reference resolved from the specified reference.
    	 *
    	 * @param vReference.
    	 * @return variable reference.
    	 */
    	VariableReference getVariableByRef(VariableReference vReference) throws VariableException;
    
    	/**
    	 * Gets the Variable instance based on global variable Tag, if any such variable exists, otherwise returns null.
    	 *
    	 * @param varTag.
    	 * @return variable.
    	 */
    	Variable getVariableByTag(String varTag) throws VariableException;

	/**
	 * Gets the variable by name.
	 *
	 * @param varName.
	 * @return variable, or null in case of failure.
	 */
	Variable get(String varName) throws VariableException;

	/**
	 * Gets whether specified variable exists.
	 *
	 * @param varName.
	 * @return true if variable exists.
	 */
	boolean has(String varName) throws VariableException;

	/**
	 * Gets whether this collection has variable with specified id
	 *
	 * @param varId.
	 * @return true if variable with such id exists.
	 */
	boolean hasId(String varId) throws VariableException;

    /**
     * Gets whether this collection has variable with specified tag
     *
     * @param varId.
     * @return true if variable with such tag exists.
     */
    boolean hasTag(String varId) throws VariableException;

    /**
	 * Gets the variable by name and casts to <code>ScalarVariable</code>.
	 *
	 * @param varName name of the variable.
         * @return variable as ScalarVariable instance or null if no such scalar variable exists.
	 * @throws VariableException in case of any cast casting failure
	 */
	ScalarVariable getScalar(String varName) throws VariableException;

	/**
	 * Gets the variable by name and casts to <code>ArrayVariable</code>.
	 *
	 * @param varName name of the variable.
 *           @return variable as ArrayVariable instance or null if no such array variable exists.
	 * @throws VariableException in case of any cast casting failure.
	 */
	ArrayVariable getArray(String varName) throws VariableException;

	/**
	 * Gets the variable by name and casts to <code>AggregateVariable</code>.
	 *
	 * @param varName name of the variable.
         * @return variable as AggregateVariable instance or null if no such aggregate variable exists.
	 * @throws VariableException in case of any cast casting failure.
	 */
	AggregateVariable getAggregate(String varName) throws VariableException;

    /**
     * Gets the variable by name and casts to {@link ArrayAggregateVariable}.
     * @param varName name of the variable.
     * @return variable as ArrayAggregateVariable instance.
     * @throws VariableException in case of any cast casting failure
     */
    ArrayAggregateVariable getArrayAggregate(String varName) throws VariableException;

    /**
     * Gets the sequential list of variables.
     *
     * @return variable list
     * @throws VariableException in case of any cast casting failure
     */
    List<Variable> getList() throws VariableException;
    
	/**
	 * Gets the sequential iterator moving through all elements in sequential order.
	 *
	 * @return variable iterator.
	 * @throws VariableException in case of any cast casting failure
	 */
	Iterator<Variable> getIterator() throws VariableException;

	/**
	 * Gets the deep iterator that iterates through the all hierarchical layers of this collection.
	 *
	 * @return variable iterator.
	 * @throws VariableException in case of any cast casting failure
	 */
	Iterator<Variable> getIteratorDeep() throws VariableException;
	
	/**
	 * Gets the variable by tag and casts to <code>AggregateVariable</code>.
	 *
	 * @param varTag tag of the variable.
     * @return variable as AggregateVariable instance or null. if no such aggregate variable exists.
	 * @throws VariableException in case of any cast casting failure
	 */
	AggregateVariable getAggregateByTag(String varTag) throws VariableException;
    
    	/**
    	 * Gets the variable by tag and casts to <code>ArrayAggregateVariable</code>.
    	 *
    	 * @param varTag tag of the variable.
         * @return variable as ArrayAggregateVariable instance or null. if no such array aggregate variable exists.
    	 * @throws VariableException in case of any cast casting failure
    	 */
    	ArrayAggregateVariable getArrayAggregateByTag(String varTag) throws VariableException;
    	
	/**
	 * Gets the variable by tag and casts to <code>ArrayVariable</code>.
	 *
	 * @param varTag tag of the variable.
         * @return variable as ArrayVariable instance or null. if no such array variable exists.
	 * @throws VariableException in case of any cast casting failure
	 */
	ArrayVariable getArrayByTag(String varTag) throws VariableException;
    
	/**
	 * Gets the variable by tag and casts to <code>ScalarVariable</code>.
	 *
	 * @param vartag tag of the variable.
         * @return variable as ScalarVariable instance or null if no such scalar variable exists.
	 * @throws VariableException in case of any cast casting failure
	 */
	ScalarVariable getScalarByTag(String vartag) throws VariableException;

    /**
     * Checks limits on all selected variables in this table.
     *
     * @param varSelect selection of variables
     * @throws VarLimitsViolatedException when some limits are violated.
     * @see VariableSelectFlags
     */
    void checkLimits(int varSelect)
            throws VarLimitsViolatedException;
}
