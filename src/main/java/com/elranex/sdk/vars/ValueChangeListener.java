package com.elranex.sdk.vars;

/**
 * Defines the interface for receiving notifications of value changes 
 * for a particular value.
 */
public interface ValueChangeListener
{
    /**
     * Called when the value has changed.
     * @param event A description of the event
     */
    public void valueChanged(ValueChangeEvent event) throws VariableException;
}
