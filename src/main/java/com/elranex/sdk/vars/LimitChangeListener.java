package com.elranex.sdk.vars;

/**
 * Defines the interface for receiving notifications of limit changes 
 * for a particular limit.
 */
public interface LimitChangeListener
{
    /**
     * Called when the limit has changed.
     * @param event A description of the event
     */
    public void limitChanged(LimitChangeEvent event) throws VariableException;
}
