package com.elranex.sdk.vars;

import java.util.Collection;

/**
 * Scalar variables contain one or more scalar values.
 */
public interface ScalarVariable extends Variable
{    
    /**
     * Returns the top value object.
     * @return the top value object.
     * @throws VariableException 
     */
    public Value getValueObj() throws VariableException;

    /**
     * Returns the variable's limit.
     * @return the variable's limit.
     * @throws VariableException on failure
     */
    public Limit getLimit() throws VariableException;
        
    /**
     * Gets the variable's unit.
     *
     * @throws VariableException on failure
     */
    public UnitProper getUnit() throws VariableException;
    
	/* All of the following methods are inherited from the Variable interface.
	 * They are reproduced here because it helps understand that this is really what
	 * is exposed by this object.
	 */

    /**
     * Returns the first data item in this variable. ONLY
     * FOR IMPLEMENTORS OF EXTENSION POINTS - DO NOT CALL THIS METHOD DIRECTLY
     * unless you KNOW that the variable is NOT a multi-valued variable (like
     * a switch where different values are used in different switch clients).
     * Instead, use getValueObj.
     *
     * @return the first data item in this variable as a Collection
     * of Value objects.
     * @exception VariableException
     */
    public abstract Collection<Value> getValueList() throws VariableException;
}
