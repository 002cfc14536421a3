package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Provides a means of querying basic information about the component and its fraction of the model.
 *
 * 
 */
public interface ContentsSummary
{

    /**
     * @return the total number of (non-hidden) components contained by the element,
     *         including itself plus sub-components.
     *
     * @throws DtModelException
     */
    public int getNumComponents()
        throws DtModelException;

    /**
     * @return the total number of hidden components contained by the element,
     *         excluding itself plus sub-components.
     *
     * @throws DtModelException
     */
    public int getNumHiddenComponents()
        throws DtModelException;

    /**
     * @return The total number of (flattened) parameters.  An array is counted as 1.  Scalars and
     *         aggregates are either counted individually or sub-components are considered.
     *
     * @throws DtModelException
     */
    public int getNumParameters()
        throws DtModelException;

    /**
     * @return The total number of (flattened) scalar variables.
     *
     * @throws DtModelException
     */
    public int getNumScalarParameters()
        throws DtModelException;

    /**
     * @return The total number of array variables.
     *
     * @throws DtModelException
     */
    public int getNumArrayParameters()
        throws DtModelException;

    /**
     * @return The total number of array elements.
     *
     * @throws DtModelException
     */
    public int getNumArrayElements()
        throws DtModelException;

    /**
     * @return The total number of aggregate variables.
     *
     * @throws DtModelException
     */
    public int getNumAggregateParameters()
        throws DtModelException;

    /**
     * @return The total number of (flattened/elemental) input parameters
     *
     * @throws DtModelException
     */
    public int getNumInputParameters()
        throws DtModelException;

    /**
     * @return The total number of (flattened/elemental) output parameters
     *
     * @throws DtModelException
     */
    public int getNumOutputParameters()
        throws DtModelException;

    /**
     * @return The total number of (flattened/elemental) inout parameters
     *
     * @throws DtModelException
     */
    public int getNumInOutParameters()
        throws DtModelException;

    /**
     * @return The total number of (flattened/elemental) local parameters
     *
     * @throws DtModelException
     */
    public int getNumLocalParameters()
        throws DtModelException;

    /**
     * @return The total number of external and internal files.
     *
     * @throws DtModelException
     */
    public int getNumFiles()
        throws DtModelException;

    /**
     * @return The total number of internal files.
     *
     * @throws DtModelException
     */
    public int getNumInternalFiles()
        throws DtModelException;

    /**
     * @return The total number of external files.
     *
     * @throws DtModelException
     */
    public int getNumExternalFiles()
        throws DtModelException;
}
