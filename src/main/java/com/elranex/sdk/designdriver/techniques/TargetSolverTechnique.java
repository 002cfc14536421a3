package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;

import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

/**
 * Technique that runs a target solver. It supplies its own editor and executes its subflow against
 * a parent runtime environment.
 */
public interface TargetSolverTechnique extends DesignTechnique
{
    /**
     * Type name for types of design techniques that use Attributes, Options, and Design
     * Parameters.
     */
    public final static String TYPE_NAME         = "Target Solver Technique";

    /**
     * Default design driver technique plugin to use.
     */
    public final static String DEFAULT_TECHNIQUE_NAME            = "com.elranex.plugin.targetsolver.standardsolver.StandardTargetSolver";

	/**
	 * Gets the DtPlugin assigned to this technique's dtComponent.
	 */
	public DtPlugin getDtPlugin();

	/**
	 * Gets the target solver editor.
	 */
	public JComponent getEditor();

	/**
	 * Applies any changes made in the editor to the component.
	 */
	public void apply() throws SDKException;

    /**
     * Executes the assigned dt subflow for the plan.
     *
     * @param parentContext the parent runtime environment for the subflow.
     * @param constantMappings mappings of the subflow constants to the subflow.
	 *
     * @throws RtException thrown if the execution engine detects an error.
     */
    public void execute(RuntimeEnv parentContext,
						Context constantMappings) throws RtException;

	/**
     * Returns a hash map detailing the results for all plan parameters.  
     * 
     * @param	plan TargetSolverPlan
     */
    public HashMap getResultParameterHash(TargetSolverPlan plan) throws DesignDriverException;
    
	/**
	 * Returns a text summary of the solver results. It throws DesignDriverException when the plan
	 * data cannot be read.
	 */
	public String getSummary()
		throws DesignDriverException;

	/**
	 * Validates the target solver technique.
	 */
	public boolean validate(List vrc) throws SDKException;
}
