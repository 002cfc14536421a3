package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.component.DesignDriverPostProcessor;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterSet;
import com.elranex.sdk.designdriver.techniques.DesignEvaluationArchive;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.designdriver.techniques.TechniqueChangeListener;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * DesignPlans comprise the two methods of defining and executing a
 * Design Technique.  There are basically two phases:
 * 1.  Setting up the design parameters and technique options.  In this
 * phase the inputs, outputs, technique and technique options are set.
 * 2.  Execution.  In the execution phase, a call to {@link #executePlan
 * executePlan} will perform the full integrated set of steps to execute
 * the technique.  There are also more specific calls to execute subsets
 * of the full plan.
 * 
 */

public interface DesignPlan extends 
    Cloneable,
    DesignParameterSet, 
    TechniqueSelectionListener,
    TechniqueChangeListener
{
    // common parameter groups
  /** dependent variable which holds a collection of inputs and outputs */
  static final String DESIGN_PARAMETERS = "Design Parameters";
    /** dependent variable which holds execution options */
  static final String EXECUTION_OPTIONS = "Execution Options";
    /** dependent variable which holds mapped attributes and options */
  static final String MAPPED_ATTRIBUTES_OPTIONS = "Mapped Attributes and Options";

    // common options
    /**
     * Option to execute RunSubflow once and use same results for
     * multiple post process methods.
     * @see #getEstimatedSubflowRuns
     */
  static final String OPTION_RUN_SUBFLOW_ONCE = "execute subflow once";

    /** option to run multiple runs in parallel */
  static final String OPTION_RUN_PARALLEL = "parallel";

    /** option to import a configuration file at run time */
  static final String OPTION_IMPORT_AT_RUNTIME = "import at runtime";

    // import/export tags
    /** identifier in the issues file for issues about the configuration file */
  static final String CONFIGURATION_FILE = "Configuration";

    /** Returns the {@link DesignTechnique Design Technique} being used in this plan
     *  Note: If there is no current technique, then a  default one will be assigned
     *  based on the inputs/outputs.
     */
    
  public DesignTechnique getTechnique();

    /**
     * Returns the name of the technique type of a particular plan, 
     * for example:
     *  a single string like "DOE"
     *  a string seperator like "+" or "/" like "DOE+Optimization"
     *  or an array of technique types like {"ExplorationStrategy", "DOE"}
     *
     * @return the array of technique types
     * @throws TechniqueException for any model error
     */
  public String getTechniqueType() throws TechniqueException;

    /**
     * Returns a array of technique types for this plan
     * @return new object array containing technique types
     * @throws TechniqueException for any model error
     */
  public String [] getTechniqueTypes() throws TechniqueException;

    /**
     * Changes the current technique.
     * The default constructor of the technique should be called
     * before passing in.
     *
     * @param technique
     *
     * @throws DesignDriverException for any model error
     */     
  public void setTechnique(DesignTechnique technique) throws DesignDriverException;

    /**
     * Sets the current technique.
     * Instantiates a new technique of the named class type,
     * (if it does not already exist) and then calls
     * setTechnique(DesignTechnique) to set the current technique.
     * Throws a nested DesignDriverException if the class cannot be found,
     * or cannot be instantiated, or does not implement a technique
     * for this plan.
     *
     * <p> Note:  This method is most likely used to loop through a
     * hierarchy of available techniques and set each one in sequence.
     * Therefore, techniques need to be remembered, rather than asked
     * to self destruct upon a new technique.  Some bookkeping on what
     * Techniques are available and when they are instantiated and how
     * long they live needs to be done.
     *
     * @param technique the name for instantiation
     *
     * @throws DesignDriverException for any model error
     * @see #setTechnique(DesignTechnique)
     */
  public void setTechnique(String technique) throws DesignDriverException;

    /**
     * Provides a list of all acceptable technique names for this plan.
     * The names are sorted by method name.  Techniques are applicable
     * to this Plan if and only if:
     * <list>
     * <li> The technique give one of the Method types that this plan supports
     *         (e.g. OptimizationMethod)
     * <li> The technique implements at least one Model type that this Plan
     *         supported (e.g. TransformationModel)
     * <li> The list of acceptable data types for the technique's inputs
     *         and outputs match the current model inputs and outputs
     *         for this Plan
     * <li>  The technique has no unset, non-default options
     * </list>
     *
     *
     * If the current list of input/output parameters is empty, the technique
     * ArrayList will be populated with all Analysis Techniques of the
     * specified method types.
     * If the current list is non-empty, and some acceptable library techniques
     * cannot be found, an empty ArrayList is returned.
     *
     * The returned list should be checked for duplicates,
     * because especially with empty current parameters, the
     * defaults of plan technique and the acceptable techniques
     * may be the same.
     *
     * @return sorted ArrayList of hocDtExecutables
     * @throws DesignDriverException for any model error
     */
  public List getAvailableTechniques()
      throws DesignDriverException;

  // techniques options

    /**
     * Sets all the options for technique.
     * @param opts new collection of options
     */
  public void setExecutionOptions(Collection opts);

    /**
     * Adds a option to the current execution options.
     * The value from the passed in option is stored, and all other data members are discarded
     * @param opt option from which to copy the value and name
     */
  public void addExecutionOption(Option opt);

    /**
     * Method to set an execution option to a long/int value.
     * @param op option variables name
     * @param value
     */
  public ValidationResult setExecutionOption(String op, long value)
      throws DesignDriverException;

    /**
     * Method to set an execution option to a boolean value.
     * @param op option variables name
     * @param value
     */
  public ValidationResult setExecutionOption(String op, boolean value)
      throws DesignDriverException;

    /**
     * Method to set an execution option to a string value.
     * @param op option variables name
     * @param value
     */
  public ValidationResult setExecutionOption(String op, String value)
      throws DesignDriverException;

    /**
     * Method to set an execution option to a double value.
     * @param op option variables name
     * @param value
     */
  public ValidationResult setExecutionOption(String op, double value)
      throws DesignDriverException;


    /**
     * Gets all the options.
     * @return collection of options
     */
  public Collection getExecutionOptions();

    /**
     * Gets a particular option.
     * @param name the name of the option to get
     * @return the Option
     */
  public Option getExecutionOption(String name);

    /**
     * Gets a dependent string data type for the execution options
     */
  public Collection getExecutionOptionVars();

    /** Adds a listener notified when the Plan has changed. */
  public void addPlanChangeListener(PlanChangeListener listener);

  /** Removes a listener notified when the Plan has changed. */
  public void removePlanChangeListener(PlanChangeListener listener);

    /**
     * Get a list of all input references.
     * @return ArrayList of all current inputs
     * @throws DesignDriverException for any model error
     */
  public Collection getInputs()
      throws DesignDriverException;

    /**
     * Get a list of all output references.
     * @return ArrayList of all current outputs
     * @throws DesignDriverException for any model error
     */
  public Collection getOutputs()
      throws DesignDriverException;

    /**
     * Sets the list of all inputs/outputs.
     * @param c new collection of inputs/outputs
     * @throws DesignDriverException for any model error
     */
  public void setParameters(Collection c)
      throws DesignDriverException;

    /**
     * Automatically populate inputs/outputs from a component.
     * @param c component holding the inputs/outputs
     * @throws DesignDriverException for any model error
     */
  public void setParameters(DtComponent c)
      throws DesignDriverException;

    /**
     * Gets a list of all inputs/outputs.
     * @return list of parameters
     * @throws DesignDriverException for any model error
     */
  public Collection getParameters()
      throws DesignDriverException;


    /**
     * Get a list of all input references.
     * @return ArrayList of all current inputs
     * @throws DesignDriverException for any model error
     */
  public Collection getInputParameters()
      throws DesignDriverException;

    /**
     * Get a list of all output references.
     * @return ArrayList of all current outputs
     * @throws DesignDriverException for any model error
     */
  public Collection getOutputParameters()
      throws DesignDriverException;

    /**
     * Gets a particular parameter.
     * @param name the name of the parameter to get
     * @return the Parameter
     */
  public Variable getParameter(String name);
    
    /**
     * Removes a parameter
     * @throws DesignDriverException for any model error
     */
  public void removeParameter(Variable var)
          throws DesignDriverException;

    /**
     * Adds a particular parameter.
     * @throws DesignDriverException for any model error
     */      
  public void addParameter(Variable var)
      throws DesignDriverException;


    
    /**
     * Imports a design parameter file that matches the interface of the current parameters
     * @param ddFile the design parameter file
     * @param issueTag the tag to put in the issues
     * @throws DesignDriverException for any model error
     */
  public ValidationResultList importDesignParameters(File ddFile, String issueTag)
      throws DesignDriverException;

    /**
     * Exports the design parameter inputs and outputs to a file
     * @param ddFile the design parameter file
     * @param fileTag the tag to put in the files
     * @throws DesignDriverException for any model error
     */
    
  public String exportDesignParameters(File ddFile, String fileTag)
      throws DesignDriverException;

    /**
     * Imports the configuration file
     * @throws DesignDriverException for any model error
     */
  public ValidationResultList importFromFile(File cfg)
          throws DesignDriverException;

    /**
     * export the configuration file
     * @throws DesignDriverException for any model error
     */
  public String exportToFile(File cfg) 
      throws DesignDriverException;
    
    /**
     * Stores to model.
     *
     * @param exe the exe
     * @throws DesignDriverException for any model error
     */

  public void store(DtExecutable exe)
      throws DesignDriverException;

    /**
     * Store vars, technique and options into model
     * @param agg aggregate all this information is stored in
     * @param exe the exe with the hoc inputs/outputs
     * @throws DesignDriverException for any model error
     */

  public void store(DtExecutable exe, DtAggregateVariable agg, boolean attachCfg)
      throws DesignDriverException;

    /**
     * Stores input and output parameters into aggregate.
     * @param agg DtAggregate to store into
     * @param exe holds hoc inputs/outputs
     */
  public void storeDesignParameters(DtAggregateVariable agg,
                                    DtExecutable exe)
      throws DesignDriverException;


    /**
     * Stores the execution options into the aggregate.
     *
     * @param agg
     * @throws DesignDriverException for any model error
     */

  public void storeExecutionOptions(DtAggregateVariable agg)
      throws DesignDriverException;

    /**
     * store the plan into the runtime environment so that a driver will execute the plan
     * @throws RtException for any model error
     */
  public void store(RuntimeEnv env)
      throws RtException;

    /**
     * Restores from model.
     * @param exe the exe from which to retrieve the DesignPlan
     * @throws DesignDriverException for any model error
     */
  public void restore(DtExecutable exe)
      throws DesignDriverException;

    /**
     * restore the plan from the runtimeenvironment
     * @throws DesignDriverException for any model error
     */
  public void restore(RuntimeEnv env)
      throws DesignDriverException;

    /**
     * Restores from model.
     * @param agg the agg from which to retrieve the DesignPlan
     * @param exe holds hoc inputs/outputs
     * @param env the RuntimeEnv from which connected agg inputs/outputs data are retrieved
     * @param forExecution true if function called to setup for execution
     * @throws DesignDriverException for any model error
     */
  public void restore(AggregateVariable agg,
                      DtExecutable exe,
                      RuntimeEnv env,
                      boolean forExecution)
      throws DesignDriverException;

    /**
     * Validates the model dtExecutable object.
     *
     * @param issues ArrayList of validation results
     * @param exe the dtExecutable object to validate
     * @return true if everything validates properly
     * @throws DesignDriverException for any model error
     */

  public boolean validate(List issues, DtComponent exe)
      throws DesignDriverException;

  /**
   * Validates the options and attributes mapping
   * @param issues 
   * @param exe
   * @return true if every validates properly
   * @throws DesignDriverException
   */
    public boolean validateMappedAttributesAndOptions(List issues, DtComponent exe)
        throws DesignDriverException;


  /**
   * This overload takes only the event. The overload below also takes the component and the design
   * aggregate that are updated when connected subflow components change.
   */
  public boolean modelChanged(DtModelEvent evt)
      throws DesignDriverException;
    /**
     * Update the aggregate and model if the connected subflow components
     * were changed
     * @param evt the model changed event
     * @param component used to get the aggregate parameters
     * @param design agg object
     * @throws DesignDriverException for any model errors
     */
  public boolean modelChanged(DtModelEvent evt,
                              DtExecutable component,
                              DtAggregateVariable design)
      throws DesignDriverException;

    /**
     * Setups a AggregateVariable in the model so that all DesignParameters
     * and Options are stored and Model Id's and Uuid's are used in execution
     * context
     */
  public void executePlan(RuntimeEnv env, Context ctx)
      throws RtException;

    /**
     * Executes the plan using the given design evaluation.
     *
     * @param exe the design evaluation
     * @param plan
     * @throws RtException for any model errors
     */
  public PlanResults executePlan(DesignEvaluation exe, 
  						                   Collection plan) 
      throws RtException;

    /**
     * Provides final steps after execution to return results to the external
     * program
     *
     * @param env the runtime environment
     * @param results the post processor
     */
  public void finalizePlan(RuntimeEnv env, DesignDriverPostProcessor results)
      throws RtException;


    /**
     * Runs the subflow, execute the subflow exactly N (1 or N) times depending on OPTION_RUN_SUBFLOW_ONCE in the DesignTechniques options.
     * It is up the the Technique to examine that option to decide whether to call executeSubflow() or runSubflow();
     *
     * @param env the runtime environment used to restore the subflow
     * @param ctx the context used to run the subflow
     * @param useRuntimeDriver - if true, designdriver uses the executable in the context, otherwise
     * the one returned from getComponent() is used.  This parameters exists to support the serial copy.
     * @return the subflow results
     * @throws RtException if any exception occurs
     */
  public SubflowResults executeSubflow(RuntimeEnv env, VariableCollection ctx)
      throws RtException;
      
  /**
   * This overload carries the useRuntimeDriver flag described in the comment above. True uses the
   * executable found in the context; false uses the one from getComponent().
   */
  public SubflowResults executeSubflow(RuntimeEnv env, VariableCollection ctx,boolean useRuntimeDriver)
        throws RtException;

    /**
     * The the post process calls for this plan.
     *
     * @param env the runtime environment
     * @throws RtException if any exceptions occur at run time
     */
  public DesignDriverPostProcessor postProcess(RuntimeEnv env)
      throws RtException;

  /**
   * Returns a text summary of the plan execution, and may throw RtException.
   */
  public String getExecutionSummary() throws RtException;
  
  /**
   * Gets the PlanResults held by this plan. The DesignEvaluation overload of executePlan also
   * returns a PlanResults.
   */
  public PlanResults getPlanResults();
  
  /**
   * Replaces the PlanResults that getPlanResults returns.
   */
  public void setPlanResults (PlanResults res);

    /** API to get status of loading, necessary to avoid models change events during executePlan and postProcess */
  public boolean isLoading();

	/**
     * sets the attributes based on the current implementation, otherwise queries for the latest driver.
     * 
	 * @param env
	 * @throws RtException
	 */
	public void setMappedAttributesAndOptions(RuntimeEnv env) throws RtException;

	/**
     * sets the attributes, based on whether the attributes and options should be set to reflect the
     * current driver or the latest driver.
     * 
	 * @param env
	 * @param useCurrentDriver - if true, send the attributes to the current driver, otherwise send to the latest component.
	 * @throws RtException
	 */
    public void setMappedAttributesAndOptions(RuntimeEnv env, boolean useCurrentDriver) throws RtException;

    /** returns short description of plan */

  public String getDescription();

    /** calculates Plan objective after each run */

  public void calculateObjective(SubflowResults results) throws RtException;


	/* ---------------------------- DefaultDesignDriverRuntime Dispatchers --------------------------- */
    
    /** 
     * used by the default designdriver to use the technique's random number generator 
     * @throws RtException 
     */
     public Random getRandomGenerator() throws RtException;
  
    /** used by the default designdriver to set the random seed for the technique's rnadom number generator */
     public void setRandomSeed(long seed) throws RtException; 

    /**
     * the post processor for this plan
     * @return an instance of the post processor
     */
    public DesignDriverPostProcessor getPostProcessorInstance() throws RtException;

    /* ---------------------------- new POST phase provider calls ---------------------------  */
    // lightweight methods

    public double [] evaluateDesignPoint(DesignParameter [] dps, double xx [],
                                        DesignParameter [] dgps) throws RtException;

    /**
     * This variant is the same as the double[] form, but takes the input values as Objects.
     */
    public double [] evaluateDesignPoint(DesignParameter [] dps, Object xxx [],
                                        DesignParameter [] dgps) throws RtException;

    /**
     * This variant takes both double and Object inputs. The isContinuousInput flag selects between
     * them.
     */
    public double [] evaluateDesignPoint(DesignParameter [] dps, double xx [], Object x
        [ ],
                                        DesignParameter [] dgps, boolean isContinuousInput) throws RtException;

    /**
     * This is the set form of evaluateDesignPoint. It takes one row of xx per point, with
     * numPoints rows, and returns one result array per point.
     */
    public double [][] evaluateDesignPointSet (DesignParameter [] dps,
                                              double [][] xx, DesignParameter [] dgps,
                                              int numPoints) throws RtException;

    /**
     * This set form takes Object input rows in place of doubles.
     */
    public double [][] evaluateDesignPointSet (DesignParameter [] dps, Object [][] xxx,
                                              DesignParameter [] dgps, int numPoints) throws RtException;

    /**
     * This set form takes both double and Object input rows. The isContinuousInput flag selects
     * between them.
     */
    public double [][] evaluateDesignPointSet (DesignParameter [] dps,
                   double [][] xx, Object [][] x,
                   DesignParameter [] dgps, int numPoints,
                   boolean isContinuousInput) throws RtException;

    /** returns the estimated number of times the subflow will be run for this Plan. */
  public int getEstimatedSubflowRuns() throws DesignDriverException;

    /** returns the value of the OPTION_RUN_PARALLEL option */

  public boolean getParallelExecutionOption() throws VariableException;

    /** sets the value of the OPTION_RUN_PARALLEL option */

  public void setParallelExecutionOption(boolean inParallel) throws DesignParameterException;

    /** sets flag for if the techniques need to sync with the problem formulation */
  public void setSyncWithProblemFormulation(boolean sync);
    /** gets flag for if the techniques need to sync with the problem formulation */
  public boolean getSyncWithProblemFormulation();


    /** runtime environment that was used to execute the plan */
  public RuntimeEnv getRuntimeEnv() throws RtException;

    /** runtime environment that was used to execute the plan */
  public void setRuntimeEnv(RuntimeEnv env) throws RtException;

    /** returns the name of the plan
   * @throws DesignDriverException
     */ 
 	String getName() throws DesignDriverException;


  /**
   * returns the model object represented by this proxy
   * @throws DesignDriverException
   */  
  public DtComponent getComponent() throws DesignDriverException ;

   /**
   * sets the model object represented by this proxy
   * @throws DesignDriverException
   */  
   public void setComponent(DtComponent dtc) throws DesignDriverException;


    // returns the valid modes for design parameters for the given plan
  int[] getValidDesignParameterModes(String category)
          throws DesignDriverException;

    /**
     * returns the configuration file parameter, or null if the plan does not handle configuration files
     * @param create - if true and one does not exist, then create one.
     * @return
     * @throws DesignDriverException
     */
     ScalarVariable getConfigurationFileParameter(boolean create)
       throws DesignDriverException;

    /**
     * sets the DesignEvaluation Archive
     * @param doe
     */
     void setDesignEvaluationArchive (DesignEvaluationArchive doe) throws RtException;

    /**
     * gets the DesignEvaluation Archive
     * @return
     */
     DesignEvaluationArchive getDesignEvaluationArchive() throws RtException;

    /**
     * sets approximations option
     * @param flag
     * @throws RtException
     */

     void setApproximationsDisabled (boolean flag) throws RtException;
    /**
    * returns true if the technique should avoid creating and using approximations
    * @throws RtException
    */
     boolean getApproximationsDisabled() throws RtException;

}
