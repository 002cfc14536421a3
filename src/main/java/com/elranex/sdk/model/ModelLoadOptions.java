package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.JobViewData;

import java.io.Serializable;

/**
 * Specifies options for loading a model. Provides flexibility to interpret
 * the Visual data for a model. The Visual data can either be interpreted
 * as if it is for "approximation selection" or for "component view".
 */
public interface ModelLoadOptions extends Serializable {

	/**
	 * Specify whether to interpret the Visual Data as trivial_graph template
	 * from the component preferences.
	 * @param includeGraphTemplate if true, any views within the model will be interpreted as if
	 * the trivial_graph template from the component preferences has been applied.
	 * @throws DtModelException if the option cannot be set
	 */
	public void setIncludeGraphTemplates( boolean includeGraphTemplate ) throws DtModelException;
	
	/**
	 *  Whether to interpret the view data (if any) as trivial_graph template
	 *  associated with the component preferences of an installed product.
	 *  @return true if graph templates are included
	 *  @throws DtModelException if the option cannot be read
	 */
	public boolean isIncludeGraphTemplates() throws DtModelException;
	
	/**
	 *  Specifies the job id in order to interpret the JobViewData. 
	 *  @param jobId the job id
	 */
	public void setJobId( String jobId ) throws DtModelException;
	
	/**
	 * Get the jobId associated with this options object.
	 * @return job id if any
	 */
	public String getJobId() throws DtModelException;
	
	/**
	 * Get JobViewData for the model.
	 * @return JobViewData if any
	 */
	public JobViewData getJobViewData() throws DtModelException;
	
	/**
	 * Specify JobViewData for the model.
	 */
	public void setJobViewData( JobViewData jobViewData ) throws DtModelException;
	
}
