package com.elranex.sdk.designdriver.plan;

import com.elranex.common.utils.DoubleArrayList;
import com.elranex.common.utils.IntegerArrayList;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.Value;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * An interface for design plan results.
 */
public interface PlanResults {

    /**
     * Label for the execution summary. getSummary is declared to return an empty string when there
     * is no summary. storeValue and storeValues fill entries that were not passed with NaN.
     * setAllowNaN(true) only stops the warnings for those NaNs and is off by default.
     */
    public static final String SUMMARY = "Execution Summary";

    /**
     * Set the plan associated with these results.
     * @param plan The associated plan.
     */
    public void setPlan(DesignPlan plan);

    /**
     * Sets the names of the input variables to be used in storing run results.
     * @param names The input variables.
     */
    public void setStoredInputs(Collection names);

    /**
     * Sets the names of the output variables to be used in storing run results.
     * @param names The output variables.
     */
    public void setStoredOutputs(Collection names);

    /**
     * Set the size of the arrays to hold the results.
     * @param size The number of samples, skipped runs, etc.
     */
    public void setResultSize(int size);

    /**
     * Sets the start time.
     * @param time the execution start time
     */
    public void setStartTime(Date time);

    /**
     * Gets the start time.
     * @return the execution start time
     */
    public Date getStartTime();


    /**
     * Generates a run results hash structure in the form of
     * "basic type parameter name" = basic type value
     *
     * For example, in for standard doubles, integers, strings,
     * the <key, value> pair would be
     *
     * <key=parameter Name, value = parameter value>
     *
     * But for reliabilities with exceedence response limits, the
     * <key, value> pair would be
     *
     * Reliability:
     * <key=Reliability-Response1:limit, value=probability value>
     * <key=Reliability-Response2:limit, value=probability value>
     * etc.
     *
     * @return HashMap results hash structure
     */
    public HashMap getResultParameterHash() throws DesignDriverException;

    /**
     * Get the results parameter tag
     */
    public String getResultsParameterTag();

    /**
     * Gets reference containing results hashtables.
     * @param runKeys Hashtables of results indexed by run numbers.
     * @return The results.
     */
    public HashMap getResults(Vector runKeys) throws DesignDriverException;

    /**
     * Gets reference containing result for a specific run.
     * @param runKeys Hashtables of results indexed by run numbers.
     * @param runNumber The run number (key).
     * @return The results.
     */
    public String getResult(Vector runKeys, String runNumber) throws DesignDriverException;

    /**
     * Stores a single run's results.
     * @param results The results from a run.
     * @throws RtException
     */
    public void storeRunResults(SubflowResults results) throws RtException;

    /**
     * storeRunResult stores a single result in the run results array based on the
     * hash of types key "basic type parameter name" = basic type value
     * To be used with getResultParameterHash().
     *
     * @param context      contextual information to set up system for results store
     * @param paramKey     parameter being stored
     */
    public double storeRunResult(Context context, String paramKey) throws RtException;

    /**
     * Stores all or in part of a single run's arrayed results.  Values that
     * have not been passed are replaced with NaNs.
     * @param runNumber The run's sequence number.
     * @param value The results from a run.
     * @throws DesignDriverException
     */
    public double storeValue(String runNumber, Value value) throws DesignDriverException;

    /**
     * Stores the entire array of a particular result but stores NaN
     * if the array is smaller than the result size.
     *
     * @param runNumber parameter key to store the values array under
     * @param values an array of values to store
     */
    public void storeValues(String runNumber, Value[] values) throws DesignDriverException;

    /**
     * Stores a single result in the run results array based on the
     * hash of types key "basic type parameter name" = basic type value
     * To be used with getResultParameterHash().
     *
     * @param paramKey     parameter being stored
     * @param value        parameter value
     */
    public void storeValue(String paramKey, double value);


    /**
     * Clears all run results.
     */
    public void clearRunResults();

    /**
     * Clear all plan results.
     */
    public void clear();

    /**
     * Gets the size, or number of samples(runs), of the run result arrays.
     * @return The number.
     */
    public int getNumberOfRuns();

    /**
     * Gets all of the stored run results hashtables.
     * @return HashMap of hashtables indexed by run numbers.
     */
    public HashMap getRunResults();

    /**
     * Gets all of the stored run results for a given parameter.
     * @param runNumber Parameter key.
     * @return List of stored values.
     */
    public DoubleArrayList getRunResults(String runNumber);

    /**
     * Gets all of the skipped parameters.
     * @return Collection of skipped parameters.
     */
    public Collection getSkippedParameters();

    /**
     * Stores best point results for an optimization run.
     * @param values Best point results.
     * @param bestObjective Best objective value.
     */
    public void storeBestPoint(SubflowResults values, double bestObjective);

    /**
     * Gets the best objective value.
     * @return The best objective.
     */
    public double getBestObjective();

    /**
     * Gets all stored best point results.
     * @return Best point results.
     */
    public SubflowResults getBestPoint();

    /**
     * Gets the final point of an optimization run.
     * @return Final point results.
     */
    public Object getFinalPoint();

    /**
     * Sets the final point of an optimization run.
     * @param point The final point.
     */
    public void setFinalPoint(Object point);

    /**
     * Gets the results summary string.
     * @return The summary results or an empty string if there are none.
     * @throws DesignDriverException
     */
    public String getSummary() throws DesignDriverException;

    /**
     * Writes out the results report.
     * @throws DesignDriverException
     */
    public void writeSummaryFile(String proposedFile) throws DesignDriverException;

    /**
     * Reorders all runwise results arrays and sets by index.
     * @param indexIn Vector of incoming set - maps analysis run number to data store index.
     * @param indexOut Vector of outgoing set - maps data store index to analysis run number.
     */
    public void reorderResultsByIndex(int[] indexIn, int[] indexOut) throws DesignDriverException;

    /**
     * Sets the flag that NaN is allowed and shouldn't write warning messages
     * this is primarily used to disable the whining for reliabilities
     *
     * @param allow, allow NaNs in DB without grief for reliabilities by default allow is false
     */
    public void setAllowNaN(boolean allow);

    /**
     * Sets the ordered list of discrete values for a discrete variable.
     * @param name The name of the variable.
     * @param values List of discrete values associated with the variable.
     */
    public void setDiscreteList(String name, List values);

    /**
     * Gets the given discrete values list.
     * @param name Discrete value list name.
     */
    public List getDiscreteList(String name);

    /**
     * Returns the discrete list value for the given index for the given
     * discrete name.
     * @param name Discrete value name.
     * @param index Index into discrete value list.
     * @return The discrete value.
     */
    public String getDiscreteValue(String name, int index);

    /**
     * Returns the discrete index for the given value.
     * @param name Discrete value name.
     * @param value Discrete value for which the index is desired.
     * @return Index into discrete value list for the given value.
     * @throws DesignDriverException
     */
    public String getDiscreteValue(String name, String value) throws DesignDriverException;

    /**
     * Sets a list of failed run numbers.
     * @param failed IntegerArrayList list of failed runs.
     */
    public void setFailedRuns(IntegerArrayList failed);

    /**
     * Gets the list of failed run numbers.
     * @return IntegerArrayList list of failed runs.
     */
    public IntegerArrayList getFailedRuns();

} // end interface PlanResults
