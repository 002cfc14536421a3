/*
 * Extends the component handler contract so a handler can be given a design plan.
 */
package com.elranex.sdk.designdriver.component;

import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;

public interface DesignDriverHandler extends ComponentHandler {
	
	/**
	 * Implementations signal a plan they cannot accept by throwing DesignDriverException.
	 */
	public void setPlan(DesignPlan plan) throws DesignDriverException;

}
