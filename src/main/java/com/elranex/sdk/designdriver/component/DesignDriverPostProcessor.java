package com.elranex.sdk.designdriver.component;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.PostProcessor;

/**
 * Used to interact with the post processors of design drivers.
 */
public interface DesignDriverPostProcessor extends PostProcessor {
	/** Set the iterator plan. */
	public void initialize(DesignPlan plan) throws DesignDriverException;

	/** Hand the results to the post processor. */
	public void setResultSet(FiperResultSet fiperResults) throws DesignDriverException;

	/** Whether there is data to process. */
	public boolean hasData();

	/** Run the post processor. */
	public void execute() throws DesignDriverException;

	/** Create the plan. */
	public DesignPlan createPlan(DtComponent dm) throws DesignDriverException;

}
