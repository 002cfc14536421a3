package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.validation.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OptimizationTechnique interface is the interface that must be implemented by plugins
 * developed for use with design drivers that perform optimization. It defines methods
 * that must be implemented to perform the optimization.
 * <br><br>
 * The optimization technique interface extends the DesignTechnique interface.
 *
 * @see ReliabilityTechnique
 * @see SamplingTechnique
 */
public interface OptimizationTechnique extends DesignTechnique
{
    /**
     * Type name for types of design techniques that use Attributes, Options, and Design
     * Parameters.
     */
    public final static String TYPE_NAME                    = "Optimization Technique";

    /**
     * Default plugin for design driver technique.
     */
    public final static String DEFAULT_TECHNIQUE_NAME       = "com.elranex.plugin.optimization.Nlpql";

    /**
     * Key for the maximum number of failed runs.
     */
    public final static String MAX_FAILED_RUNS = "Max Failed Runs";

    /**
     * Prepares the optimization plan for execution.
     *
     * @param plan the optimization plan to prepare.
     * @return the resulting design parameters created during the preExecute.
     * @throws DesignDriverException when there is a problem accessing design driver attributes.
     * @throws RtException when there is a problem accessing exploration parameters.
     */
    public DesignParameter[] preExecute(OptimizationPlan plan) throws DesignDriverException, RtException;

    /**
     * Executes the optimization. The execute method is invoked after preExecute has
     * completed.
     *
     * @param plan the optimization plan containing the technique and attribute data.
     *
     * @throws DesignDriverException when there is a problem accessing design driver attributes.
     * @throws RtException when there is a problem accessing exploration parameters.
     */
    public void execute(OptimizationPlan plan) throws DesignDriverException, RtException;

    /**
     * The postExecute method is invoked after the plan has completed its primary task of
     * executing the technique subflow.
     *
     * @param plan the optimization plan whose postExecute is invoked.
     * @throws DesignDriverException when there is a problem accessing design driver attributes.
     * @throws RtException when there is a problem accessing exploration parameters.
     */
    public void postExecute(OptimizationPlan plan) throws DesignDriverException, RtException;

    /**
     * Gets the design variable attributes for the plugin.
     *
     * @return the list of design variable attributes.
     */
    public ArrayList getDesignVariableAttributes(OptimizationPlan plan);

	/**
     * Returns the plugin-specific design variable attribute for the named attribute.
     */
    public Attribute getDesignVariableAttribute(String name);

    /**
     * Returns the default design variable attributes of this plugin.
     *
     * @return the ArrayList of attribute lists.
     */
    public ArrayList getDefaultDesignVariableAttributes();

    /**
     * Gets the constraint attributes for the plugin.
     *
     * @return the list of constraint attributes.
     */
    public ArrayList getConstraintAttributes(OptimizationPlan plan);

    /**
     * Gets the plugin specific constraint attribute for the specified attribute name.
     * This does not provide access to a non-plugin attribute.
     *
     * @param  name  name of the constraint attribute.
     *
     * @return an attribute whose name matches the name argument.
     */
    public Attribute getConstraintAttribute(String name);

    /**
     * Returns the default constraint attributes of this plugin.
     *
     * @return the ArrayList of attribute lists.
     */
    public ArrayList getDefaultConstraintAttributes();

    /**
     * Gets the objective attributes for the plugin.
     *
     * @return the list of objective attributes.
     */
    public ArrayList getObjectiveAttributes(OptimizationPlan plan);

    /**
     * Retrieves the objective function attribute for the specified name.
     * This does not provide access to a non-plugin attribute.
     */
    public Attribute getObjectiveAttribute(String name);

    /**
     * Returns the default objective attributes of this plugin.
     *
     * @return  the ArrayList of attribute lists.
     */
    public ArrayList getDefaultObjectiveAttributes();

    /**
     * Returns true if this optimization plugin executes in parallel mode.
     */
    public boolean executesInParallel();

    /**
     * Gets the name of the technique's log file.
     */
    public String getTechniqueLogFileName();

    /**
     * Validates an attribute for a design variable parameter.
     *
     * @param param the design variable parameter to evaluate.
     * @param name the name of the attribute to validate.
     * @param valueStr the value string to validate.
     *
     * @return the validation result.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public ValidationResult validateDesignVariableAttribute(DesignVariable param,
															String name, String valueStr)
		throws DesignParameterException;

    /**
     * Validates an attribute for a constraint parameter.
     *
     * @param param the constraint parameter to evaluate.
     * @param name the name of the attribute to validate.
     * @param valueStr the value string to validate.
     *
     * @return the validation result.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public ValidationResult validateConstraintAttribute(OutputConstraint param,
														String name, String valueStr)
		throws DesignParameterException;

    /**
     * Validates an attribute for an objective parameter.
     *
     * @param param the objective parameter to evaluate.
     * @param name the name of the attribute to validate.
     * @param valueStr the value string to validate.
     *
     * @return the validation result.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public ValidationResult validateObjectiveAttribute(Objective param,
													   String name, String valueStr)
		throws DesignParameterException;

    /**
     * Returns the position of the value column.
     */
    public int getValueColumnPosition();

    /**
     * Determines whether a design variable attribute is required to be specified
     * by the user.
     *
     * @param key the name of the attribute to evaluate.
     *
     * @return true if the attribute must be specified.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public boolean isRequiredDesignVariableAttribute(String key)
		throws DesignParameterException;

    /**
     * Determines whether a constraint attribute is required to be specified
     * by the user.
     *
     * @param key the name of the attribute to evaluate.
     *
     * @return true if the attribute must be specified.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public boolean isRequiredConstraintAttribute(String key)
		throws DesignParameterException;

    /**
     * Determines whether an objective attribute is required to be specified
     * by the user.
     *
     * @param key the name of the attribute to evaluate.
     *
     * @return true if the attribute must be specified.
     * @throws DesignParameterException if there is a problem accessing the parameters.
     */
    public boolean isRequiredObjectiveAttribute(String key)
		throws DesignParameterException;

    /**
     * Convenient method for returning a summary of the optimization plugin.
     *
     * @return the optimization summary.
     * @throws DesignDriverException if there is an invalid design driver attribute.
     */
    public String getSummary() throws DesignDriverException;

    /**
     * Returns a hash map detailing the results for all technique parameters.
     *
     * @param  plan OptimizationPlan
     *
     * @exception DesignDriverException when there is a problem accessing design driver attributes.
     */
    public HashMap getResultParameterHash(OptimizationPlan plan) throws DesignDriverException;

    /**
     * Validates the optimization setup using the optimization plan and component.
     * Validation messages are added to the given list.
     *
     * @param vrc the list to be populated with the resulting validation messages.
     * @param plan the optimization plan to be validated.
     * @param component the component associated with the optimization plan.
     *
     * @throws DesignDriverException when there is a problem accessing the optimization plan.
     */
    public boolean validateSetup(List vrc, OptimizationPlan plan, DtComponent component)
		throws DesignDriverException;

    /**
     * Key for penalty base.
     */
	public final static String PENALTY_BASE                 = "Penalty Base";

    /**
     * Key for penalty multiplier.
     */
	public final static String PENALTY_MULTIPLIER           = "Penalty Multiplier";

    /**
     * Key for penalty exponent.
     */
	public final static String PENALTY_EXPONENT             = "Penalty Exponent";
    
    /**
     * Key for run number used in various pieces of the optimization technique.
     */
	public final static String RUN_NUMBER                 = "Run #";

	/**
	 * Key for failed run objective function penalty value. This is used in cases
	 * where the objective function fails. 
	 */
	public final static String FAILED_RUN_PENALTY         = "Failed Run Penalty Value";

	/**
	 * Key for failed run objective function value. This is used in cases
	 * where the objective function fails. 
	 */
	public final static String FAILED_RUN_OBJECTIVE         = "Failed Run Objective Value";

	/**
	 * Key for the optimal design.
	 */
	public final static String OPTIMAL_DESIGN         = "Optimal Design";

	/**
	 * Key for the objective function.
	 */
	public final static String OBJ_FUNCTION         = "Objective Function";
	
    
    /**
     * Result key for the constraint values at the optimum. The text, including capitalisation and
     * spacing, must match wherever the result is looked up.
     */
    public final static String CONSTR_VALUES        = "Constraint Values at Optimum";
	
    /**
     * Key under which the technique log is stored or retrieved. It is distinct from the log file
     * name returned by getTechniqueLogFileName().
     */
    public final static String TECHNIQUE_LOG        = "Technique Log";
	
    /**
     * Option key for whether the technique log is saved. The text must match the option name
     * exactly.
     */
    public final static String SAVE_TECHNIQUE_LOG        = "Save Technique Log";
    
}
