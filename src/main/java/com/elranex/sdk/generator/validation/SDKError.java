package com.elranex.sdk.generator.validation;

import com.elranex.common.i18n.IString;

/**
 * SDKError is intended to be simple data class. No getters or 
 * setters use locks to aid in external sync'ing. Any sync to 
 * ensure values have been persisted should be done outside of 
 * SDKError.
 *
 */
public class SDKError
{
    /**
     * Levels are ordered so a higher value is more severe. SDKValidationEvent compares them with >
     * and treats SYSERROR as the top.
     */
    public static final int NONE    = 0;
    public static final int INFO    = 1;
    public static final int WARNING = 2;
    public static final int ERROR   = 3;
    public static final int SYSERROR = 4;
    
    /**
     * -1 while no property has been set.
     */
    private int propertyId = -1;
    private IString message = null;
    /**
     * Starts at NONE, but setSeverity can never store NONE again.
     */
    private int severity = NONE;
    
    /**
     * Get the IString message for this error. 
     * @return IString message describing the error
     */
    public IString getMessage()
    {
        return message;
    }
    
    /**
     * Returns the property surrounding this error.
     * @return int value of property that is associated with this error
     */
    public int getPropertyId()
    {
        return propertyId;
    }
    
    /**
     * Returns the severity level of this error.
     * @return severity of this error as an integer
     */
    public int getSeverity()
    {
        return severity;
    }
    
    /**
     * Sets the IString message defining this error.
     * @param message IString message defining this error
     */
    public void setMessage(IString message)
    {
        this.message = message;
    }
    
    /**
     * Sets the property surrounding this error
     * @param property int value of property associated with this error
     */
    public void setPropertyId(int property)
    {
        propertyId = property;
    }
    
    /**
     * Sets the severity of this error.
     * @param severity int value representing the severity of this error
     */
    public void setSeverity(int severity)
    {
        // Out-of-range values are clamped to INFO..SYSERROR. For example, 0 stores 1 and 9 stores
        // 4.
        if (severity < INFO)
            severity = INFO;
        else if (severity > SYSERROR)
            severity = SYSERROR;
        this.severity = severity;
    }

}
