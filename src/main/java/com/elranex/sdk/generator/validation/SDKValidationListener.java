/*
 * Receives validation events and names the model property ids it listens to.
 */
package com.elranex.sdk.generator.validation;

public interface SDKValidationListener
{
    public void sdkValidationEventOccured(SDKValidationEvent event);
    public int[] getModelProperties();
}
