package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The runtime variables of one run of a flow. The job's scope holds the runtime copy of every
 * parameter of the model; the scope of a subflow run holds its own copies of the parameters of
 * the driver and of the components of the subflow, made from the driver's scope when first used,
 * and leaves every other parameter to the scope it was made from.
 */
class RunScope
{
    private static final transient Class CLASS = RunScope.class;

    private final RunScope parent;

    /** Components whose parameters this scope holds; null for all. */
    private final Set<DtComponent> owned;

    /** Runtime variables by the ID of their top-level design variable. */
    private final Map<String, Variable> vars = new HashMap<String, Variable>();

    /** The subflow run number; 0 for the job's scope. */
    private final long runNumber;

    /** The evaluation mode of the runs in this scope (Executor.EVAL_*). */
    private final int evalType;

    /**
     * Creates the job's scope.
     */
    RunScope()
    {
        this(null, null, 0, 0);
    }

    /**
     * Creates the scope of a subflow run.
     */
    RunScope(RunScope parent, Set<DtComponent> owned, long runNumber, int evalType)
    {
        this.parent = parent;
        this.owned = (owned == null) ? null : Collections.unmodifiableSet(owned);
        this.runNumber = runNumber;
        this.evalType = evalType;
    }

    RunScope getParent()
    {
        return parent;
    }

    long getRunNumber()
    {
        return runNumber;
    }

    int getEvalType()
    {
        return evalType;
    }

    boolean isSubflow()
    {
        return parent != null;
    }

    /**
     * Returns the runtime variable of a design variable (parameter or member of one).
     */
    Variable getRuntimeVariable(DtVariable dv) throws VariableException, DtModelException
    {
        DtVariable top = topLevel(dv);
        DtComponent comp = ownerOf(top);
        if (parent != null && (comp == null || !owned.contains(comp))) {
            return parent.getRuntimeVariable(dv);
        }
        Variable rv;
        synchronized (this) {
            rv = vars.get(top.getID());
            if (rv == null) {
                if (parent != null) {
                    try {
                        rv = (Variable) parent.getRuntimeVariable(top).clone();
                    } catch (CloneNotSupportedException e) {
                        throw new VariableException(e, new IString(CLASS, 30501,
                            "Cannot copy parameter {0}.", top.getName()));
                    }
                } else {
                    rv = top.getRuntimeVariable();
                }
                vars.put(top.getID(), rv);
            }
        }
        if (top == dv) {
            return rv;
        }
        ArrayList<Variable> one = new ArrayList<Variable>(1);
        one.add(rv);
        Variable member = RtVariableCollection.findById(one, dv.getID());
        if (member == null) {
            throw new VarElementNotFoundException(new IString(CLASS, 30502,
                "Variable with id \"{0}\" not found.", dv.getID()));
        }
        return member;
    }

    /**
     * Returns true if this scope holds its own copy of the component's parameters.
     */
    boolean owns(DtComponent comp)
    {
        return owned == null || owned.contains(comp);
    }

    /**
     * The top-level design variable a variable belongs to (itself for a parameter).
     */
    static DtVariable topLevel(DtVariable dv) throws DtModelException
    {
        DtVariable top = dv;
        DtModelElement p = dv.getParent();
        while (p instanceof DtVariable) {
            top = (DtVariable) p;
            p = p.getParent();
        }
        return top;
    }

    /**
     * The component holding a variable, or null if it belongs to none (e.g. a plug-in's).
     */
    static DtComponent ownerOf(DtVariable dv) throws DtModelException
    {
        DtModelElement p = dv.getParent();
        while (p != null && !(p instanceof DtComponent)) {
            if (!(p instanceof DtVariable)) {
                return null;
            }
            p = p.getParent();
        }
        return (DtComponent) p;
    }
}
