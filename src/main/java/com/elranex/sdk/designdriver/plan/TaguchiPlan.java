package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.parameters.TaguchiResponse;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;

import java.util.Collection;
import java.util.HashMap;

/**
 * An interface for standard PIDO Taguchi plans.
 */
public interface TaguchiPlan extends DesignPlan {

    /**
     * Owner class for ResMgr.getMessage below. It must stay above all label fields, because Java
     * rejects reading a static field by simple name before its declaration.
     */
    public static final Class INTERFACE_CLASS = TaguchiPlan.class;

    /**
     * Recorded variable names
     */
    public static final String CONTROL = "control";
    /**
     * Each factor kind has three forms: a lower-case key such as "control", a readable name such
     * as "Control Factor", and a label. Only the label comes from ResMgr, so it may differ from
     * the other two and cannot serve as a key.
     */
    public static final String CONTROL_FACTOR = "Control Factor";
    /**
     * Labels are fetched once at interface initialization and do not follow later resource
     * changes.
     */
    public static final String CONTROL_LAB = ResMgr.getMessage(INTERFACE_CLASS, 58344, "Control");
    public static final String CONTROL_FACTORS_LAB = ResMgr.getMessage(INTERFACE_CLASS, 80467, "Control Factors");
    public static final String NOISE = "noise";
    public static final String NOISE_FACTOR = "Noise Factor";
    public static final String NOISE_LAB = ResMgr.getMessage(INTERFACE_CLASS, 51124, "Noise");
    public static final String NOISE_FACTORS_LAB = ResMgr.getMessage(INTERFACE_CLASS, 26931, "Noise Factors");
    public static final String SIGNAL = "signal";
    public static final String SIGNAL_FACTOR = "Signal Factor";
    public static final String SIGNAL_LAB = ResMgr.getMessage(INTERFACE_CLASS, 40441, "Signal");
    /**
     * Singular, like SIGNAL_FACTOR and ACTIVE_SIGNAL_FACTOR, where the control and noise labels
     * are plural.
     */
    public static final String SIGNAL_FACTOR_LAB = ResMgr.getMessage(INTERFACE_CLASS, 56699, "Signal Factor");

    /**
     * Taguchi plan options.
     */
    public static final String OPTION_SYSTEM_TYPE = "system type";
    /**
     * Values for OPTION_SYSTEM_TYPE. "Dynamic-Canonical" begins with "Dynamic", so a prefix test
     * cannot tell the two dynamic types apart; compare whole strings.
     */
    public static final String OPTION_SYSTEM_TYPE_DYNAMIC = "Dynamic";
    public static final String OPTION_SYSTEM_TYPE_DYNAMIC_CANONICAL = "Dynamic-Canonical";
    public static final String OPTION_SYSTEM_TYPE_STATIC = "Static";

    /**
     * One confirmation option for each used-results quantity, from the SN ratio through Beta 3.
     * The bare BETA key has no confirmation option.
     */
    public static final String OPTION_CONFIRM_SNRATIO = "confirm s/n ratio";
    public static final String OPTION_CONFIRM_SENSITIVITY = "confirm sensitivify";
    public static final String OPTION_CONFIRM_MEAN = "confirm mean";
    public static final String OPTION_CONFIRM_VARIANCE = "confirm variance";
    public static final String OPTION_CONFIRM_LOSS = "confirm loss";
    public static final String OPTION_CONFIRM_BETA1 = "confirm beta 1";
    public static final String OPTION_CONFIRM_BETA2 = "confirm beta 2";
    public static final String OPTION_CONFIRM_BETA3 = "confirm beta 3";

    /**
     * Option key followed by its two value strings, the matrix approach and the three-condition
     * approach.
     */
    public static final String OPTION_CANONICAL_NOISE_APPROACH = "canonical noise approach";
    public static final String OPTION_CANONICAL_NOISE_APPROACH_MATRIX = "canonical noise matrix";
    public static final String OPTION_CANONICAL_NOISE_APPROACH_3CONDITION = "canonical noise 3 condition";

    /**
     * Option key followed by its two value strings, the generic version and the Taguchi version.
     */
    public static final String OPTION_CANONICAL_SN_APPROACH = "canonical SN approach";
    public static final String OPTION_CANONICAL_SN_APPROACH_GENERIC = "canonical SN - generic version";
    public static final String OPTION_CANONICAL_SN_APPROACH_TAGUCHI = "canonical SN - taguchi version";

    public static final String OPTION_RUN_BASELINE = "run baseline";

    /**
     * Active lists
     */
    public static final String ACTIVE_CONTROL_FACTORS = "Active Control Factors";
    public static final String ACTIVE_NOISE_FACTORS = "Active Noise Factors";
    /**
     * Singular, like SIGNAL_FACTOR, while the control and noise lists are plural.
     */
    public static final String ACTIVE_SIGNAL_FACTOR = "Active Signal Factor";
    /**
     * Same text as ReliabilityPlan.ACTIVE_RESPONSES.
     */
    public static final String ACTIVE_RESPONSES = "Active Responses";

    /**
     * Technique types
     */
    public static final String CONTROL_DOE_PLAN_AGGREGATE = "ControlDOEPlanAggregate";
    /**
     * One aggregate name per factor kind. Only control and noise also get a DOE technique name
     * below.
     */
    public static final String NOISE_DOE_PLAN_AGGREGATE = "NoiseDOEPlanAggregate";
    public static final String SIGNAL_DOE_PLAN_AGGREGATE = "SignalDOEPlanAggregate";

    public static final String CONTROL_DOE_TECHNIQUE = "Control DOE Technique";
    public static final String NOISE_DOE_TECHNIQUE = "Noise DOE Technique";

    /**
     * Used results keys.
     */
    public static final String EXECUTE_CONFIRMATION = "Execute Confirmation Run";
    /**
     * Keys for used results. They differ from the *_LAB headers below in places: SN_RATIO is "SN
     * Ratio" while SN_RATIO_LAB defaults to "S/N Ratio". Because the headers come from ResMgr, a
     * header cannot stand in for a key.
     */
    public static final String SN_RATIO = "SN Ratio";
    public static final String SENSITIVITY = "Sensitivity";
    public static final String MEAN = "Mean";
    public static final String VARIANCE = "Variance";
    public static final String LOSS = "Loss";
    /**
     * BETA is a key of its own beside BETA1 to BETA3.
     */
    public static final String BETA = "Beta";
    public static final String BETA1 = "Beta 1";
    public static final String BETA2 = "Beta 2";
    public static final String BETA3 = "Beta 3";

    // Used results column headers
    public static final String SN_RATIO_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 89441, "S/N Ratio");
    /**
     * Column headers, resolved once at interface initialization like the factor labels above.
     */
    public static final String SENSITIVITY_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 85085, "Sensitivity");
    public static final String MEAN_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 36019, "Mean");
    public static final String VARIANCE_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 45818, "Variance");
    public static final String LOSS_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 8934, "Loss");
    public static final String BETA_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 38846, "Beta");
    public static final String BETA1_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 89735, "Beta 1");
    public static final String BETA2_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 33643, "Beta 2");
    public static final String BETA3_LAB =
                        ResMgr.getMessage(INTERFACE_CLASS, 90426, "Beta 3");

    /**
     * Returns control factors (internal)
     * @return Collection of ControlFactor.
     */
    public Collection getControlFactors();

    /**
     * Returns noise factors (internal)
     * @return Collection of NoiseFactor.
     */
    public Collection getNoiseFactors();

    /**
     * Returns all of the signal factor.
     * @return Collection of SignalFactor.
     */
    public Collection getSignalFactor();

    /**
     * Returns all of the factors.
     * @return Collection of all factors.
     */
    public Collection getFactors();

    /**
     * Returns true if the plan contains both control and noise factors.
     */
    public boolean hasControlNoise();

    /**
     * Returns true if the named factor is an internal.
     * @return true if the named factor is an internal.
     */
    public boolean isControlFactor(String factorName);

    /**
     * Returns true if the named factor is an external.
     * @return true if the named factor is external.
     */
    public boolean isNoiseFactor(String factorName);

    /**
     * Returns all of the responses.
     */
    public Collection getResponses();

    /**
     * Gets the named response.
     * @param name Name of the response.
     * @return response The requested response or null if not found.
     */
    public Response getResponse(String name);

    /**
     * Adds the response to the model.
     * @param name Name of the response to add.
     * @return response The newly added response.
     * @throws DesignDriverException
     */
    public Response addResponse(String name) throws DesignDriverException;

    /**
     * Removes the given response from the model.
     * @param name Name of the response to remove.
     * @throws DesignDriverException
     */
    public void removeResponse(String name) throws DesignDriverException;

    /**
     * Returns those response that are static.
     * @return Collection of static responses.
     * @throws DesignDriverException
     */
    public Collection getStaticResponses() throws DesignDriverException;

    /**
     * Returns those responses that are dynamic.
     * @return Collection of Dynamic responses.
     * @throws DesignDriverException
     */
    public Collection getDynamicResponses() throws DesignDriverException;


    /**
     * Returns true if run response confirmation is enabled, false otherwise.
     * @return True if run response confirmation is enabled, false otherwise.
     * @throws DesignDriverException
     */
    public boolean isResponseConfirmationRequested() throws DesignDriverException;

    /**
     * Returns the system type.
     * @return The system type.
     * @throws DesignDriverException
     */
    public String getSystemType() throws DesignDriverException;

    /**
     * Sets the system type.
     * @param systemType The system type.
     * @throws DesignDriverException
     */
    public void setSystemType(String systemType) throws DesignDriverException;

    /**
     * Returns true if system similarity type is static
     * @return true if system similarity type is static
     * @throws DesignDriverException
     */
    public boolean isStatic() throws DesignDriverException;


    public boolean isCanonical3Noise() throws DesignDriverException;


    public String getCanonicalSNFormuation()  throws DesignDriverException;


    /**
     * Returns the DOE plan for control factors.
     * @return DOEPlan The DOE plan for control factors.
     * @throws DesignDriverException
     */
    public DOEPlan getControlDOEPlan() throws DesignDriverException;

    /**
     * Returns the DOE plan for noise factors.
     * @return DOEPlan The DOE plan for noise factors.
     * @throws DesignDriverException
     */
    public DOEPlan getNoiseDOEPlan() throws DesignDriverException;

    /**
     * Returns the DOE plan for signal factors.
     * @return DOEPlan The DOE plan for signal factors.
     * @throws DesignDriverException
     */
    public DOEPlan getSignalDOEPlan() throws DesignDriverException;

    /**
     * Retrieves the DOE plan for the indicated DOE technique.
     * @param doeTechniqueName The name of the technique.
     * @return The associated DOEPlan.
     * @throws DesignDriverException
     */
    public DOEPlan getDOEPlan(String doeTechniqueName) throws DesignDriverException;

    /**
     * Returns the number of experimentental runs for the named technique.
     * @param techName The name of the technique.
     * @return The number of runs.
     * @throws DesignDriverException
     */
    public int getNumberOfExperiments(String techName) throws DesignDriverException;

    /**
     * Performs a confirmation run to evaluate the results of a Taguchi study.
     * @param parentEnv Environment in which to do the run.
     * @param design Control/noise values of the design.
     * @param response The response to confirm.
     * @param propertyId The property id.
     * @param results Results to update.
     * @throws RtException
     */
    public void performConfirmationRun(RuntimeEnv parentEnv,
                                       String design,
                                       TaguchiResponse response,
                                       String propertyId,
                                       HashMap results)
                                       throws RtException;

    /**
     * Validates the Taguchi plan for Multi-Experiment Viewing (MEV)
     *
     * @throws DesignDriverException
     */
    public ValidationResult validatePlanForMEV() throws DesignDriverException;


} // end interface TaguchiPlan
