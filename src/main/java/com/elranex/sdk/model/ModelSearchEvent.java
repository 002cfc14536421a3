package com.elranex.sdk.model;

import java.util.List;

/**
 * ModelSearchEvent encapsulates the result of a model search. Provided
 * via callback, the ModelSearchEvent contains reported elements via 
 * path (XPath notation) and type (defined in {@link com.elranex.sdk.model.ModelSearchCriteria}).
 */
public class ModelSearchEvent
{
	/**
	 * Stored as passed in, not copied, so later changes to the caller's list show through
	 * getElementPaths().
	 */
	private List modelElements;
	private long searchId;
	/**
	 * Listeners match events by searchId; only the final event of a search carries true.
	 */
	private boolean isLastEvent;
	
	/**
	 * Creates a new instance with the specified List.
	 *
	 * @param elements the list of elements.
	 * @param id the search ID.
	 * @param lastEvent whether this is the last event for the search.
	 */
	public ModelSearchEvent(List elements, long id, boolean lastEvent)
	{
		modelElements = elements;
		searchId = id;
		isLastEvent = lastEvent;
	}
	
	/**
	 * Gets the list of elements for this event.
	 *
	 * @return the list of elements.
	 */
	public List getElementPaths()
	{
		return modelElements;
	}
	
	/**
	 * Gets this event's search ID.
	 *
	 * @return this event's search ID.
	 */
	public long getSearchId()
	{
		return searchId;
	}
	
	/**
	 * Reports whether this is the last event for the search.
	 *
	 * @return true if this is the last ModelSearchEvent for this search, false otherwise.
	 */
	public boolean isLastEvent()
	{
		return isLastEvent;
	}
}
