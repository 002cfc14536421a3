package com.elranex.sdk.runtime;

import java.util.List;

/**
 * The part of job view data kept to one model. Exclude points are plain strings in X;Y;Name form,
 * one string per point.
 */
public interface ComponentJobViewDataNonSharable {

	/**
	 * Get the non XML based exclude points for the indicated component
	 @return <code>List</code> of exclude point strings in X;Y;Name format
	 */
	public List<String> getExcludePoints();
	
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
}
