package com.elranex.sdk.runtime;

import java.util.Collection;

/**
 * Structure for carrying information on requested components.
 * It is really composed of two non common structures:
 * One  that is sharable across models
 * One that should be restricted to per model only.
 * 
 */
public interface JobViewData {
	
	public String getName();
	public void setName(String name);
	
	/**
	 * Both lookups take a component path, despite the parameter name. Sharable and non-sharable
	 * data are kept in separate collections.
	 */
	public ComponentJobViewDataSharable getComponentJobViewDataSharableByPath(String name);

	public Collection<ComponentJobViewDataSharable> getComponentJobViewDataSharableList();
	
	public ComponentJobViewDataNonSharable getComponentJobViewDataNonSharableByPath(String name);

	public Collection<ComponentJobViewDataNonSharable> getComponentJobViewDataNonSharableList();
	
	/**
	 * Return the model directory associated with this JobViewData object, or
	 * null if none is registered.
	 * 
	 * @return String directory of the model associated with this job view data.
	 */
	public String getModelDir();

	/**
	 * Set the model directory associated with this JobViewData object.
	 * @param modelDir String pathname of the model
	 */
	public void setModelDir(String modelDir);

}
