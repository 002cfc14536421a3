package com.elranex.sdk.visual.options;

/**
 * This interface describes the default visual options
 * for a parallel coordinate visual
 * 
 *
 */
public interface ParallelCoordinateVisualOptions
	extends AbstractVisualOptions2D
{
	/**
	 * Shared key prefix. NORMALIZE becomes "ParallelCoord-Options-Normalize" and FILTERED_RUNS
	 * becomes "ParallelCoord-Options-FilteredRuns".
	 */
	public static final String
	PARALLELCOORD_OPTIONS = "ParallelCoord-Options";
	
	public static final String
	NORMALIZE = PARALLELCOORD_OPTIONS + "-Normalize";
	
	public static final String
	FILTERED_RUNS = PARALLELCOORD_OPTIONS + "-FilteredRuns";
	
	/**
	 * MAX and MIN are plain labels, not prefixed keys.
	 */
	public static final String
	MAX = "Maximum";
	
	public static final String
	MIN = "Minimum";
	
	/**
	 * When the visual collection as a whole is between 0 and 1.
	 * Otherwise, it will be scale to roughly that range.
	 * 
	 * @param normalize
	 */
	public void setNormalizeData(boolean normalize);
	
	/**
	 * When the visual collection as a whole is between 0 and 1.
	 * Otherwise, it will be scale to roughly that range.
	 * 
	 * @return  true if the data is normalized.
	 */
	public boolean isNormalized() throws OptionNotSetException;
	
	/**
	 * Only show a certain subset of the cases/runs. This must be
	 * a list of 0-based values integers and must have a one-to-one
	 * correspondence with the data length of any added pcp data.
	 * 
	 * @param filteredRuns
	 */
	public void setFilteredRuns(int[] filteredRuns);
	
	/**
	 * Obtain the case numbers that need to show.
	 * 
	 * @return 0-based case numbers that need to be visible, regardless
	 * if the global filter is in use or not.
	 */
	public int[] getFilteredRuns();
	
	/**
	 * If true, this will cause the local filters not to be applied.
	 * 
	 * @param useGlobalFilters
	 */
	public void setUseGlobalFilters(boolean useGlobalFilters);
	
	/**
	 * Whether to use global filtering instead of local filtering.
	 * 
	 * @return true if global filters are used
	 */
	public boolean useGlobalFilters();                

	/**
	 * Bounds are stored per dimension name, one minimum for each.
	 */
	public void setMinimum(String dimension, double value);
	
	/**
	 * Throws when this dimension has no minimum, so check hasMinimum first.
	 */
	public double getMinimum(String dimension) throws OptionNotSetException;
	
	public boolean hasMinimum(String dimension);
	
	/**
	 * Maximum bounds work the same way as minimums, with hasMaximum guarding getMaximum.
	 */
	public void setMaximum(String dimension, double value);
	
	public double getMaximum(String dimension) throws OptionNotSetException;
	
	public boolean hasMaximum(String dimension);
	
	/**
	 * Sets flag that determines if menu will be shown or not
	 * 
	 * @param suppressMenu Implementers should set suppressMenu flag to this value
	 */
	public void setSuppressMenu(boolean suppressMenu);
	
	/**
	 * Retrieves suppress menu flag
	 * 
	 * @return True if menu is to be hidden False otherwise
	 */
	public boolean getSuppressMenu() throws OptionNotSetException;
}
