package com.elranex.sdk.designdriver.plan;

import com.elranex.common.utils.IntegerArrayList;
import com.elranex.frameworks.designdriver.utils.DesignMatrix;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeListener;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An interface for all types of Design Of Experiments plans
 */
public interface DOEPlan
  extends DesignPlan,
          DesignParameterSetChangeListener
{
    // common options
    /** options to read response data from file instead of executing subflow */
  static final String OPTION_READ_RESPONSES = "read responses from file";
    /** option for the name of the response file to read */
  static final String OPTION_RESPONSES_FILE = "responses file";
    /** option for the parallel block size */
  static final String OPTION_PARALLEL_SIZE = "parallel block size";
    /** if factor baselines should be updated to consider factor range */
  static final String OPTION_UPDATE_BASELINES = "update baselines";
    /** attribute for runs that were skipped */
  static final String OPTION_SKIPPED_RUNS = "skipped runs";
    /** attribute for what to do failed runs */
  static final String OPTION_FAILED_RUNS_POLICY = "failed runs policy";
    /** attribute for the number of retries on a failed run */
  static final String OPTION_RETRY_NUMBER = "retry number";
    /** attribute for the percent of distance to replace a failed run */
  static final String OPTION_REPLACE_PCT = "replace pct";
  /** options for setting the randomize of the run order */
  static final String OPTION_RANDOMIZE = "randomize";

    /** options for writing data to a file */
  static final String OPTION_WRITE_DATA = "write data";
    /** option for the name of the file to write */
  static final String OPTION_WRITE_DATA_FILE = "write filename";
    /** option for the file parameter to write data to */
  static final String OPTION_WRITE_TO_PARAMETER = "write to file parameter";

    /** option for regression coeff determination */
  static final String OPTION_REGRESSION = "regression";
    /** option for if response statistics will get calculated */
  static final String OPTION_STATISTICS = "statistics";

    /** model object type of a factor */
  static final String FACTOR = "Factor";
    /** model object type for response */
  static final String RESPONSE = "Response";

  /** dependent variable which holds a collection of activated factors */
  static final String ACTIVE_FACTORS = "Active Factors";
  /** dependent variable which holds a collection of activated responses */
  static final String ACTIVE_RESPONSES = "Active Responses";
    
    /** Failed runs policy: ignore failed runs. */
    public static final int FAILED_RUNS_IGNORE = 0;

    /** Failed runs policy: fail on a failed run. */
    public static final int FAILED_RUNS_FAIL = 1;

    /** Failed runs policy: retry a failed run. */
    public static final int FAILED_RUNS_RETRY  = 2;

    /** Failed runs policy: replace a failed run. */
    public static final int FAILED_RUNS_REPLACE = 3;

    /** string id for DOE Visual parameter */
    static final String DOE_VISUAL = "com.elranex.component.DOE.Visual";
    
  ///// commands

    /**
     * returns the full class name of the default experimental
     * technique for this plan.  For Example,
     * com.elranex.sdk.designdriver.techniques.FullFactorial
     *
     * @return name of default technique for this plan
     */
    public String getDefaultTechniqueName();


    /**
     * Gets the current DOE technique being used in this plan
     * @return technique
     */
    public DOETechnique getDOETechnique();

    // factor commands

    /**
     * Adds a factor from a reference.
     * @param fb factor reference to add
     * @return created factor or null if the reference is invalid
     * @throws DesignDriverException if any error occurs and the factor cannot be added
     */
    public Factor addFactor(VariableReference fb) throws DesignDriverException;

    /**
     * Adds a factor.
     * @param f factor to add
     * @throws DesignDriverException if any error occurs and the factor cannot be added
     */
    public void addFactor(Factor f) throws DesignDriverException;

    /**
     * Adds a factor.
     * @param name name of factor to add
     * @return created factor or null if the name is unknown
     */
    public Factor addFactor(String name) throws DesignDriverException;


    /** Adds factors */
    public void addFactors(Collection c) throws DesignDriverException;

    /**
     * Remove all factors
     * @throws DesignDriverException for any model error
     */
    public void removeFactors() throws DesignDriverException;


    /** Removes factor */
    public void removeFactor(VariableReference fb) throws DesignDriverException;

    /** Removes factor */
    public void removeFactor(String fname) throws DesignDriverException;

    /** Removes factor */
    public void removeFactor(Factor fb) throws DesignDriverException;


    /** Specifies if factor has been added already. */
    public boolean isFactor(VariableReference fb) throws DesignDriverException;

    /** Gets collection of factors. */
    public Collection getFactors();

    /** returns a factor object given the reference name */
    public Factor getFactor(String fname);

    /**
     * Callback method that notifies the design plan that a parameter held by this
     * set has changed
     */
    public void designParameterChanged(DesignParameterChangeEvent evt);


    /**
     * Method to receive change notifications from parameter set.
     *
     * @param evt notifies the listener that a design parameter set has changed
     */
    @Override
    public void designParameterSetChanged(DesignParameterSetChangeEvent evt)
        throws DesignDriverException ;


    /**
     * Update factor baselines when Range changes
     */
    public void updateFactorBaselines() throws DesignDriverException;



  // response commands

    /**
     * Adds a response from a reference.
     * @param rb response reference to add
     * @return created response or null if the reference is invalid
     */
    public Response addResponse(VariableReference rb) throws DesignDriverException;

    /**
     * Adds a response.
     * @param r response to add
     * @throws DesignDriverException for any model error
     */
    public void addResponse(Response r) throws DesignDriverException ;


    /**
     * Adds a response.
     * @param name response representing name to add
     * @return created response or null if the name is invalid
     * @throws DesignDriverException for any model error
     */
    public Response addResponse(String name) throws DesignDriverException;


    /**
     * @throws DesignDriverException for any model error
     */
    public void addResponses(Collection c) throws DesignDriverException;

    /**
     * Remove all responses
     * @throws DesignDriverException for any model error
     */
    public void removeResponses() throws DesignDriverException;

    /**
     * @throws DesignDriverException for any model error
     */
    public void removeResponse(VariableReference rb) throws DesignDriverException;

    /**
     * @throws DesignDriverException for any model error
     */
    public void removeResponse(Response r) throws DesignDriverException;

    /**
     * @throws DesignDriverException for any model error
     */
    public void removeResponse(String response) throws DesignDriverException;


    /**
     * @throws DesignDriverException for any model error
     */
    public boolean isResponse(VariableReference rb) throws DesignDriverException;

    /**
     * Gets the collection of responses held by this plan; it parallels getFactors for the factor
     * side.
     */
    public Collection getResponses();


    /**
     * Gets the named response variable.
     * @param name name of response
     * @return response variable with the given name
     */
    public Response getResponse(String name);

    /**
     * Generates an array list of all active response attributes
     * @return array list of response attributes
     * @throws DesignDriverException for any model error
     */
    public ArrayList getResponseAttributes() throws DesignDriverException;

    /**
     * Generates the design matrix.
     */
    public void generateDesignMatrix() throws DesignDriverException;

    /**
     * Populates the design matrix with experiment values.
     */
    public void populateDesignMatrix() throws DesignDriverException;

    /**
     * Stops design matrix generation. This is declared next to generateDesignMatrix and
     * populateDesignMatrix, and takes no arguments and throws no checked exception.
     */
    public void stopMatrixGeneration();

    /**
     * Clears design matrix and associated statistics
     */
    public void clearDesignMatrix();
    

    /**
     * Determines if the design technique has been performed already.
     *
     * @return true if design technique has been generated already; false
     * otherwise
     */
    public boolean matrixAlreadyGenerated();

    /**
     * returns number of experiments to run
     */

    public int getNumberOfExperiments();

    /** gets list of skipped runs */
    public IntegerArrayList getSkippedRuns();

    /** returns the design matrix for viewing in the guis */
    public String[][] getDesignMatrix() throws DesignDriverException;

    /** template for the design matrix */
    public int[][] getDesignMatrixTemplate() throws DesignDriverException;

    /** returns the design matrix as a design matrix object */
    public DesignMatrix getDesignMatrixObject() throws DesignDriverException;



    /**
     * Stores information in parameters for serialization into
     * SubflowHolder object.
     */
    public void store(AssocList parameters, AssocList options, DtAggregateVariable aggregate) throws DesignDriverException;

}
