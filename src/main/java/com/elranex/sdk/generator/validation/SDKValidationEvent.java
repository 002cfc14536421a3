package com.elranex.sdk.generator.validation;

import java.util.Iterator;
import java.util.List;

/**
 * SDKValidation event is a simple data pass class which organizes a set
 * of errors. No synchronized blocks are used since
 * this is not a living object, but simply a passed payload to be 
 * syncronized outside of this object.
 *  
 */
public class SDKValidationEvent
{
    /**
     * -1 only until the constructor runs; after that it is always at least NONE.
     */
    private int highestSeverity = -1;
    private List errorList = null;
    
    public SDKValidationEvent(List list)
    {
        // The list is kept as given, so later changes to it do not update the highest severity.
        errorList = list;
        calculateHighestSeverity();
    }
    
    public List getErrorList()
    {
        return errorList;
    }
    
    public int getHighestSeverity()
    {
        return highestSeverity;
    }

    /**
     * A null list, an empty list or only null entries give NONE. Every non-null entry must be an
     * SDKError or the cast fails.
     */
    private void calculateHighestSeverity()
    {
        int highest = SDKError.NONE;
        if (errorList != null)
        {
            Iterator iter = errorList.iterator();
            while (iter.hasNext())
            {
                SDKError current = (SDKError)iter.next();
                if (current != null)
                {
                    int currentSev = current.getSeverity();
                    if (currentSev > highest)
                    {                      
                        highest = currentSev;
                        // Nothing ranks above SYSERROR, so the rest of the list can be skipped.
                        if (highest == SDKError.SYSERROR) break;
                    }
                }
            }
        }
        highestSeverity = highest;
    }
}
