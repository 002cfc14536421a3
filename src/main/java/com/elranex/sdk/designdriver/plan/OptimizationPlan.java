package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.techniques.OptimizationTechnique;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.runtime.RtException;

import java.io.File;
import java.util.Collection;

/**
 * An interface for standard PIDO optimization plans.
 */
public interface OptimizationPlan extends DesignPlan {

    /**
     * Class literal for this interface, held as a constant so callers can pass the interface type
     * without writing OptimizationPlan.class.
     */
    public static final Class CLASS = OptimizationPlan.class;

    /**
     * PARALLEL_EXE and ReliabilityPlan.OPTION_RUN_PARALLEL are equal strings, both "parallel".
     * RERUN_OPTIMUM, RESTORE_BEST_DESIGN and AUTO_SCALE hold readable phrases, not upper-case
     * names.
     */
    public static final String PARALLEL_EXE = "parallel";
    public static final String RERUN_OPTIMUM = "Re-execute optimum point";
    public static final String RESTORE_BEST_DESIGN = "Restore best design";
	public static final String AUTO_SCALE = "Use automatic scaling";
    /**
     * This key's text is the constant's own name. All TERMINATE_BY_* keys follow that rule except
     * TERMINATE_BY_CLOCK_TIME.
     */
    public static final String TERMINATE_BY_FEASIBILITY = "TERMINATE_BY_FEASIBILITY";
    /**
     * Choices that follow TERMINATE_BY_FEASIBILITY. NOT_USED is -1, outside the 0 and 1 of the two
     * real choices, so it never equals either of them.
     */
    public static final int NOT_USED = -1;
    public static final int TERMINATE_WHEN_FEASIBLE = 0;
    public static final int TERMINATE_WHEN_INFEASIBLE = 1;
    public static final String TERMINATE_BY_RUNS = "TERMINATE_BY_RUNS";
    public static final String TERMINATE_BY_ELAPSED_TIME = "TERMINATE_BY_ELAPSED_TIME";
    /**
     * Unit codes are 0 for seconds, 1 for minutes and 2 for hours. An elapsed limit of 90 with
     * code 1 reads as 90 minutes, and with code 2 as 90 hours.
     */
    public static final String ELAPSED_TIME_UNITS = "ELAPSED_TIME_UNITS";
    public static final int ELAPSED_TIME_SECONDS = 0;
    public static final int ELAPSED_TIME_MINUTES = 1;
    public static final int ELAPSED_TIME_HOURS = 2;
    /**
     * The text here is "TERMINATE_BY_THE_CLOCK_TIME", not the constant's name. The name's own text
     * is held by TERMINATE_BY_CLOCK_TIME_OLD. The two constants are different strings, so a test
     * against one does not match the other.
     */
    public static final String TERMINATE_BY_CLOCK_TIME = "TERMINATE_BY_THE_CLOCK_TIME";
    public static final String TERMINATE_BY_CLOCK_TIME_OLD = "TERMINATE_BY_CLOCK_TIME";
    public static final String TERMINATE_BY_PARAMETERS = "TERMINATE_BY_PARAMETERS";
    /**
     * Keys grouped under TERMINATE_BY_PARAMETERS. Each value is the constant's own name.
     */
    public static final String PARAM_TERMINATION_CONSECUTIVE_RUNS = "PARAM_TERMINATION_CONSECUTIVE_RUNS";
    public static final String PARAM_TERMINATION_SKIP_RUNS = "PARAM_TERMINATION_SKIP_RUNS";
    public static final String PARAM_TERMINATION_ALL = "PARAM_TERMINATION_ALL";
    /**
     * These two are strings, unlike the int TERMINATE_WHEN_FEASIBLE and TERMINATE_WHEN_INFEASIBLE
     * above, so values from the two groups cannot be compared with each other.
     */
    public static final String TERMINATE_WHEN_BELOW = "TERMINATE_WHEN_BELOW";
    public static final String TERMINATE_WHEN_ABOVE = "TERMINATE_WHEN_ABOVE";

    // Recorded Variables
    public static final String RELATIVE_CONSTRAINT_TOLERANCE = "RELATIVE_CONSTRAINT_TOLERANCE";

    /**
     * Property names for model objects.
     */
    public static final String DESIGN_VARIABLE = "Design Variable";
    /**
     * CONSTRAINT holds "Output Constraint", matching the OutputConstraint type that addConstraint
     * returns, not the bare word in the constant's name.
     */
    public static final String OBJECTIVE = "Objective";
    public static final String CONSTRAINT = "Output Constraint";
    public static final String OBJ_FUNCTION = "Objective Function";

    /**
     * Lists of active design variables, contraints, and objectives
     */
    public static final String ACTIVE_DESIGN_VARIABLES = "Active Design Variables";
    /**
     * ACTIVE_DESIGN_VARIABLES above has the same text as SDIPlan.ACTIVE_DESIGN_VARIABLES. The list
     * names are plural, while the single-object names OBJECTIVE and CONSTRAINT are singular.
     */
    public static final String ACTIVE_CONSTRAINTS = "Active Constraints";
    public static final String ACTIVE_OBJECTIVES = "Active Objectives";

    /**
     * Preferences
     */
    public static final String DEFAULT_TECHNIQUE_PREF = "Default Technique";
    /**
     * The preference key "Automatic Scaling" differs from the AUTO_SCALE option text "Use
     * automatic scaling". The two are separate strings and cannot stand in for each other.
     */
    public static final String AUTOMATIC_SCALING_PREF = "Automatic Scaling";

    /**
     * Returns the default optimization technique
     * @return The default technique.
     */
    public String getDefaultTechniqueName();

    /**
     * Returns optimization technique for the plan.
     * @return The OptimizationTechnique.
     */
    public OptimizationTechnique getOptTechnique();

    /**
     * Returns all of the design variables in the plan.
     * @return Collection of design variables.
     */
    public Collection getDesignVariables();

    /**
     * Returns all of the objectives in the plan.
     * @return Collection of objectives.
     */
    public Collection getObjectives();

    /**
     * Returns all of the constraints in the plan.
     * @return Collection of constraints.
     */
    public Collection getConstraints();

    /**
     * Adds a new design variable to the plan.
     * @param name Design Variable name.
     */
    public DesignVariable addDesignVariable(String name) throws DesignDriverException;
    /**
     * Adds a new objective variable to the plan.
     * @param name Objective's name.
     * @param function Value to minimize.
     */
    public Objective addObjective(String name, String function) throws DesignDriverException;
    /**
     * Adds a new design constraint to the plan.
     * @param name Constraint name.
     * @param function Constraint value.
     * @param bound Upper/lower limit.
     */
    public OutputConstraint addConstraint(String name, String function, double bound) throws DesignDriverException;

    /**
     * Get a design variable for the given parameter name.
     * @param name The name of the design variable.
     */
    public DesignVariable getDesignVariable(String name) throws DesignDriverException;
    /**
     * Get an objective for the given parameter name.
     * @param name The name of the objective.
     */
    public Objective getObjective(String name) throws DesignDriverException;
    /**
     * Get an constraint for the given parameter name.
     * @param name The name of the constraint.
     */
    public OutputConstraint getConstraint(String name) throws DesignDriverException;

    /**
     * Removes the design variable for the given name.
     * @param name The name of the variable.
     */
    public void removeDesignVariable(String name) throws DesignDriverException;

    /**
     * Removes the objective for the given name.
     * @param name The name of the objective.
     */
    public void removeObjective(String name) throws DesignDriverException;

    /**
     * Removes the constraint for the given name.
     * @param name The name of the constraint.
     */
    public void removeConstraint(String name) throws DesignDriverException;

    /**
     * Get a set of values for the given parameters.
     * @param parameters Parameters for which values will be returned.
     * @return The values of the parameters.
     */
    public double[] getParameterValues(DesignParameter[] parameters) throws DesignDriverException;

    /**
     * Get a set of values for the given parameters.
     * @param parameters Parameters for which values will be returned.
     * @return The values of the parameters.
     */
    public Object[] getParameterValuesAsObjectArray(DesignParameter[] parameters) throws DesignDriverException;


    /**
     * Get a set of value types for the given parameters.
     * @param parameters Parameters for which values will be returned.
     * @return The value types of the parameters.
     */
    public String[] getParameterTypes(DesignParameter[] parameters) throws DesignDriverException;

    /**
     * Gets the local design directory associated with this design plan.
     * @return Local optimization directory.
     */
    public File getLocalDir() throws RtException;

    /**
     * Get AssocList of termination bounds indexed by design parameter name
     * @return The termination bounds.
     */
    public AssocList getTerminationBoundsList() throws DesignDriverException;
    /**
     * Set AssocList of termination bounds should be indexed by dv, objective or constraint names
     *
     * @param termBounds The termination bounds.
     */
    public void setTerminationBoundsList(AssocList termBounds) throws DesignDriverException;
}
