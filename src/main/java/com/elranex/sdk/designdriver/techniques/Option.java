package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.parameters.Attribute;

/**
 * Defines an option for a design driver technique.
 */
public interface Option extends Attribute
{
    /**
     * Adds an option change listener.
     */
    public void addOptionChangeListener(OptionChangeListener listener);

    /**
     * Removes an option change listener.
     */
    public void removeOptionChangeListener(OptionChangeListener listener);
}
