package com.elranex.sdk.generator;

/**
 * <p>
 * Event sent to an <code>SDKChangeListener</code> when a property of an SDK object changes.
 * The property is named by one of the <code>SDKDescription.ID_XXX</code> codes (or the property
 * id of a <code>SourceFile</code>), and the event carries the value before and after the change.
 * </p>
 */
public class SDKChangeEvent
{
    /** The integer code of the property that changed. */
    private int propertyId;

    /** The value of the property before the change; may be null. */
    private Object oldValue;

    /** The value of the property after the change; may be null. */
    private Object newValue;

    /**
     * Constructs an event for a changed property.
     *
     * @param propertyId One of the integer codes for the object's properties.
     * @param oldValue The previous value of the property.
     * @param newValue The new value of the property.
     */
    public SDKChangeEvent(int propertyId, Object oldValue, Object newValue)
    {
        this.propertyId = propertyId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the integer code of the property that changed.
     */
    public int getPropertyId()
    {
        return propertyId;
    }

    /**
     * Returns the value of the property before the change.
     */
    public Object getOldValue()
    {
        return oldValue;
    }

    /**
     * Returns the value of the property after the change.
     */
    public Object getNewValue()
    {
        return newValue;
    }

    /**
     * Overrides Object.toString.
     */
    public String toString()
    {
        return "SDKChangeEvent[" + propertyId + ": " + oldValue + " -> " + newValue + "]";
    }
}
