/*
 * Extends VariableReference with the checks a data flow needs to decide which array elements one
 * end of the flow covers. The inherited indexes array holds one entry per dimension. A -1 entry
 * covers the whole dimension, and a null array covers the whole variable. isMappedAtIndex matches
 * a queried index against that mapping, and isFullyMapped asks whether every dimension is covered.
 * isSame compares two ends by variable identity and by index contents.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.Arrays;

/**
 * One end of a data flow: a variable and, for arrays, the indexes mapped (-1 stands for a whole
 * dimension; no indexes for the whole variable).
 */
public class DataFlowVariableReferenceImpl extends VariableReference implements DataFlowVariableReference
{
    static final long serialVersionUID = 1L;

    public DataFlowVariableReferenceImpl(DtVariable var, int[] indexes)
    {
        super(var, indexes);
    }

    /**
     * Returns the variable at this end of the flow.
     */
    public DtVariable getDtVariable()
    {
        return (DtVariable) getVariable();
    }

    public int[] getIndexes()
    {
        return super.getIndexes();
    }

    public String getIndexesAsString()
    {
        // No indexes gives an empty string rather than null.
        return indexes == null ? "" : VariableUtil.indexesToString(indexes);
    }

    public boolean isMappedAtIndex(int[] index) throws DtModelException
    {
        // A null on either side counts as a match.
        if (indexes == null || index == null)
            return true;
        for (int i = 0; i < indexes.length; i++)
        {
            // A -1 in the mapping matches any index. A query shorter than the mapping matches once
            // it runs out. A -1 in the query matches any mapped index. Example: mapping [2, -1]
            // matches [2, 5] and [2]. Against [3, 5] it returns false at the first dimension.
            if (indexes[i] == -1)
                continue;
            if (i >= index.length)
                return true;
            if (index[i] != -1 && index[i] != indexes[i])
                return false;
        }
        return true;
    }

    public boolean isFullyMapped() throws DtModelException
    {
        if (indexes == null)
            return true;
        // Fully mapped means every entry is -1. An empty array also counts.
        for (int i : indexes)
        {
            if (i != -1)
                return false;
        }
        return true;
    }

    public boolean isSame(DataFlowVariableReference obj) throws DtModelException
    {
        if (!(obj instanceof DataFlowVariableReferenceImpl))
            return false;
        DataFlowVariableReferenceImpl other = (DataFlowVariableReferenceImpl) obj;
        // The variables must be the same object. Arrays.equals treats two null index arrays as
        // equal.
        return other.getVariable() == getVariable() && Arrays.equals(indexes, other.getIndexes());
    }
}
