/*
 * Immutable record of one variable mapping as seen from a local variable: the remote variable,
 * index paths on both sides, the data flow, a direction code and whether the mapping is implicit.
 * The index arrays are cloned when stored and again when returned, so neither the creator nor a
 * caller can change the stored indexes through an array it holds; null arrays stay null.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.MappingDescriptor;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Describes one mapping of a variable: the variable at the other end, the indexes on both ends,
 * the data flow and the direction. An implicit mapping comes from a flow between parent aggregates.
 */
public class MappingDescriptorImpl implements MappingDescriptor
{
    private final DtVariable remote;
    private final int[] remoteIndexes;
    private final int[] localIndexes;
    private final DtDataFlow flow;
    private final int direction;
    private final boolean implicit;

    public MappingDescriptorImpl(DtVariable remote, int[] remoteIndexes, int[] localIndexes, DtDataFlow flow,
        int direction, boolean implicit)
    {
        this.remote = remote;
        // Cloned on the way in; a null array means no indexes and is kept as null.
        this.remoteIndexes = remoteIndexes == null ? null : remoteIndexes.clone();
        this.localIndexes = localIndexes == null ? null : localIndexes.clone();
        this.flow = flow;
        this.direction = direction;
        this.implicit = implicit;
    }

    public boolean isImplicitMapping() throws DtModelException
    {
        return implicit;
    }

    public DtVariable getRemoteVariable() throws DtModelException
    {
        return remote;
    }

    public int[] getRemoteIndexes() throws DtModelException
    {
        // Each call returns a fresh copy, so changing the result has no effect on this descriptor.
        return remoteIndexes == null ? null : remoteIndexes.clone();
    }

    public int[] getLocalIndexes() throws DtModelException
    {
        return localIndexes == null ? null : localIndexes.clone();
    }

    public DtDataFlow getDataFlow() throws DtModelException
    {
        return flow;
    }

    public int getDirection() throws DtModelException
    {
        return direction;
    }
}
