package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.techniques.SamplingTechnique;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Interface for MonteCarlo plans.
 */
public interface MonteCarloPlan
  extends DesignPlan
{
    // common model object types
    /** model object type for a random variable */
  static final String RANDOM_VARIABLE = "Random Variable";
    /** model object type for a response */
  static final String RESPONSE = "Response";

    // common options
    /** option to run tests at a mean value point */
  static final String OPTION_RUN_MEAN_VALUE_POINT = "run mean value point";
    /** option for the number of iterations between convergence checks */
  static final String OPTION_CONVERGENCE_CHECK_INTERVAL = "convergence check interval";
    /** specifies the convergence tolerance for determining whether the mean values have converged */
  static final String OPTION_CONVERGENCE_TOLERANCE = "convergence tolerance";
    /** flag to update mean values from sampling */
  static final String OPTION_UPDATE_MEAN_VALUES = "update mean values";

  /** dependent variable which holds a collection of activated random variables */
  static final String ACTIVE_RANDOM_VARIABLES = "Active Random Variables";
  /** dependent variable which holds a collection of activated responses */
  static final String ACTIVE_RESPONSES = "Active Responses";

    /** string id for MonteCarlo Visual parameter */
  static final String MONTE_CARLO_VISUAL =
    "com.elranex.component.MonteCarlo.Visual";
  

  /** Adds a random variable from a reference.
   * @param v var reference to add
   * @return created random variable
   * @throws DesignDriverException for any model error
   */
  public RandomVariable addRandomVariable (VariableReference v)
      throws DesignDriverException;

    /**
     * Adds a random variable.
     * @param v random variable to add
     * @throws DesignDriverException for any model error
     */
  public void addRandomVariable (RandomVariable v) throws DesignDriverException;


    // random variable commands
    /**
     * Adds a random variable.
     * @param name name of random variable to add
     * @return created random variable
     * @throws DesignDriverException for any model error
     */

  public RandomVariable addRandomVariable(String name)
      throws DesignDriverException;

    /** Adds random variables
     * @throws DesignDriverException for any model error
     */
  public void addRandomVariables (Collection c) throws DesignDriverException;

    /** Adds random variables
     * @throws DesignDriverException for any model error
     */
  public void addRandomVariables (ArrayList varlist) throws DesignDriverException;


/**
   * Remove all design random variables
   * @throws DesignDriverException for any model error
   */
  public void removeRandomVariables () throws DesignDriverException;


    /** Removes random variable
     * @throws DesignDriverException for any model error
     */
  public void removeRandomVariable (VariableReference v)
      throws DesignDriverException;


    /** Removes random variable
     * @throws DesignDriverException for any model error
     */
  public void removeRandomVariable (RandomVariable v)
      throws DesignDriverException;

    /** Removes random variable
     * @throws DesignDriverException for any model error
     */
  public void removeRandomVariable (String varName)
      throws DesignDriverException;


    /**
     * Specifies if random variable has been added already.
     * @throws DesignDriverException for any model error
     */
  public boolean isRandomVariable (VariableReference v)
      throws DesignDriverException;

    /** Gets collection of random variables. */
  public Collection getRandomVariables();

    /** Gets the random variable for a reference. */
  public RandomVariable getRandomVariable(VariableReference v);

    /** Gets the random variable with the given name. */
  public RandomVariable getRandomVariable(String randomVarName);


  // response commands
    /**
     * Adds a response from a reference.
     * @param r response reference to add
     * @return created response or null if the reference is invalid
     * @throws DesignDriverException for any model error
     */
  public Response addResponse(VariableReference r) throws DesignDriverException;

    /**
     * Adds a response.
     * @param r response to add
     * @throws DesignDriverException for any model error
     */
  public void addResponse (Response r) throws DesignDriverException ;


    /**
     * Adds a response.
     * @param r the representing the name to add
     * @return created response or null if the name is invalid
     * @throws DesignDriverException for any model error
     */
  public Response addResponse(String r) throws DesignDriverException;


    /**
     * @param c collection to add
     * @throws DesignDriverException for any model error
     */
  public void addResponses (Collection c) throws DesignDriverException;

    /**
     * Remove all design responses
     */
  public void removeResponses () throws DesignDriverException;

    /**
     * @param resp the response to remove
     * @throws DesignDriverException for any model error
     */
  public void removeResponse (String resp) throws DesignDriverException;

    /**
     * @param r response reference to remove
     * @throws DesignDriverException for any model error
     */
  public void removeResponse (VariableReference r) throws DesignDriverException;

    /**
     * @param r response to remove
     * @throws DesignDriverException for any model error
     */
  public void removeResponse (Response r) throws DesignDriverException;

    /**
     * @param r response reference to check
     * @throws DesignDriverException for any model error
     */
  public boolean isResponse(VariableReference r)
      throws DesignDriverException;

    /** @return Collection */
  public Collection getResponses();

    /**
     * @param responseName the name of the response to return
     * @return Response fit with name
     */
  public Response getResponse(String responseName);

    /**
     * Updates the mean values for random variables
     * @throws DesignDriverException for any model error
     */
  public void updateRandomVariableMeanValues() throws DesignDriverException;

    /** returns true if any response has limits
     *
     * @return true if any response has limits
     */
  public boolean hasResponseLimits ();

    /**
     * Gets the sampling technique
     * @return sampling technique
     */
  public SamplingTechnique getSamplingTechnique ();

    
    /**
     * sets sampling technique
     * @param s
     */
  public void setSamplingTechnique (SamplingTechnique s)  ;
  
  
    /**
     * returns number of simulations to run
     */

  public int getNumberOfSimulations() throws DesignDriverException;

    /** executes the run at the mean value point */
  public void executeMeanValuePoint() throws RtException;
}
