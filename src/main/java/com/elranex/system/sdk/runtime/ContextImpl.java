/*
 * Holds a named set of parameter variables, through the inherited collection, together with a
 * seed, a run number, an approximation-initialization number and string metadata for one run. The
 * parameter getters pass straight to the inherited lookups. The typed by-tag getters also check,
 * through typed, that the found variable has the requested structure. The copy constructor shares
 * the variable objects, while clone gives each variable its own copy. Every metadata method locks
 * the metadata map itself rather than the context.
 */
package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarIllegalArgumentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime context: the parameters a component, a subflow or a job works on, with the seed,
 * the run number and string metadata of the run.
 */
public class ContextImpl extends RtVariableCollection implements Context
{
    /**
     * Passed to each IString so the message is tied to this class.
     */
    private static final transient Class CLASS = ContextImpl.class;

    static final long serialVersionUID = 1L;

    private String name;

    private long seed = 0;

    private long runNumber = 0;

    /**
     * -1 marks a context that belongs to no approximation initialization run.
     */
    private int approxInitNumber = -1;

    /**
     * Guarded by its own monitor in every metadata method, so metadata can change while other
     * threads use the variables.
     */
    private HashMap<String, String> metaData = new HashMap<String, String>();

    /**
     * Creates an empty context.
     *
     * @param name the context name
     */
    public ContextImpl(String name)
    {
        super();
        this.name = name;
    }

    /**
     * Creates a context holding the variables of the given collection (the variables themselves,
     * not copies).
     *
     * @param name the context name
     * @param vars the variables, may be null
     * @throws VariableException if the variables cannot be read
     */
    public ContextImpl(String name, VariableCollection vars) throws VariableException
    {
        super();
        this.name = name;
        if (vars != null) {
            for (Variable var : vars.getList()) {
                // The same variable objects are added, not copies, so a value set through either
                // collection is seen through both.
                addMember(var);
            }
            // Only another ContextImpl carries run state. For any other collection the seed and
            // run number stay 0, the approximation number stays -1 and the metadata stays empty.
            if (vars instanceof ContextImpl) {
                ContextImpl from = (ContextImpl) vars;
                seed = from.seed;
                runNumber = from.runNumber;
                approxInitNumber = from.approxInitNumber;
                metaData.putAll(from.metaData);
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Variable getParameter(String name) throws VariableException
    {
        return get(name);
    }

    public ScalarVariable getScalarParameter(String name) throws VariableException
    {
        return getScalar(name);
    }

    public ArrayVariable getArrayParameter(String name) throws VariableException
    {
        return getArray(name);
    }

    public AggregateVariable getAggregateParameter(String name) throws VariableException
    {
        return getAggregate(name);
    }

    public ArrayAggregateVariable getArrayAggregateParameter(String name) throws VariableException
    {
        return getArrayAggregate(name);
    }

    public Variable getParameterByTag(String tag) throws VariableException
    {
        return getVariableByTag(tag);
    }

    public ScalarVariable getScalarParameterByTag(String tag) throws VariableException
    {
        // Any variable of a different structure fails typed and comes back as
        // VarElementNotFoundException, not as a ClassCastException.
        return (ScalarVariable) typed(getVariableByTag(tag), ScalarVariable.class, tag);
    }

    public ArrayVariable getArrayParameterByTag(String tag) throws VariableException
    {
        return (ArrayVariable) typed(getVariableByTag(tag), ArrayVariable.class, tag);
    }

    public AggregateVariable getAggregateParameterByTag(String tag) throws VariableException
    {
        return (AggregateVariable) typed(getVariableByTag(tag), AggregateVariable.class, tag);
    }

    public ArrayAggregateVariable getArrayAggregateParameterByTag(String tag) throws VariableException
    {
        return (ArrayAggregateVariable) typed(getVariableByTag(tag), ArrayAggregateVariable.class, tag);
    }

    private static Variable typed(Variable var, Class type, String tag) throws VariableException
    {
        // isInstance is false for null, so a null var is also reported with this message.
        if (!type.isInstance(var)) {
            throw new VarElementNotFoundException(new IString(CLASS, 39201,
                "Variable tagged \"{0}\" found, but is not of the requested structure.", tag));
        }
        return var;
    }

    public Collection getParameterList() throws VariableException
    {
        return getList();
    }

    public boolean hasParameter(String name)
    {
        try {
            // A VariableException is turned into false, so callers cannot tell a failed lookup
            // from a missing parameter.
            return has(name);
        } catch (VariableException e) {
            return false;
        }
    }

    public boolean hasParameterByTag(String tag)
    {
        try {
            return hasTag(tag);
        } catch (VariableException e) {
            return false;
        }
    }

    /**
     * Merges a variable into the context: a member with the same ID (or, failing that, the same
     * name) takes the variable's value; otherwise the variable is added.
     */
    public void mergeVariable(Variable variable) throws VariableException
    {
        if (variable == null) {
            throw new VarIllegalArgumentException(new IString(CLASS, 39202,
                "A null variable cannot be merged into a context."));
        }
        Variable existing = null;
        String id = variable.getID();
        // ID matching comes first and searches the whole member list. A variable without an ID is
        // matched by name only.
        if (id != null) {
            existing = findById(getList(), id);
        }
        // Name matching is tried only when no ID matched. For example, a variable with an unknown
        // ID but the name "x" updates the member "x" if there is one, and is otherwise added.
        if (existing == null && variable.getName() != null && has(variable.getName())) {
            existing = get(variable.getName());
        }
        if (existing == null) {
            addMember(variable);
        } else if (existing != variable) {
            existing.assignFrom(variable);
        }
    }

    public long getSeed()
    {
        return seed;
    }

    public void setSeed(long seed)
    {
        this.seed = seed;
    }

    public long getRunNumber()
    {
        return runNumber;
    }

    public void setRunNumber(long runNumber)
    {
        this.runNumber = runNumber;
    }

    /**
     * @return the number of the approximation initialization run this context belongs to, or -1
     */
    public int getApproxInitNumber()
    {
        return approxInitNumber;
    }

    public void setApproxInitNumber(int approxInitNumber)
    {
        this.approxInitNumber = approxInitNumber;
    }

    public void setMetaData(String key, String value) throws VariableException
    {
        if (key == null) {
            throw new VarIllegalArgumentException(new IString(CLASS, 39203,
                "A metadata key cannot be null."));
        }
        synchronized (metaData) {
            // A null value deletes the key, so getMetaData returns null both for a key that was
            // never set and for one that was cleared.
            if (value == null) {
                metaData.remove(key);
            } else {
                metaData.put(key, value);
            }
        }
    }

    public void copyMetaData(Context from) throws VariableException
    {
        // Metadata from any other Context implementation is skipped without an error.
        if (from instanceof ContextImpl) {
            ContextImpl c = (ContextImpl) from;
            // Both maps stay locked during the copy, so neither changes part way through.
            synchronized (c.metaData) {
                synchronized (metaData) {
                    metaData.putAll(c.metaData);
                }
            }
        }
    }

    public String getMetaData(String key)
    {
        synchronized (metaData) {
            return metaData.get(key);
        }
    }

    /**
     * @return a copy of the metadata
     */
    public Map<String, String> getMetaDataMap()
    {
        synchronized (metaData) {
            // A copy is returned so callers can iterate it without the lock, and their changes do
            // not reach the context.
            return new HashMap<String, String>(metaData);
        }
    }

    /**
     * Deep copy: every variable is cloned, with its ID.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The copy starts with a fresh metadata map and an empty member list, so it shares only
        // the immutable name and metadata strings.
        ContextImpl copy = new ContextImpl(name);
        copy.seed = seed;
        copy.runNumber = runNumber;
        copy.approxInitNumber = approxInitNumber;
        synchronized (metaData) {
            copy.metaData.putAll(metaData);
        }
        try {
            List<Variable> vars = getList();
            List<Variable> clones = new ArrayList<Variable>(vars.size());
            for (Variable var : vars) {
                // All clones are made before any is added, so a clone that fails leaves the copy
                // unused.
                clones.add((Variable) var.clone());
            }
            copy.addAll(clones);
        } catch (VariableException e) {
            // CloneNotSupportedException has no constructor that takes a cause, so the cause is
            // attached with initCause.
            CloneNotSupportedException cnse = new CloneNotSupportedException(e.getMessage());
            cnse.initCause(e);
            throw cnse;
        }
        return copy;
    }
}
