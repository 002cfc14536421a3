/*
 * Records a data flow between two variable references, each a variable plus optional array
 * indexes, and the aggregate members that the flow leaves out. Suppressions are held as variables,
 * except IDs given to addSuppressedId, which wait in a pending set. The suppression methods that
 * take or test a variable and getSuppressedVarIdList first call resolvePending. It moves each
 * pending ID to the variable list once a model manager is attached and knows that ID. Adding,
 * removing or clearing suppressions fires a CHANGED_DATAFLOW_SUPPRESSION_LIST event, while pending
 * IDs are added silently.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A data flow from one variable (or part of an array) to another. For flows between aggregates,
 * single members can be left out ("suppressed"); a member below a suppressed one is suppressed
 * implicitly.
 */
public class DtDataFlowImpl extends DtModelElementImpl implements DtDataFlow
{
    private final DataFlowVariableReferenceImpl fromRef;
    private final DataFlowVariableReferenceImpl toRef;
    /**
     * Kept in insertion order; membership is tested by identity through containsVar, not by
     * equals.
     */
    private final ArrayList<Variable> suppressedVars = new ArrayList<Variable>();
    /**
     * IDs not yet turned into variables; insertion order is kept and a repeated ID is stored once.
     */
    private final LinkedHashSet<String> pendingIds = new LinkedHashSet<String>();

    public DtDataFlowImpl(DtVariable from, int[] fromIndexes, DtVariable to, int[] toIndexes)
    {
        this.fromRef = new DataFlowVariableReferenceImpl(from, fromIndexes);
        this.toRef = new DataFlowVariableReferenceImpl(to, toIndexes);
    }

    public DtVariable getFrom() throws DtModelException
    {
        return (DtVariable) fromRef.getVariable();
    }

    public DtVariable getTo() throws DtModelException
    {
        return (DtVariable) toRef.getVariable();
    }

    public DataFlowVariableReference getFromReference() throws DtModelException
    {
        return fromRef;
    }

    public DataFlowVariableReference getToReference() throws DtModelException
    {
        return toRef;
    }

    public boolean isSame(DtDataFlow dataFlow) throws DtModelException
    {
        if (dataFlow == null)
            return false;
        // Both ends must match through the references' isSame; suppressions play no part.
        return fromRef.isSame(dataFlow.getFromReference()) && toRef.isSame(dataFlow.getToReference());
    }

    public void addSuppressed(Variable var) throws DtModelException
    {
        // Resolving first lets containsVar see a variable that was only pending by ID, so it is
        // not added a second time.
        resolvePending();
        if (var != null && !containsVar(var))
        {
            suppressedVars.add(var);
            fireElementChanged(DtModelEvent.CHANGED_DATAFLOW_SUPPRESSION_LIST, null, var);
        }
    }

    /**
     * Adds a suppressed variable by its ID without an event (used when a model is read); the ID is
     * resolved once the variable is known to the model.
     */
    public void addSuppressedId(String id)
    {
        if (id != null)
            pendingIds.add(id);
    }

    private boolean containsVar(Variable var)
    {
        for (Variable v : suppressedVars)
        {
            if (v == var)
                return true;
        }
        return false;
    }

    /**
     * Turns suppressed IDs read from a file into variables once the model knows them.
     */
    private void resolvePending()
    {
        // Without a model manager nothing can be looked up, so IDs stay pending until the flow
        // belongs to a model.
        if (pendingIds.isEmpty() || modelManager == null)
            return;
        for (Iterator<String> it = pendingIds.iterator(); it.hasNext();)
        {
            String id = it.next();
            if (modelManager.hasModelElement(id))
            {
                try
                {
                    Object elem = modelManager.getModelElement(id);
                    if (elem instanceof Variable)
                    {
                        suppressedVars.add((Variable) elem);
                        // Only IDs naming a Variable leave the pending set; an ID of another kind
                        // of element, or one whose lookup fails, is retried on the next call.
                        it.remove();
                    }
                }
                catch (DtModelException e)
                {
                    // stays pending
                }
            }
        }
    }

    public Set<String> getSuppressedVarIdList() throws DtModelException
    {
        resolvePending();
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        try
        {
            for (Variable v : suppressedVars)
                ids.add(v.getID());
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
        // Unresolved IDs are reported as well, so writing the model keeps them even before
        // resolution.
        ids.addAll(pendingIds);
        return Collections.unmodifiableSet(ids);
    }

    public boolean removeSuppressed(Variable var) throws DtModelException
    {
        resolvePending();
        boolean removed = false;
        for (Iterator<Variable> it = suppressedVars.iterator(); it.hasNext();)
        {
            // Every identical occurrence is removed, and a single event carries the removed
            // variable as old value.
            if (it.next() == var)
            {
                it.remove();
                removed = true;
            }
        }
        if (removed)
            fireElementChanged(DtModelEvent.CHANGED_DATAFLOW_SUPPRESSION_LIST, var, null);
        return removed;
    }

    public void clearAllSuppressed() throws DtModelException
    {
        // An empty state fires nothing; otherwise one event with no values stands for the whole
        // clear, and pending IDs are dropped too.
        if (suppressedVars.isEmpty() && pendingIds.isEmpty())
            return;
        suppressedVars.clear();
        pendingIds.clear();
        fireElementChanged(DtModelEvent.CHANGED_DATAFLOW_SUPPRESSION_LIST, null, null);
    }

    public boolean isExplicitlySuppressed(Variable var) throws DtModelException
    {
        resolvePending();
        return var != null && containsVar(var);
    }

    public boolean isImplicitlySuppressed(Variable var) throws DtModelException
    {
        resolvePending();
        if (var == null || suppressedVars.isEmpty())
            return false;
        try
        {
            // The walk starts at the parent, so a listed variable is not implicitly suppressed by
            // its own entry, only by an ancestor's. For example, with aggregate a in the list,
            // a.b.c checks a.b, then a, and returns true.
            for (Variable p = var.getParentVariable(); p != null; p = p.getParentVariable())
            {
                if (containsVar(p))
                    return true;
            }
            return false;
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    public String toString()
    {
        try
        {
            return "DataFlow[" + describe(getFrom(), fromRef) + " -> " + describe(getTo(), toRef) + "]";
        }
        catch (Exception e)
        {
            // Any failure while reading names or paths falls back to the bare label.
            return "DataFlow";
        }
    }

    private static String describe(DtVariable var, DataFlowVariableReferenceImpl ref) throws Exception
    {
        StringBuilder b = new StringBuilder();
        // The text is the owning component's name and a colon when there is a component, then the
        // variable path, then the indexes in brackets when the reference has any.
        if (var.getParentComponent() != null)
            b.append(var.getParentComponent().getName()).append(':');
        b.append(VariableUtil.getVariablePathAsString(var));
        if (ref.getIndexes() != null)
            b.append('[').append(ref.getIndexesAsString()).append(']');
        return b.toString();
    }
}
