package com.elranex.common.gui.event;

import com.elranex.sdk.vars.VariableReference;

import java.util.EventObject;

/**
 * Sent when an entry field is mapped to a parameter, or unmapped (null reference).
 */
public class ParameterMappedEvent extends EventObject
{
    private final VariableReference varRef;

    public ParameterMappedEvent(Object source, VariableReference varRef)
    {
        super(source);
        this.varRef = varRef;
    }

    /**
     * The parameter now mapped, or null when the mapping was removed.
     */
    public VariableReference getVariableReference()
    {
        return varRef;
    }
}
