package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.ExplorationPlan;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.VariableCollection;

import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

/**
 * Design technique that carries out an exploration plan.
 */
public interface ExplorationStrategy extends DesignTechnique
{
    /**
     * Type label for this kind of technique. As with the other technique interfaces, the string
     * must match exactly wherever the type is looked up.
     */
    public final static String TYPE_NAME = "Exploration Strategy";

	/**
	 * Gets the DtPlugin assigned to this strategy's dtComponent.
	 */
	public DtPlugin getDtPlugin();

	/**
	 * Gets the strategy editor.
	 */
	public JComponent getEditor(ExplorationPlan plan)
		throws DesignDriverException;

	/**
	 * Applies any changes made in the editor to the dtComponent.
	 */
	public void storeChanges() throws SDKException;

	/**
	 * Executes the exploration plan.
	 * @param context the runtime environment used to execute the subflow.
	 * @throws RtException thrown if the execution engine detects an error.
	 */
	public void execute(RuntimeEnv context) throws RtException;

    /**
     * Executes the assigned dt subflow for the strategy.
     *
	 * @param plan the exploration plan to execute.
     * @param parentContext the parent runtime environment for the subflow.
     * @param constants the constants passed to the subflow.
     * @return the subflow results.
     * @throws RtException thrown if the execution engine detects an error.
     */
    public SubflowResults executeSubflow(ExplorationPlan plan, RuntimeEnv parentContext, VariableCollection constants) throws RtException;

	/**
     * Returns a hash map detailing the results for all plan parameters.  
     * 
     * @param	plan	ExplorationPlan
     */
    public HashMap getResultParameterHash(ExplorationPlan plan) throws DesignDriverException;
    
	/**
	 * Returns a text summary of the strategy. It may throw DesignDriverException when the plan
	 * data it reads is invalid.
	 */
	public String getSummary()
		throws DesignDriverException;

	/**
	 * Validates the exploration strategy.
	 * @param	result	a list to which validation items should be added.
	 * @param	dtComp the component being validated
	 * @throws DesignDriverException
	 */
	public boolean validate(List result, DtComponent dtComp)
		throws DesignDriverException;

	/**
	 * Refreshes the strategy based on model changes.
	 */
	public boolean modelChanged(DtModelEvent evt)
		throws DesignDriverException;

}
