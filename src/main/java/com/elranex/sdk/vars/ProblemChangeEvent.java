package com.elranex.sdk.vars;

import java.util.EventObject;

/**
 * Event to signify whether a problem attribute has changed or not
 */
public class ProblemChangeEvent extends EventObject
{
    /**
     * UNKNOWN_ATTR (-1) is only an initial value. The constructor always overwrites it with the id
     * it is given.
     */
    protected int changedAttribute = ProblemInfo.UNKNOWN_ATTR;
    private VariableReference varRef;

    /**
     * Creates a ProblemChangeEvent.
     * @param varRef The variable reference who's problem data changed.
     * @param changedAttribute canonical identifier representing the variable attribute that changed.
     * @see com.elranex.sdk.vars.ProblemInfo
     */
    public ProblemChangeEvent(VariableReference varRef, int changedAttribute)
    {
        // The source is an empty string rather than the reference, because EventObject rejects a
        // null source. Use getVariableReference to reach the variable, not getSource.
        super("");
        this.changedAttribute = changedAttribute;
        // The reference is stored without a null check, so getVariableReference may return null.
        this.varRef = varRef;
    }

    /**
     * Returns the id of the attribute that changed.
     * @return the id of the attribute that changed. 
     */
    public int getChangedAttribute() { return changedAttribute; }

    /**
     * Returns the reference to the variable whose problem info changed.
     * @return the reference.
     */
    public VariableReference getVariableReference()
    {
        return varRef;
    }
}
