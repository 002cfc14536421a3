package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.techniques.ReliabilityTechnique;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reliability plan interface
 */
public interface ReliabilityPlan extends DesignPlan {

    /**
     * Human readable names.
     */
    public static final String RANDOM_VARIABLE = "Random Variable";
    /**
     * RANDOM_VARIABLE and RESPONSE are readable names, unlike the lower-case option keys that
     * follow.
     */
    public static final String RESPONSE = "Response";

    /**
     * Same text, "parallel", as OptimizationPlan.PARALLEL_EXE, so the two constants are equal
     * strings.
     */
    public static final String OPTION_RUN_PARALLEL = "parallel";
    /**
     * Option key for updating mean values. The update itself is done by
     * updateRandomVariableMeanValues.
     */
    public static final String OPTION_UPDATE_MEAN_VALUES = "update mean values";

    /**
     * Lists of active random variables and responses.
     */
    public static final String ACTIVE_RANDOM_VARIABLES = "Active Random Variables";
    /**
     * Same text, "Active Responses", as TaguchiPlan.ACTIVE_RESPONSES.
     */
    public static final String ACTIVE_RESPONSES = "Active Responses";

    /**
     * A class-style name held in a string literal. The compiler does not check it, so renaming or
     * moving that class leaves this value unchanged.
     */
    public static final String RELIABILITY_VISUAL = "com.elranex.component.Reliability.Visual";

    /**
     * Add the given random variable to the model.
     * @param var RandomVariable to be added.
     * @throws DesignDriverException
     */
    public void addRandomVariable(RandomVariable var) throws DesignDriverException;

    /**
     * Add the given list of random variables to the model.
     * @param vars Collection/List of RandomVariables to be added.
     * @throws DesignDriverException
     */
    public void addRandomVariables(Collection vars) throws DesignDriverException;

    /**
     * Add the given list of random variables to the model.
     * @param vars Collection/List of RandomVariables to be added.
     * @throws DesignDriverException
     */
    public void addRandomVariables(ArrayList vars) throws DesignDriverException;

    /**
     * Add a new random variable with the given name to the model.
     * @param paramName Name of the new random variable.
     * @return the created RandomVariable
     * @throws DesignDriverException
     */
    public RandomVariable addRandomVariable(String paramName) throws DesignDriverException;

    /**
     * Remove all random variables from the model.
     * @throws DesignDriverException
     */
    public void removeRandomVariables() throws DesignDriverException;

    /**
     * Removes the given random variable or variable name from the model.
     * @param var RandomVariable to remove.
     * @throws DesignDriverException
     */
    public void removeRandomVariable(VariableReference var) throws DesignDriverException;

    /**
     * Removes the given random variable or variable name from the model.
     * @param var RandomVariable to remove.
     * @throws DesignDriverException
     */
    public void removeRandomVariable(RandomVariable var) throws DesignDriverException;

    /**
     * Removes the given random variable or variable name from the model.
     * @param paramName Name of the random variable to remove.
     * @throws DesignDriverException
     */
    public void removeRandomVariable(String paramName) throws DesignDriverException;

    /**
     * Returns true if plan has the given variable as a random variable.
     * @param var Actual or named variable.
     * @return True if the variable is a random variable.
     * @throws DesignDriverException
     */
    public boolean isRandomVariable(VariableReference var) throws DesignDriverException;

    /**
     * Returns a collection of all of the random variables.
     * @return Collection of RandomVariables.
     */
    public Collection getRandomVariables();

    /**
     * Returns the indicated random variable.
     * @param name Name of the desired random variable.
     * @return The RandomVariables.
     */
    public RandomVariable getRandomVariable(String name);

    /**
     * Returns the indicated random variable.
     * @param variant Named or actual variable.
     * @return The RandomVariables.
     */
    public RandomVariable getRandomVariable(VariableReference variant);

    /**
     * Adds the given response or response name to the model.
     * @param response Response to add.
     * @throws DesignDriverException
     */
    public void addResponse(VariableReference response) throws DesignDriverException;

    /**
     * Adds the given response or response name to the model.
     * @param response Response to add.
     * @throws DesignDriverException
     */
    public void addResponse(Response response) throws DesignDriverException;

    /**
     * Adds the response with the given name to the model.
     * @param responseName Name of the response to add.
     * @return the newly instantiated response
     * @throws DesignDriverException
     */
    public Response addResponse(String responseName) throws DesignDriverException;

    /**
     * Adds a list of responses to the model.
     * @param responses Collection of responses to add.
     * @throws DesignDriverException
     */
    public void addResponses(Collection responses) throws DesignDriverException;

    /**
     * Removes all responses from the model.
     * @throws DesignDriverException
     */
    public void removeResponses() throws DesignDriverException;

    /**
     * Removes the indicated response from the model.
     * @param response Response to remove.
     * @throws DesignDriverException
     */
    public void removeResponse(VariableReference response) throws DesignDriverException;

    /**
     * Removes the indicated response from the model.
     * @param response Response to remove.
     * @throws DesignDriverException
     */
    public void removeResponse(Response response) throws DesignDriverException;

    /**
     * Removes the indicated response from the model.
     * @param responseName Name of the response to remove.
     * @throws DesignDriverException
     */
    public void removeResponse(String responseName) throws DesignDriverException;

    /**
     * Returns true if plan has the given variable as a response.
     * @param response Named or actual variable.
     * @return True if the variable is a response.
     * @throws DesignDriverException
     */
    public boolean isResponse(VariableReference response) throws DesignDriverException;

    /**
     * Returns a collection of all of the responses.
     * @return Collection of Responses.
     */
    public Collection getResponses();

    /**
     * Returns the indicated response.
     * @param responseName Name of the desired response.
     * @return The Response.
     */
    public Response getResponse(String responseName);

    /**
     * Updates the random variable mean values based on the current value in the varmap
     * Used when the user requests so.
     */
    public void updateRandomVariableMeanValues() throws DesignDriverException;

    /**
     * Check if any of the responses have limits on them
     * @return boolean true one or more of the responses have limits false otherwise
     */
    public boolean hasResponseLimits();

    /**
     * Get the reliability technique
     * @return ref to ReliabilityTechnique
     */
    public ReliabilityTechnique getReliabilityTechnique();

    /**
     * Creates a MCS plan for this rbd study that is compatible for validation for MEV
     * This method is useful only if an RD_ReliabilityTechnique is used for an RBD study.
     * It creates RD_MCSPlan inside this plan.
     * @throws DesignDriverException
     */
    public void createMCSPlan() throws DesignDriverException;

    /**
     * Returns the RD_MCSPlan for this component if one exists, will return null otherwise.
     * @return MCSPlan or null if not created.
     */
    public DesignPlan getMCSPlan();

    /**
     * Deletes the RD_MCSPlan for this component.
     */
    public void deleteMCSPlan();

    /**
     * Copies as much model definitions and option labels as possible of this RBD component to the RD_MCSPlan.
     * @param mcsPlan The MCS plan to copy to.
     */
    public void copyToMCSPlan(DesignPlan mcsPlan) throws DesignDriverException;

    /**
     * Copies any user edits for each option label from the RD_MCSPlan to this RBD component.
     * @throws DesignDriverException
     */
    public void copyFromMCSPlan() throws DesignDriverException;
}
