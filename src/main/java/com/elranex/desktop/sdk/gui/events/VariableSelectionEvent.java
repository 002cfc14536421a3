package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

import java.util.EventObject;

/**
 * Sent when the selected variable of a chooser changes.
 */
public class VariableSelectionEvent extends EventObject
{
    private final VariableReference variable;

    public VariableSelectionEvent(Object source, VariableReference variable)
    {
        super(source);
        this.variable = variable;
    }

    /**
     * The selected variable, or null when nothing is selected.
     */
    public VariableReference getVariable()
    {
        return variable;
    }
}
