package com.elranex.sdk.generator;

/**
 * getModelProperties tells the caller which model properties this listener wants change events
 * for.
 */
public interface SDKChangeListener
{
    /**
     * The specified property has changed.
     *
     * @param changeEvent the event that occurred
     */
    public void sdkPropertyChanged(SDKChangeEvent changeEvent);

    /**
     * This method gets called to let the implementing object know
     * which property settings are being listened to.
     *
     * @return the model properties we need to listen to
     */
    public int[] getModelProperties();
}
