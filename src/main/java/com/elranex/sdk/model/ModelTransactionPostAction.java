package com.elranex.sdk.model;

/**
 * This interface provides for actions that need to be called by the
 * model to perform actions around an event before any listeners have
 * seen it.
 */
public interface ModelTransactionPostAction
{
    /**
     * This method is called immediately before the event is published
     * allowing aspects of the model to be updated prior to event listeners
     * consuming the event.
     */
    public void preEventHandlingAction();
    /**
     * This method is called immediately after the event is published
     * allowing aspect of the model to be updated after all listeners have
     * consumed the event.
     */
    public void postEventHandlingAction();
}
