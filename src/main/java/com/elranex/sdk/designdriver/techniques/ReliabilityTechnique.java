package com.elranex.sdk.designdriver.techniques;

import com.elranex.frameworks.designdriver.plan.ReliabilityPlanImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.model.DtComponent;

import java.util.List;

/**
 * Technique for reliability analysis, working directly on the ReliabilityPlanImpl class rather
 * than on a plan interface.
 */
public interface ReliabilityTechnique extends DesignTechnique
{
    /**
     * Type name for types of design techniques that use Attributes, Options, and Design
     * Parameters.
     */
    public final static String TYPE_NAME            = "Reliability Technique";

    /**
     * Fully qualified class name of the plugin used when no reliability technique is chosen.
     * Renaming that class breaks this default.
     */
    public final static String DEFAULT_TECHNIQUE_NAME = "com.elranex.plugin.reliability.mvm";
    
    /**
     * Executes the reliability analysis for the given plan.
     *
     * @param plan the reliability plan to execute.
     *
     * @throws DesignDriverException if the plan is invalid or the execution fails.
     */
    public void execute(ReliabilityPlanImpl plan) throws DesignDriverException;
    
    /**
     * Prepares the plan for execute().
     */
    public void preExecute(ReliabilityPlanImpl plan) throws DesignDriverException;
     
    /**
     * Runs after execute() to finish processing of the plan.
     */
    public void postExecute(ReliabilityPlanImpl plan) throws DesignDriverException;

    /**
     * Updates the mean values of the plan's random variables. Failures surface as
     * DesignDriverException.
     */
    public void updateRandomVariableMeanValues(ReliabilityPlanImpl plan) throws DesignDriverException;
    
    /**
     * Returns a summary of the results.
     */
    public String getSummary() throws DesignDriverException;

    /**
     * Returns the reliability of the specified response.
     */
    public double getReliability(Response response, String range) throws DesignDriverException;
    
    /**
     * Returns the derivative of one parameter in regard to the specified parameter.
     */
    public double getDerivative(DesignParameter parameter1, DesignParameter parameter2) throws DesignDriverException;
    
    /**
     * Returns the mean of the specified parameter.
     */
    public double getMean(String param) throws DesignDriverException;
    
    /**
     * Returns the standard deviation of the specified parameter.
     */
    public double getStdDev(String prefix) throws DesignDriverException;

    /**
     * Adds validation messages to vrc and returns a boolean result. The list is filled in place.
     */
    public boolean validateSetup(List vrc, ReliabilityPlanImpl plan, DtComponent dtComponent) throws DesignDriverException;
}
