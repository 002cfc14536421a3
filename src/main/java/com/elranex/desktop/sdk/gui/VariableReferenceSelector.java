package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.VariableReference;

/**
 * Decides which rows of a VariableBean the user may select. Rows that are not selectable are shown
 * but cannot be picked.
 */
public interface VariableReferenceSelector
{
    public boolean isSelectable(VariableContainer container);

    /**
     * @param parent the container the row is in, or null at the top level
     */
    public boolean isSelectable(VariableReference varRef, VariableContainer parent);
}
