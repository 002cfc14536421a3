package com.elranex.sdk.designdriver.techniques;

import java.util.EventObject;

/**
 * Fired when a technique is selected. The source must be non-null; the technique field may be
 * null.
 */
public class TechniqueSelectionEvent extends EventObject
{
    private DesignTechnique technique = null;

    /**
     * Creates an event describing a technique selection.
     */
    public TechniqueSelectionEvent(Object source, DesignTechnique technique)
    {
        super(source);
        this.technique = technique;
    }

    /**
     * Returns a reference to the technique that is selected.
     */
    public DesignTechnique getTechnique()
    {
        return technique;
    }
}
