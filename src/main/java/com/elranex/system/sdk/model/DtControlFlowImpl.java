/*
 * Holds one control-flow edge between two components, plus a condition and a label; a null end
 * means the workflow start or end. Each setter compares the new value with the current one. Only
 * on a real change does it store the value and fire a CHANGED element event with a flow-specific
 * change type. compareTo and toString read both ends by their component names.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A control flow between two child components of a process; a null end stands for the start (from)
 * or the end (to) of the workflow.
 */
public class DtControlFlowImpl extends DtModelElementImpl implements DtControlFlow
{
    private DtComponent from;
    private DtComponent to;
    /**
     * Condition and label are never null, because the setters turn null into the empty string;
     * clearing with null and clearing with "" are the same change.
     */
    private String condition = "";
    private String label = "";

    public DtControlFlowImpl(DtComponent from, DtComponent to)
    {
        this.from = from;
        this.to = to;
    }

    public DtComponent getFrom() throws DtModelException
    {
        return from;
    }

    public DtComponent getTo() throws DtModelException
    {
        return to;
    }

    public void setFrom(DtComponent newFrom) throws DtModelException
    {
        // Ends are compared by identity, so setting the same component again fires no event.
        if (newFrom == from)
            return;
        DtComponent old = from;
        // The field is updated before the event fires, so listeners that read getFrom see the new
        // end.
        from = newFrom;
        fireElementChanged(DtModelEvent.CHANGED_FLOW_FROM, old, newFrom);
    }

    public void setTo(DtComponent newTo) throws DtModelException
    {
        if (newTo == to)
            return;
        DtComponent old = to;
        to = newTo;
        fireElementChanged(DtModelEvent.CHANGED_FLOW_TO, old, newTo);
    }

    public String getCondition() throws DtModelException
    {
        return condition;
    }

    public void setCondition(String pCondition) throws DtModelException
    {
        if (pCondition == null)
            pCondition = "";
        if (pCondition.equals(condition))
            return;
        String old = condition;
        condition = pCondition;
        fireElementChanged(DtModelEvent.CHANGED_FLOW_CONDITION, old, pCondition);
    }

    public String getLabel() throws DtModelException
    {
        return label;
    }

    public void setLabel(String newLabel) throws DtModelException
    {
        if (newLabel == null)
            newLabel = "";
        if (newLabel.equals(label))
            return;
        String old = label;
        label = newLabel;
        fireElementChanged(DtModelEvent.CHANGED_FLOW_LABEL, old, newLabel);
    }

    /**
     * Orders flows by the names of their ends (start first, end last).
     */
    public int compareTo(DtControlFlow other)
    {
        try
        {
            // Null from-ends sort first and null to-ends sort last. For example, start->A sorts
            // before A->B, and A->B sorts before A->end, because B is non-null against a null
            // to-end and gives -1.
            int c = compareNames(from, other.getFrom(), true);
            if (c != 0)
                return c;
            return compareNames(to, other.getTo(), false);
        }
        catch (DtModelException e)
        {
            // A name that cannot be read makes the two flows compare as equal rather than breaking
            // the sort.
            return 0;
        }
    }

    private static int compareNames(DtComponent a, DtComponent b, boolean nullFirst) throws DtModelException
    {
        // The identity check also covers two nulls, which compare equal.
        if (a == b)
            return 0;
        if (a == null)
            return nullFirst ? -1 : 1;
        if (b == null)
            return nullFirst ? 1 : -1;
        // Two distinct components with the same name compare as equal here.
        return a.getName().compareTo(b.getName());
    }

    public String toString()
    {
        try
        {
            return "ControlFlow[" + (from == null ? "start" : from.getName()) + " -> "
                + (to == null ? "end" : to.getName()) + "]";
        }
        catch (DtModelException e)
        {
            return "ControlFlow";
        }
    }
}
