/*
 * Mutable holder for model-loading options: whether graph templates are restored (true by
 * default), a job ID and the job's view data. The setters and getters store and return fields
 * without validation.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.ModelLoadOptions;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.JobViewData;

/**
 * Options for loading a model: whether graph templates (visuals) are restored, and the job whose
 * view data goes with the model.
 */
public class ModelLoadOptionsImpl implements ModelLoadOptions
{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to true, so ModelReader restores visuals unless a caller turns this off.
     */
    private boolean includeGraphTemplates = true;
    private String jobId;
    private JobViewData jobViewData;

    public ModelLoadOptionsImpl()
    {
    }

    public void setIncludeGraphTemplates(boolean includeGraphTemplate) throws DtModelException
    {
        this.includeGraphTemplates = includeGraphTemplate;
    }

    public boolean isIncludeGraphTemplates() throws DtModelException
    {
        return includeGraphTemplates;
    }

    public void setJobId(String jobId) throws DtModelException
    {
        this.jobId = jobId;
    }

    public String getJobId() throws DtModelException
    {
        return jobId;
    }

    public JobViewData getJobViewData() throws DtModelException
    {
        return jobViewData;
    }

    public void setJobViewData(JobViewData jobViewData) throws DtModelException
    {
        this.jobViewData = jobViewData;
    }
}
