package com.elranex.sdk.runtime;

import com.elranex.sdk.frapi.FeasibilityFilter;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ValueMinMax;

import java.util.List;
import java.util.Map;

/**
 * The part of job view data that may be shared across models. Most lookups take a parameter or
 * response name. getMinMax and getFormulation return null when the name does not identify the same
 * variable in both the component and the model, so callers must check for null. The two var-list
 * methods name the variables those lookups can answer for. The alias map may also be null when no
 * parameter has an alias. A null feasibility filter means no filtering. The Pareto-only and
 * exact-only flags come from the user's preference stored in the model document, and exact runs
 * include task list runs.
 */
public interface ComponentJobViewDataSharable {

	/**
	 * Get the XML based visualization data for the indicated component
	 * @return {@link String} XML representing visualization data.
	 */
	public String getVisualXML();
	
	/**
	 * Get the information regarding Minimums for each variable in the indicated list.
	 * @param name {@link String} name of the parameter or response being questioned
	 * @return <code>ValueMinMax</code> object for the indicated parameter or response.
	 * The returned value will be null if the name does not identify
     * the same parameter/response for both the component and the model.
	 */
	public ValueMinMax getMinMax(String name);
	
	/**
	 * Get the formulation information for the indicated parameter or response.
	 * @param name {@link String} name of the parameter or response being questioned
	 * @return <code>ProblemInfo</code> object for the indicated parameter or response.
	 * The returned value will be null if the name does not identify
     * the same parameter/response for both the component and the model.
	 */
	public ProblemInfo getFormulation(String name);
	
	/**
	 * Get the list of the parameter/response names for which the present component 
	 * can provide a MinMax value.
	 * @return <code>List</code> of {@link String} elements representing the variable names.
	 */
	public List<String> getMinMaxVarList();
	
	/**
	 * Get the list of the parameter/response names for which the present component 
	 * can provide a formulation value.
	 * @return <code>List</code> of {@link String} elements representing the variable names.
	 */
	public List<String> getFormulationVarList();
	
	/**
	 * Get the parameter name to alias map for displaying the scale and 
	 * axis titles of the plot
	 * @return <code>Map</code> with the parameter name string as the key and parameter
	 * alias string as the corresponding value. null can be returned if there are no 
	 * parameters with an alias.
	 */
	public Map<String, String> getParameterAliasMap();

	/**
	 * Get the global component ID of the component which owns this
	 * Job View data
	 * @return <code>String</code> representing the global comp ID.
	 */
	public String getComponentId();
	
	/**
	 * Get the local component path to the component which owns this
	 * Job View data
	 * @return <code>String</code> representing the local comp path.
	 */
	public String getComponentPath();
	
	/**
	 * Returns true if the job view data is showing Pareto points only.
	 * @return boolean user's preference specified in the model document.
	 */
	public boolean isShowParetoPointsOnly();
	
	/**
	 * Returns true if the job view data is showing Exact runs only.
	 * Note: exact includes task list runs
	 * @return boolean user's preference specified in the model document.
	 */
	public boolean isShowExactRunsOnly();
	
	/**
	 * Get the current feasibility grade filter that is being
	 * applied to the job view.
	 * 
	 * @return FeasibilityFilter the currently applied filter, or null if no filter is applied.
	 */
	public FeasibilityFilter getFeasibilityGradeFilter();

	/**
	 * Set the feasibility grade filter that should be applied
	 * to the job view.
	 * 
	 * @param filter  The new feasibility filter to apply (may be null)
	 */
	public void setFeasibilityGradeFilter(FeasibilityFilter filter);
}
