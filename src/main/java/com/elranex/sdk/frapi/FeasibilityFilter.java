package com.elranex.sdk.frapi;

import com.elranex.sdk.resmgr.ResMgr;

import java.io.Serializable;

/**
 * <p>
 * This is a utility enum to define the different filters possible within the queryOpen API.
 * Displayable string values for each filter type is also available.
 * </p>
 *
 */
public enum FeasibilityFilter implements Serializable {

	/** No filter; return all rows of data */
    SHOW_ALL(ResMgr.getMessage(FeasibilityFilter.class, 5760, "Show All")),
    /**
     * Return all rows of data with any dataTag of
     * DtResultDefinitions.VIOLATED_CONSTRAINTS or DtResultDefinitions.CONVERGENCE_ERROR
     */
    SHOW_INFEASIBLE_ONLY(ResMgr.getMessage(FeasibilityFilter.class, 76453, "Show Infeasible Only")),
    /**
     * Return all rows of data which contain no dataTags
     */
    SHOW_FEASIBLE_ONLY(ResMgr.getMessage(FeasibilityFilter.class, 48953, "Show Feasible Only")),
    /**
     * Return only improving designs
     */
    SHOW_ALL_IMPROVING(ResMgr.getMessage(FeasibilityFilter.class, 34796, "Show Only Improving Designs")),
    /**
     * In the context of a query for two or more variables, return data which is both feasible and
     * improves upon any previous feasible design (i.e., better objective)
     */
    SHOW_FEASIBLE_IMPROVING(ResMgr.getMessage(FeasibilityFilter.class, 8239, "Show Only Improving Feasible Designs")),
    /**
     * In the context of a query for two or more variables, return data which is either feasible
     * or infeasible and improves upon any previous infeasible design (i.e., smaller maximumConstraint)
     */
    SHOW_INFEASIBLE_IMPROVING(ResMgr.getMessage(FeasibilityFilter.class, 30192, "Show Only Improving Infeasible Designs"));

	
	/**
	 * Java serializes enum constants by name and ignores this field for enums.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The text is resolved once, when the enum class is initialized, and never changes afterwards.
	 */
	private String displayName;

	/**
	 * Creates a feasibility filter based on given description. 
	 * @param displayName the description of the feasibility filter.
	 */
	private FeasibilityFilter(String displayName){
		// Each constant passes its localized text here, with the English string as fallback.
		this.displayName = displayName;
	}
	
    /**
     * Gets the description of the feasibility filter.
     * @return the description of the feasibility filter.
     */
    public String getDisplayName() {
        return displayName;
    }
}
