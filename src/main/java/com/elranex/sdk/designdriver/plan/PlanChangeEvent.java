/*
 * Describes a change to a design plan: the plan is the event source, an integer code from the
 * constants below names the kind of change, and an optional object carries what changed.
 */
package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.vars.Variable;

import java.util.EventObject;

public class PlanChangeEvent extends EventObject {
    /**
     * Starts at -1, which matches none of the change codes; the constructor overwrites it.
     */
    protected int changeType = -1;
    protected Object changedObject = null;

    public static int TECHNIQUE_CHANGED = 1;
    public static int EXECUTION_OPTION_CHANGED = 2;
    public static int PARAMETER_LIST_CHANGED = 3;
    public static int PARAMETER_ADDED = 4;
    public static int PARAMETER_REMOVED = 5;

    public PlanChangeEvent(DesignPlan plan, int changeType, Object changedObject) {
        super(plan);
        this.changeType = changeType;
        this.changedObject = changedObject;
    }

    /**
     * The constructor accepts only a DesignPlan as source, so this cast returns the plan that was
     * passed in.
     */
    public DesignPlan getPlan() {
        return (DesignPlan)source;
    }

    public int getChangeType() {
        return changeType;
    }

    public Object getChangedObject() {
        return changedObject;
    }

    /**
     * Returns the changed object if it is a Variable, otherwise null.
     */
    public Variable getParameter() {
        if(changedObject != null && changedObject instanceof Variable) {
            return (Variable)changedObject;
        }
        return null;
    }

} // end class PlanChangeEvent
