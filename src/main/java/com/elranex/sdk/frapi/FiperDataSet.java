package com.elranex.sdk.frapi;

import com.elranex.sdk.model.path.RuntimePathDescriptor;

/**
 * A dataset is named by parallel arrays from getNames and getIterationArray. Ordering comes from
 * raw Comparable, so compareTo takes Object and each implementation defines its own ordering.
 * toSimplifiedString must be compared without regard to name order.
 */
public interface FiperDataSet extends Comparable {

	/**
	 * Method to retrieve the RuntimePathDescriptor for this FiperDataSet.
	 * 
	 * @return a reference to the RuntimePathDescriptor for this FiperDataSet.
	 */
	public RuntimePathDescriptor getRuntimePathDescriptor();

	/**
	 * Method to retrieve the job ID associated with this FiperDataSet.
	 * 
	 * @return a reference to the job ID associated with this FiperDataSet.
	 */
	public String getJobId();

	/**
	 * Method to retrieve the FiperDataSet names that will be used to query the db
	 * 
	 * @return a reference to the array of FiperDataSet names.
	 */
	public String[] getNames();

	/**
	 * Method to retrieve the FiperDataSet iterations that will be used to query the
	 * db
	 * 
	 * @return a reference to the array of FiperDataSet iterations.
	 */
	public long[] getIterationArray();
	
	/**
	 * Return the lowest index across dataset numbers for which there was a change
	 * in one of the query variables.
	 * 
	 * @return the lowest index across dataset numbers for which there was a change
	 * in one of the query variables.
	 */
	public int getFirstChangeIndex();

	/**
	 * Return the highest index across dataset numbers for which there was a change
	 * in one of the query variables.
	 * 
	 * @return the highest index across dataset numbers for which there was a change
	 * in one of the query variables.
	 */
	public int getLastChangeIndex();

	/**
	 * This method returns a string representation of this FiperDataSet where
	 * multiple variables are separated by a comma instead of a semicolon. The order
	 * of the names are not significant so order should not be considered when two
	 * variable strings are compared.
	 * 
	 * @return the generated String.
	 */
	public String toSimplifiedString();

}
