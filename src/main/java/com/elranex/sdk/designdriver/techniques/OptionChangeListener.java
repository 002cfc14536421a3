/*
 * Callback for OptionChangeEvent; DesignTechnique extends it, so every technique reacts to option
 * changes.
 */
package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.TechniqueException;

public interface OptionChangeListener 
{
    public void optionChanged(OptionChangeEvent evt) throws TechniqueException;
}
