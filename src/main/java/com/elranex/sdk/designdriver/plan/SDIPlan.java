package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowResults;

import java.util.Collection;

/**
 * Declares its own design-variable methods with the same signatures as OptimizationPlan. It
 * extends only DesignPlan, so an SDIPlan is not an OptimizationPlan.
 */
public interface SDIPlan extends DesignPlan {

    public static final String SDI = "SDI";

    /**
     * Same key text, "run mode", as SixSigmaPlan.OPTION_RUN_MODE.
     */
    public static final String OPTION_RUN_MODE = "run mode";
    public static final String OPTION_NUMBER_OF_SIMLUATIONS = "number of simulations";
    public static final String OPTION_NUMBER_OF_STEPS = "number of steps";
    /**
     * The value reads "number of simulations per steps". It differs from the constant's name and
     * must be matched exactly as written.
     */
    public static final String OPTION_NUMBER_OF_SAMPLES_PER_STEP
                                                    = "number of simulations per steps";
    public static final String OPTION_TERMINATION_THRESHOLD = "termination threshold";
    public static final String OPTION_RANDOM_SEED = "random seed";

    /**
     * Run-mode values. "analyze" equals SixSigmaPlan.ANALYZE_DESIGN, but the second choice here is
     * "improve" where SixSigmaPlan uses "optimize".
     */
    public static final String ANALYZE_DESIGN = "analyze";
    public static final String IMPROVE_DESIGN = "improve";

    /**
     * Property names for model objects.
     */
    public static final String SDI_STEP = "SDI Step #";
    /**
     * Same text as OptimizationPlan.ACTIVE_DESIGN_VARIABLES.
     */
    public static final String ACTIVE_DESIGN_VARIABLES = "Active Design Variables";

    /**
     * Returns all of the design variables in the plan.
     * @return Collection of design variables.
     */
    public Collection getDesignVariables();

    /**
     * Adds a new design variable to the plan.
     * @param name Design Variable name.
     */
    public DesignVariable addDesignVariable(String name) throws DesignDriverException;

    /**
     * Get a design variable for the given parameter name.
     * @param name The name of the design variable.
     */
    public DesignVariable getDesignVariable(String name) throws DesignDriverException;

    /**
     * Removes the design variable for the given name.
     * @param name The name of the variable.
     */
    public void removeDesignVariable(String name) throws DesignDriverException;

    /**
     * get the run mode
     */
    public String getRunMode() throws DesignDriverException;

    /**
     * get the number of samples
     */
    public int getNumberOfSamples() throws DesignDriverException;

    /**
     * get the number of SDI steps
     */
    public int getNumberOfSDISteps() throws DesignDriverException;

    /**
     * get the user-defined termination threshold used by SDI algorithms
     */
    public double getTerminationThreshold() throws DesignDriverException;

    /**
     * Write the output data of an iteration step.
     *
     * @param results contains the results returned by the execution of subflow
     *
     * @throws RtException
     */
    public void writeIterationData(SubflowResults results) throws RtException;

}
