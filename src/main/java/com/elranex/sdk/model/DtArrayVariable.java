package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableException;

/**
 * An extension of the {@link DtVariable} interface.
 */
public interface DtArrayVariable extends DtVariable, ArrayVariable
{

    /**
     * Sets array dimensions This method is equivalent to
     * <code>setSizeable(false)</code>
     *
     * @param dims   Array of int representing the dimensions.
     *
     * @exception  DtModelException
     * @exception VariableException
     * @see #setSizeable(boolean)
     * @see #getDims()
     * @deprecated Use {@link #setSizeable(boolean)}        and
     * {@link #getDims()}
     */
    @Deprecated
    public void setDims( int dims[] )
        throws DtModelException,
        VariableException;

    /**
     * Allows setting of the arrayParameter to sizeable. A sizeable array
     * parameter indicates that the dimensional information may be dynamically
     * altered.
     *
     * @param sizeable True indicates the array parameter is sizeable.
     * @throws VariableException
     */
    public void setSizeable( boolean sizeable )
        throws VariableException;

    /**
     * Indicates whether the array parameter is mapped to the array of the
     * agent.
     * @return <code>boolean</code> true indicates the array parameter is
     *  mapped
     * @throws VariableException
     */
    public boolean isArrayMapped() throws VariableException;

    /**
     * Indicates whether an element of the array at index is mapped.
     * @param index   Integer index into the varfs array.
     * @return <code>boolean</code> true indicates the array parameter is
     *  mapped
     * @throws VariableException
     */
    public boolean isArrayMapped(int index)
        throws VariableException;
    
    /**
     * Modifies ProblemInfo for an array problem parameter.
     */
    public void setProblemInfo( int index[], ProblemInfo pinfo )
        throws VariableException;

    /**
     * Used to set optional per element results limit information.
     * Requires RangeLimit or SetLimit objects.
     */
    public void setLimit( int index[], Limit limit )
        throws VariableException;

    /**
     * Used to set optional per element limit type, converting existing
     * information.
     * 
     * @exception VariableException Old limit is not set, invalid value for
     * limitType, or problem setting the new limit.
     */
    public void setLimitType( int index[], String limitType )
        throws VariableException;

}
