/*
 * Plain holder of counts for a component or model: components, hidden components, parameters by
 * structure and direction, array elements, and files. Nothing is computed or checked here: every
 * count is whatever its setter last stored, and each starts at zero. The getters declare
 * DtModelException but never throw it.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.ContentsSummary;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Counts of the components, parameters and files of a component or model.
 */
public class ContentsSummaryImpl implements ContentsSummary
{
    /**
     * No total is derived from its breakdowns. For example, numParameters is not kept equal to the
     * scalar, array and aggregate counts, and numFiles is not kept equal to the internal and
     * external counts. Callers must set each count.
     */
    private int numComponents;
    private int numHiddenComponents;
    private int numParameters;
    private int numScalarParameters;
    private int numArrayParameters;
    private int numArrayElements;
    private int numAggParameters;
    private int numInputParameters;
    private int numOutputParameters;
    private int numInOutParameters;
    private int numLocalParameters;
    private int numFiles;
    private int numInternalFiles;
    private int numExternalFiles;

    /**
     * Leaves every count at zero until the setters are called.
     */
    public ContentsSummaryImpl()
    {
    }

    public int getNumComponents() throws DtModelException
    {
        return numComponents;
    }

    public void setNumComponents(int n)
    {
        numComponents = n;
    }

    public int getNumHiddenComponents() throws DtModelException
    {
        return numHiddenComponents;
    }

    public void setNumHiddenComponents(int n)
    {
        numHiddenComponents = n;
    }

    public int getNumParameters() throws DtModelException
    {
        return numParameters;
    }

    public void setNumParameters(int n)
    {
        numParameters = n;
    }

    public int getNumScalarParameters() throws DtModelException
    {
        return numScalarParameters;
    }

    public void setNumScalarParameters(int n)
    {
        numScalarParameters = n;
    }

    public int getNumArrayParameters() throws DtModelException
    {
        return numArrayParameters;
    }

    public void setNumArrayParameters(int n)
    {
        numArrayParameters = n;
    }

    public int getNumArrayElements() throws DtModelException
    {
        return numArrayElements;
    }

    public void setNumArrayElements(int n)
    {
        numArrayElements = n;
    }

    public int getNumAggregateParameters() throws DtModelException
    {
        return numAggParameters;
    }

    /**
     * The setter's short name pairs with getNumAggregateParameters; both use the numAggParameters
     * field.
     */
    public void setNumAggParameters(int n)
    {
        numAggParameters = n;
    }

    public int getNumInputParameters() throws DtModelException
    {
        return numInputParameters;
    }

    public void setNumInputParameters(int n)
    {
        numInputParameters = n;
    }

    public int getNumOutputParameters() throws DtModelException
    {
        return numOutputParameters;
    }

    public void setNumOutputParameters(int n)
    {
        numOutputParameters = n;
    }

    public int getNumInOutParameters() throws DtModelException
    {
        return numInOutParameters;
    }

    public void setNumInOutParameters(int n)
    {
        numInOutParameters = n;
    }

    public int getNumLocalParameters() throws DtModelException
    {
        return numLocalParameters;
    }

    public void setNumLocalParameters(int n)
    {
        numLocalParameters = n;
    }

    public int getNumFiles() throws DtModelException
    {
        return numFiles;
    }

    public void setNumFiles(int n)
    {
        numFiles = n;
    }

    public int getNumInternalFiles() throws DtModelException
    {
        return numInternalFiles;
    }

    public void setNumInternalFiles(int n)
    {
        numInternalFiles = n;
    }

    public int getNumExternalFiles() throws DtModelException
    {
        return numExternalFiles;
    }

    public void setNumExternalFiles(int n)
    {
        numExternalFiles = n;
    }

    public String toString()
    {
        // The text leaves out the input, output, in-out and local parameter counts and the
        // internal and external file counts.
        return "ContentsSummary[components=" + numComponents + ", hidden=" + numHiddenComponents
            + ", parameters=" + numParameters + ", scalars=" + numScalarParameters + ", arrays=" + numArrayParameters
            + ", elements=" + numArrayElements + ", aggregates=" + numAggParameters + ", files=" + numFiles + "]";
    }
}
