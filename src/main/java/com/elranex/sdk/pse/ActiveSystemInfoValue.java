package com.elranex.sdk.pse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The <code>ActiveSystemInfoValue</code> class aggregates information about stations, jobs and work items.
 */
public class ActiveSystemInfoValue implements Serializable {
    /**
     * Serialized form version; sender and receiver must agree on it.
     */
    static final long serialVersionUID = 2L;
	private ArrayList stationList = new ArrayList();
	private ArrayList jobList = new ArrayList();
	private HashMap workitemJobMap = new HashMap();
	private HashMap workitemStationMap = new HashMap();
	private int pendingWICount = 0;
	/**
	 * Constructs a <code>ActiveSystemInfoValue</code> object.
	 *
	 */
	public ActiveSystemInfoValue() {
	}

	/**
	 * @return Collection of station value objects.
	 */
	public Collection getStationList() {
		// Returns the live internal list, so caller changes alter this object.
		return stationList;
	}

	/**
	 * Get the current total pending work item count
	 * @return work item count
	 */
	public int getPendingWICount() {
		return pendingWICount;
	}
	
	/**
	 * Set the total count of pending work items.
	 *
	 * @param workItemCount  The new work item count
	 */
	public void setPendingWICount(int workItemCount){
		pendingWICount = workItemCount;
	}
	
	/**
	 * Sets the station list.  This routine will clear the internal arraylist and set
	 * this collection as the new list.
	 *
	 * @param newList  The new list of station value objects.
	 */
	public void setStationList(Collection newList) {
		// Elements are copied in after clearing. Passing this object's own list empties it,
		// because it is cleared before the copy. A null list leaves it empty.
		stationList.clear();
		if(newList != null){
			stationList.addAll(newList);
		}
	}

	/**
	 * @return Collection of job value objects.
	 */
	public Collection getJobList() {
		return jobList;
	}

	/**
	 * Sets the job value object list.  This routine will clear the internal arraylist and set
	 * this collection as the new collection.
	 *
	 * @param newList  The new list of job value objects. 
	 */
	public void setJobList(Collection newList) {
		jobList.clear();
		if(newList != null){
			jobList.addAll(newList);
		}
	}

	/**
	 * Returns all work item value objects by the given job id.
	 *
	 * @param jobId   The id of the job that the work items should belong to.
	 *
	 * @return collection of workitem value objects
	 */
	public Collection getWorkitemsByJobId(String jobId) {
		// An unknown job ID yields a new empty list rather than null, and items added to that list
		// are not stored.
		Collection ret = (Collection)workitemJobMap.get(jobId);
		if(ret == null){
			ret = new ArrayList();
		}
		return ret;
	}
	
	/**
	 * Adds a map entry of key = stationId, value = Collection of work item value objects
	 * to a map of all Station id's -> collections work items.
	 *
	 * @param stationId  Station running the workitem.
	 * @param workitems  Collection of work item vaue objects in process by the station
	 */
	public void setWorkitemsByStation(String stationId, Collection workitems) {
		if((workitems != null) && (stationId != null)){
			// The collection is stored by reference and replaces any earlier entry for the
			// station; a null ID or collection is ignored.
			workitemStationMap.put(stationId, workitems);
		}
	}

	/**
	 * Returns all work item value objects by the station id
	 *
	 * @param stationId   The id of the station
	 *
	 * @return collection of work item value objects
	 */
	public Collection getWorkitemsByStation(String stationId) {
		Collection ret = (Collection)workitemStationMap.get(stationId);
		if(ret == null){
			ret = new ArrayList();
		}		
		
		return ret;
	}	
	
	/**
	 * Adds a map entry of key = jobId, value = Collection of work item value objects
	 * to a map of all job id's -> collections work items.
	 *
	 * @param jobId      Job the workitems belong to
	 * @param workitems  Collection of work item vaue objects in process by the station
	 */
	public void setWorkitemsByJobId(String jobId, Collection workitems) {
		if((workitems != null) && (jobId != null)){
			// As with stations, this stores by reference and replaces earlier entries; null
			// arguments are ignored.
			workitemJobMap.put(jobId, workitems);
		}
	}	
}
