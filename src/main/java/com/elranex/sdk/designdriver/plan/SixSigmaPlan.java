package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.Collection;

public interface SixSigmaPlan extends DesignPlan {

    /**
     * Owner class passed to ResMgr.getMessage below. It must stay declared above those labels,
     * because Java rejects a static initializer that reads a field by simple name before that
     * field's declaration.
     */
    public static final Class INTERFACE_CLASS = SixSigmaPlan.class;

    /**
     * Analysis plan types.
     */
    public static final String ANALYSIS_PLAN_AGGREGATE = "AnalysisPlanAggregate";
    public static final String ANALYSIS_TECH_TYPE = "AnalysisTechType";

    /**
     * Display names of the three analysis types. ANALYSIS_TYPES below lists them.
     */
    public static final String RBD_ANALYSIS_TYPE = "Reliability Technique";
    public static final String MCS_ANALYSIS_TYPE = "Sampling Technique";
    public static final String DOE_ANALYSIS_TYPE = "DOE Technique";
    /**
     * Holds the three analysis-type names in RBD, MCS, DOE order. A new type needs both a constant
     * above and an entry here.
     */
    public static final String[] ANALYSIS_TYPES = {RBD_ANALYSIS_TYPE,
                                                          MCS_ANALYSIS_TYPE,
                                                          DOE_ANALYSIS_TYPE};

    /**
     * To store used results.
     */
    public static final String USED_RESULTS_TYPE = "SixSigmaUserResults";
    /**
     * These labels are resolved once, when the interface is initialized, and stay fixed
     * afterwards. They are display text; the plain constants around them are the keys.
     */
    public static final String SIGMA_LEVEL_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 4927, "Sigma Level");
    public static final String PROBABILITY_OF_SUCCESS_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 71032, "Probability of Success");
    public static final String PROBABILITY_OF_FAILURE_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 87839, "Probability of Failure");
    public static final String DEFECTS_PER_MILLION_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 85593, "Defects per Million");

    /**
     * Run mode option and its values.
     */
    public static final String OPTION_RUN_MODE = "run mode";
    /**
     * Values for OPTION_RUN_MODE. "analyze" is also SDIPlan.ANALYZE_DESIGN, while "optimize" has
     * no SDIPlan counterpart.
     */
    public static final String ANALYZE_DESIGN = "analyze";
    public static final String OPTIMIZE_DESIGN = "optimize";

    /**
     * Optimization plan type.
     */
    public static final String OPT_PLAN_AGGREGATE = "OptimizationPlanAggregate";

    /**
     * Sets the technique used for data collection (DOE, MCS, RBD).
     * @param techName Name of the technique used for sampling.
     * @throws DesignDriverException
     */
    public void setTechniqueType(String techName) throws DesignDriverException;

    /**
     * Returns the name of the technique used for sampling (DOE, MCS, RBD).
     */
    public String getTechniqueTypeLabel();

    /**
     * Returns all defined random variables.
     */
    public Collection getRandomVariables();

    /**
     * Creates a new random variable with the given name.
     * @param name Name of the new random variable.
     * @return The newly created RandomVariable.
     * @throws DesignDriverException
     */
    public RandomVariable addRandomVariable(String name) throws DesignDriverException;

    /**
     * Removes the given random variable.
     * @param name Name of the random variable to remove.
     * @throws DesignDriverException
     */
    public void removeRandomVariable(String name) throws DesignDriverException;

    /**
     * Returns the random variable with the given name.
     * @param name Name of the random variable.
     * @return The RandomVariable with the given name or null if there is none.
     */
    public RandomVariable getRandomVariable(String name);

    /**
     * Creates a new factor with the given name.
     * @param name Name of the new factor.
     * @return The newly created factor.
     * @throws DesignDriverException
     */
    public Factor addFactor(String name) throws DesignDriverException;

    /**
     * Returns the factor with the given name.
     * @param name Name of the factor.
     * @return The Factor with the given name or null if there is none.
     */
    public Factor getFactor(String name);

    /**
     * Removes the given factor.
     * @param name Name of the factor to remove.
     * @throws DesignDriverException
     */
    public void removeFactor(String name) throws DesignDriverException;

    /**
     * Returns all defined responses.
     */
    public Collection getResponses();

    /**
     * Returns the response with the given name.
     * @param name Name of the response.
     * @return The Response with the given name or null if there is none.
     */
    public Response getResponse(String name);

    /**
     * Creates a new response with the given name.
     * @param name Name of the new response.
     * @return The newly created response.
     * @throws DesignDriverException
     */
    public Response addResponse(String name) throws DesignDriverException;

    /**
     * Removes the given response.
     * @param name Name of the response to remove.
     * @throws DesignDriverException
     */
    public void removeResponse(String name) throws DesignDriverException;

    /**
     * Returns the used plan.
     */
    public DesignPlan getUsedPlan();

    /**
     * Sets the analysis plan.
     */
    public void setAnalysisPlan(DesignPlan plan) throws DesignDriverException;

    /**
     * Creates the used plan.
     */
    public DesignPlan createUsedPlan() throws DesignDriverException;

    /**
     * Returns the optimization plan.
     */
    public DesignPlan getOptPlan() throws DesignDriverException;

    /**
     * Sets the optimization plan.
     */
    public void setOptPlan(DesignPlan plan) throws DesignDriverException;

}
