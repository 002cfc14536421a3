package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

import java.util.EventObject;

/**
 * Sent when a variable is added to or removed from the list of a variable chooser.
 */
public class VariableListEvent extends EventObject
{
    public static final int VARIABLE_ADDED = 0;
    public static final int VARIABLE_REMOVED = 1;
    public static final int VARIABLE_CHANGED = 2;

    private final int eventType;
    private final VariableReference variable;

    public VariableListEvent(Object source, int eventType, VariableReference variable)
    {
        super(source);
        this.eventType = eventType;
        this.variable = variable;
    }

    /**
     * VARIABLE_ADDED, VARIABLE_REMOVED or VARIABLE_CHANGED.
     */
    public int getEventType()
    {
        return eventType;
    }

    public VariableReference getVariable()
    {
        return variable;
    }
}
