package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.vars.VariableReference;

/**
 * Decides which rows a VariableBean shows.
 */
public interface VariableReferenceFilter
{
    /**
     * Whether the variable reference is shown.
     *
     * @param varRef the reference of the row
     * @param parent the container the row is in, or null at the top level
     * @param path the path of the component that owns the variable, or null when unknown
     */
    public boolean isDisplayable(VariableReference varRef, VariableContainer parent, DtComponentPath path);

    /**
     * Whether the container row is shown.
     */
    public boolean isDisplayable(VariableContainer container);
}
