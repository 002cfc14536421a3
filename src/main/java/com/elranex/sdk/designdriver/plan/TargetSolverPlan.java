package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.techniques.TargetSolverTechnique;
import com.elranex.sdk.vars.VariableReference;

import java.util.Collection;

/**
 * The design plan for target solver runs.
 * Includes access methods for the target outputs/constraints and
 * design variables.
 */
public interface TargetSolverPlan extends DesignPlan {
    /** The fixed header for target outputs */
    String TARGET = "Output Constraint";
    /** The fixed header for design variables */
    String VARIABLE = "Design Variable";

    /**
     * Adds a target output to the plan.
     *
     * @param name target output name.
     * @return target output.
     *
     * @throws DesignDriverException could not add outputs exception.
     */
    OutputConstraint addTarget(String name)
            throws DesignDriverException;

    /**
     * Adds the target output to the plan.
     *
     * @param con target output.
     * @throws DesignDriverException could not add target exception.
     */
    void addTarget(OutputConstraint con)
            throws DesignDriverException;

    /**
     * Adds the target output to the plan.
     *
     * @param ref target output.
     * @throws DesignDriverException could not add target exception.
     */
    void addTarget(VariableReference ref)
            throws DesignDriverException;

    /**
     * Adds all the target outputs to the plan.
     *
     * @param refs multiple target outputs.
     * @throws DesignDriverException could not add target exception.
     */
    void addTargets(Collection<VariableReference> refs)
            throws DesignDriverException;

    /**
     * Gets the target output with specified name.
     *
     * @param name target output name.
     * @return target output.
     */
    OutputConstraint getTarget(String name);

    /**
     * Used to get a variable from the target solver run.
     *
     * @param name name of the variable.
     * @return variable.
     *
     * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException could not get variable exception.
     */
    DesignVariable getVariable(String name)
            throws DesignDriverException;

    /**
     * Adds a variable to the target solver run.
     *
     * @param name name of the variable to be added to the plan.
     * @return variable.
     *
     * @throws DesignDriverException could not add variable exception.
     */
    DesignVariable addVariable(String name)
            throws DesignDriverException;

    /**
     * Adds a variable to the target solver run.
     *
     * @param var variable.
     * @throws DesignDriverException could not add variable exception.
     */
    void addVariable(DesignVariable var)
            throws DesignDriverException;

     /**
     * Adds a variable to the target solver run.
     *
     * @param ref variable reference.
     * @throws DesignDriverException could not add variable exception.
     */
    void addVariable(VariableReference ref)
            throws DesignDriverException;

    /**
     * Adds all the variables to the target solver run.
     *
     * @param refs collection of variable references.
     * @throws DesignDriverException could not add variables exception.
     */
    void addVariables(Collection<VariableReference> refs)
            throws DesignDriverException;

    /**
     * Gets all the target outputs on this plan.
     *
     * @return target outputs.
     */
    Collection<OutputConstraint> getTargets();

     /**
     * Gets all the design variables on this plan.
     *
     * @return design variables.
     */
    Collection<DesignVariable> getVariables();

    /**
     * Checks if a variable reference is defined as a target output.
     *
     * @param ref variable reference.
     * @return true if variable is a target output.
     * @throws DesignDriverException could not query whether variable is a
     * target output.
     */
    boolean isTarget(VariableReference ref)
            throws DesignDriverException;

    /**
     * Checks if a variable reference is defined as a design variable.
     *
     * @param ref variable reference.
     * @return true if variable is a design variable.
     * @throws DesignDriverException could not query whether variable is target
     * solver design variable.
     */
    boolean isVariable(VariableReference ref)
            throws DesignDriverException;

    /**
     * Used to get the target solver technique of this plan.
     *
     * @return target solver technique.
     */
    TargetSolverTechnique getTargetSolverTechnique();
}
