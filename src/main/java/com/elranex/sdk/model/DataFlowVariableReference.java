package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/** This interface allows its implementations to track information concerning a
 *  data flow variable reference such as fully/partially mapped and various index queries such as:
 *  {@link #isMappedAtIndex(int[]) mapped at index?}, {@link #isFullyMapped() is fully mapped?},
 *  {@link #isSame(DataFlowVariableReference) compares equal to another},
 *  {@link #getIndexes() the indexes for the variable},
 *  {@link #getIndexesAsString() (nicely) formatted indexes}.
 *
 */
public interface DataFlowVariableReference {

    /**
     * Determine whether the variable is mapped at a specified index
     * 
     * @param index
     *            the index
     * 
     * @return true if mapped
     * @throws DtModelException
     *             if an error occurs determining whether the variable is mapped at an index
     */
    public boolean isMappedAtIndex(int[] index)
        throws DtModelException;

    /**
     * Determine whether the variable is fully mapped.
     * 
     * @return true if "fully mapped"
     * @throws DtModelException
     *             if an error occurs determining whether the variable is mapped
     */
    public boolean isFullyMapped()
        throws DtModelException;

    /**
     * returns whether <code>obj</code> is the the same instance as this
     * 
     * @param obj
     *            the object to test
     * 
     * @return true if same
     * @throws DtModelException
     */
    public boolean isSame(DataFlowVariableReference obj)
        throws DtModelException;

    /**
     * @return the indexes associated with this variable
     * @throws DtModelException
     */
    public int[] getIndexes()
        throws DtModelException;

    /**
     * Returns nicely formatted indexes (helper method) without enclosing braces e.g.
     * <code>"1, 2, 3"</code>
     * 
     * @return the (nicely) formatted indexes (helper method) without enclosing braces e.g.
     *         <code>"1, 2, 3"</code>
     * @throws DtModelException
     */
    public String getIndexesAsString()
        throws DtModelException;
}
