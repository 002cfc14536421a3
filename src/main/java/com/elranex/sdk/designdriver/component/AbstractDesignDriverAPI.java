package com.elranex.sdk.designdriver.component;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.DefaultComponentAPI;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;

/**
 * Component API for design drivers: on either kind of initialize it holds a plan from
 * createPlan(), restored from the component or the runtime environment, and apply() writes it
 * back.
 */
public abstract class AbstractDesignDriverAPI extends DefaultComponentAPI {
	
	/** Design plan. */
	protected DesignPlan plan = null;

	/** Class constant for debugging. */
	private static final transient Class CLASS = AbstractDesignDriverAPI.class;
	
	/**
	 * Create a design plan.
	 * 
	 * @return Plan
	 * @throws DesignDriverException
	 *             If error occurs
	 */
	protected abstract DesignPlan createPlan() throws DesignDriverException;
	
	protected String getDriverType() {
		return ResMgr.getMessage(CLASS, 59858, "Design Driver");
	}

	/**
	 * Initialize API with data model component.
	 * 
	 * @param component
	 *            Component
	 * @throws SDKException
	 *             If error occurs
	 */
	public void initialize(DtComponent component) throws SDKException {
		// super.initialize runs first so the inherited component field is set before storePlan
		// relies on it.
		super.initialize(component);
		try {
			// Any failure from createPlan or restore, runtime ones included, is rethrown as one
			// SDKException naming the driver type.
			plan = createPlan();
			plan.restore(component);
		} catch (Exception e) {
                    throw new SDKException(e, new IString(CLASS, 38368, "Error initializing {0} API",getDriverType()));
		}

	}

	/**
	 * Initialize API with runtime environment.
	 * 
	 * @param rt
	 *            Runtime environment
	 * @throws SDKException
	 *             If error occurs
	 */
	public void initialize(RuntimeEnv rt) throws SDKException {
		super.initialize(rt);
		try {
			BlackBoard bb = rt.getBlackBoard();
                        // A plan already on the blackboard under "plan" is used as returned and is
                        // not restored from rt again.
                        if(bb.hasEntry("plan")) {
				plan = (DesignPlan)bb.getEntry("plan");
			} else {
				plan = createPlan();
				plan.restore(rt);
			}
		} catch (Exception e) {
			throw new SDKException(e, new IString(CLASS, 38368, "Error initializing {0} API",getDriverType()));
		}
	}

	/**
	 * Applies the changes and stores the plan in the data model.
	 * 
	 * @throws SDKException
	 *             If error occurs
	 */
	public void apply() throws SDKException {
		try {
			// The base apply runs before the plan is stored; a failure in either surfaces as the
			// same "Error updating the model" exception.
			super.apply();
                        storePlan();
		} catch (Exception e) {
                    throw new SDKException(e,new IString(CLASS,76008,"Error updating the model using the {0} API",getDriverType()));
		}
	}

	/**
	 * Writes to the data-model component when one was set, else to the runtime environment.
	 * Requires a non-null plan, which only a successful initialize provides.
	 */
	protected void storePlan() throws SDKException {
		if (component != null) {
			plan.store(component);
		} else try {
                    plan.store(runEnv);
		} catch (RtException e) {
			throw new SDKException(e,new IString(CLASS,12479,"Failed to store plan"));
		}
	}

	/**
	 * Null until one of the initialize methods has succeeded.
	 */
	public DesignPlan getPlan() {
		return plan;
	}
}
