/*
 * Event for TechniqueChangeListener naming the DesignTechnique that changed; the source passed to
 * EventObject is separate and need not be that technique.
 */
package com.elranex.sdk.designdriver.techniques;

import java.util.EventObject;

public class TechniqueChangeEvent extends EventObject
{
    private DesignTechnique technique = null;
    
    public TechniqueChangeEvent(Object source, DesignTechnique technique)
    {
        super(source);
        this.technique = technique;
    }

    public DesignTechnique getTechnique()
    {
        return technique;
    }
}
