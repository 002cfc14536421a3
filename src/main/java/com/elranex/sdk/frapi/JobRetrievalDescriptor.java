package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class to describe which jobs should be retrieved for building the result
 * set. The methods in this object should be used to retrieve the jobs for
 * result set description purposes
 */
public class JobRetrievalDescriptor implements Serializable,
    Comparable<JobRetrievalDescriptor>
{
    private static final transient Class<JobRetrievalDescriptor> CLASS =
        JobRetrievalDescriptor.class;
        
    static final long serialVersionUID = 1L;

    private static final int JOB_TYPE_LIST = 1;
    
    private int type = JOB_TYPE_LIST;

    // sorted list of job Ids
    private List<String> jobIdList;
    
    /**
     * Sum of the String hash codes of the IDs, set in init, or on first use after
     * deserialization. A sum does not depend on order, so any arrangement of the same IDs gives
     * the same value.
     */
    private transient int hashCode = 0;

    /**
     * Constructor with an explicit descriptor type
     */
    private JobRetrievalDescriptor(final int type) 
    {
        this.type = type;
    }

    /**
     * Constructor - get results for a specific sequential job within the
     *               current flow.
     * @param jobId the unique identifier for the job
     * @throws ResultException
     */
    public JobRetrievalDescriptor(String jobId) throws ResultException
    {
        // A null ID is rejected here because init hashes every element, and a null would fail
        // there with a NullPointerException.
        if (jobId == null)
        {
            throw new ResultException(new IString(
                CLASS, 76464,
                "job ID cannot be null"));
        }

        // This is a one-element list, which init keeps without copying or sorting.
        List<String> myJobIdList = new ArrayList<String>();
        myJobIdList.add(jobId);

        init(myJobIdList);
    }

    /**
     * Constructor
     * @param jobIdList List of Strings of job Ids to retrieve results for
     * @throws ResultException
     */
    public JobRetrievalDescriptor(List<String> jobIdList) 
        throws ResultException
    {
        init(jobIdList);
    }

    /**
     * Method to set the job retrieval query
     * @param jobIdList List of Strings of job Ids to retrieve results for
     * @throws ResultException
     */
    private void init(List<String> jobIdList) throws ResultException
    {
        if (jobIdList == null)
        {
            throw new ResultException(new IString(
                CLASS, 23994,
                "job ID list cannot be null"));
        }

        this.type = JOB_TYPE_LIST;
        // Lists of zero or one ID are stored as given, so the caller's list object is shared.
        // Larger lists are replaced below by a sorted copy, which leaves the caller's order
        // untouched.
        this.jobIdList = jobIdList;
        
        // If there is more than one jobId, then
        // sort the list - we do this so that the equals() can compare
        // two descriptors most efficiently
        if (this.jobIdList.size() > 1)
        {
            // Sorting into natural String order lets compareTo and equals compare element by
            // element, so ["b","a"] and ["a","b"] become equal. A null element makes the sort
            // throw NullPointerException.
            this.jobIdList = new ArrayList<String>(jobIdList);
            Collections.sort(this.jobIdList);
        }

        // This loop reads the parameter list, which holds the same IDs as the stored one. Summing
        // hashes does not depend on order, so the unsorted list gives the same total.
        int numJobIds = jobIdList.size();
        for (int i = 0; i < numJobIds; i++)
        {
            this.hashCode += jobIdList.get(i).hashCode();
        }
    }
    
    /**
     * get list of  Job Ids in the query descriptor
     * @return A list of the job Ids in the descriptor
     */
    public List<String> getJobIdList() throws ResultException
    {
        return jobIdList;
    }
    
    /**
     * Is the specified job in this job retrieval descriptor
     * @return true if yes, false otherwise
     */
    public boolean isJobInDescriptor(String jobId) throws ResultException
    {
        // This is a linear scan, and a null jobId never matches, so it yields false.
        boolean isJobInDescriptor = false;
        int numJobIds = jobIdList.size();
        for (int i = 0; i < numJobIds; i++)
        {
            if (jobIdList.get(i).equals(jobId))
            {
                isJobInDescriptor = true;
                break;
            }
        }

        return isJobInDescriptor;
    }

    /**
     * Returns the hashCode for this query descriptor
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        if (hashCode == 0 && jobIdList != null)
        {
            int sum = 0;
            for (String jobId : jobIdList)
            {
                sum += jobId.hashCode();
            }
            hashCode = sum;
        }
        return hashCode;
    }

    /**
     * Compares this descriptor with another descriptor
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        // Equality is defined through compareTo. Two descriptors are equal exactly when their
        // sorted ID lists match element by element.
        if (obj instanceof JobRetrievalDescriptor &&
            (this.compareTo((JobRetrievalDescriptor)obj) == 0))
        {
            isEqual = true;
        }

        return isEqual;
    }

    /**
     * Compare a descriptor to this descriptor
     *
     * @param descriptor The descriptor to compare to this one
     * @return 0 if they are equal, otherwise a non-zero value.
     */
    public int compareTo(JobRetrievalDescriptor descriptor)
    {
        // verify we're comparing with a compatible class
        int result = 0;
        if (descriptor instanceof JobRetrievalDescriptor)
        {
            JobRetrievalDescriptor t_descriptor =
                descriptor;
            
            // Compare number of jobs
            int thisNumJobs = this.jobIdList.size();
            int otherNumJobs = t_descriptor.jobIdList.size();

            // Descriptors with more IDs sort first: 3 IDs against 2 yields -1.
            if (thisNumJobs < otherNumJobs)
            {
                result = 1;
            }
            else if (thisNumJobs > otherNumJobs)
            {
                result = -1;
            }
            else
            {
                // With equal lengths, the first differing ID in sorted order decides. If all IDs
                // match, the result is 0.
                for(int i = 0; i < thisNumJobs; i++)
                {
                    result = this.jobIdList.get(i).compareTo(
                               t_descriptor.jobIdList.get(i));

                    if (result != 0)
                    {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Produce a string describing the query descriptor
     * @return String describing the query descriptor
     */
    public String toString()
    {
        // use the hyphen character as the delimiter between query parms.
        StringBuffer queryKey = new StringBuffer(64);

        // IDs are joined with hyphens in stored, sorted order, e.g. ["b","a"] prints as "a-b".
        int numJobIds = this.jobIdList.size();
        for (int i = 0; i < numJobIds; i++)
        {
            if (i != 0)
            {
                queryKey.append("-");
            }
            queryKey.append(this.jobIdList.get(i));
        }

        return queryKey.toString();
    }
}
