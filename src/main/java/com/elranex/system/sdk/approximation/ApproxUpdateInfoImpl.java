package com.elranex.system.sdk.approximation;

import com.elranex.sdk.approximation.ApproxUpdateInfo;
import com.elranex.sdk.vars.VariableCollection;

import java.io.Serializable;

/**
 * The data of an approximation that was initialized or updated by a run: the IDs of the
 * approximation and of its component, and the technique plug-in's properties after the run.
 * {@link com.elranex.sdk.model.DtUtils#updateApproximation} puts the properties back into the
 * model.
 */
public class ApproxUpdateInfoImpl implements ApproxUpdateInfo, Serializable
{
    private static final transient Class CLASS = ApproxUpdateInfoImpl.class;

    static final long serialVersionUID = 1L;

    private final String componentId;

    private final String approxId;

    private final VariableCollection approxData;

    /**
     * @param componentId the ID of the component holding the approximation
     * @param approxId the ID of the approximation
     * @param approxData the technique plug-in's properties (runtime variables)
     */
    public ApproxUpdateInfoImpl(String componentId, String approxId, VariableCollection approxData)
    {
        this.componentId = componentId;
        this.approxId = approxId;
        this.approxData = approxData;
    }

    public String getComponentId()
    {
        return componentId;
    }

    public String getApproxId()
    {
        return approxId;
    }

    public VariableCollection getApproxData()
    {
        return approxData;
    }
}
