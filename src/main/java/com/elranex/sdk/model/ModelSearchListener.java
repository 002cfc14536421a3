package com.elranex.sdk.model;

/**
 * ModelSearchListener indicates that implementing class expecting notification
 * of model search progress for user interface display.
 */
public interface ModelSearchListener
{
	/**
	 * Notifies the implemented class of search progress. Typically called while
	 * searching of a large model to update the UI with the latest results.
	 */
	public void foundElements(ModelSearchEvent event);
}
