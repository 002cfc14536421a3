package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarIllegalArgumentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.Collection;
import java.util.List;

/**
 * The collection of runtime variables handed between the job submitter and the runtime: job
 * inputs, component contexts and subflow contexts.
 * <p>
 * Unlike the design-time collection, it may hold the variables of several components at once
 * (a subflow context holds the parameters of every component of the subflow), so IDs and tags
 * are looked up by searching the members, nested aggregate members included.
 */
public class RtVariableCollection extends DefaultVariableCollection
{
    private static final transient Class CLASS = RtVariableCollection.class;

    static final long serialVersionUID = 1L;

    /**
     * Creates an empty collection.
     */
    public RtVariableCollection()
    {
        super();
    }

    /**
     * Creates a collection holding the given variables (the variables themselves, not copies).
     *
     * @param variables the variables
     */
    public RtVariableCollection(List<? extends Variable> variables)
    {
        super(variables);
    }

    /**
     * Adds a variable at the end of the collection.
     *
     * @param var the variable
     * @throws VariableException if the variable is null
     */
    public void addMember(Variable var) throws VariableException
    {
        if (var == null) {
            throw new VarIllegalArgumentException(new IString(CLASS, 64401,
                "A null variable cannot be added to a runtime collection."));
        }
        add(var);
    }

    /**
     * Finds a variable by its ID among the members and the members of aggregates.
     */
    public Variable getVariableById(String id) throws VariableException
    {
        Variable var = findById(getList(), id);
        if (var == null) {
            throw new VarElementNotFoundException(new IString(CLASS, 64402,
                "Variable with id \"{0}\" not found.", id));
        }
        return var;
    }

    /**
     * Finds a variable by its tag among the members and the members of aggregates. A member
     * matches when its tag is the given one or when its ID is an owner ID followed by ':' and
     * the tag.
     */
    public Variable getVariableByTag(String tag) throws VariableException
    {
        if (tag == null) {
            throw new VarIllegalArgumentException(new IString(CLASS, 64403,
                "Tag value specified is null."));
        }
        Variable var = findByTag(getList(), tag);
        if (var == null) {
            throw new VarElementNotFoundException(new IString(CLASS, 64404,
                "Variable tagged \"{0}\" not found.", tag));
        }
        return var;
    }

    /**
     * Returns the member with the given ID, searching aggregates depth first; null if none.
     */
    static Variable findById(Collection<? extends Variable> vars, String id) throws VariableException
    {
        if (id == null) {
            return null;
        }
        for (Variable var : vars) {
            if (id.equals(var.getID())) {
                return var;
            }
        }
        for (Variable var : vars) {
            if (var instanceof AggregateVariable) {
                Variable found = findById(((AggregateVariable) var).getValueList(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the member with the given tag, searching aggregates depth first; null if none.
     */
    static Variable findByTag(Collection<? extends Variable> vars, String tag) throws VariableException
    {
        String suffix = ":" + tag;
        for (Variable var : vars) {
            String id = var.getID();
            if (tag.equals(var.getTag()) || (id != null && id.endsWith(suffix))) {
                return var;
            }
        }
        for (Variable var : vars) {
            if (var instanceof AggregateVariable) {
                Variable found = findByTag(((AggregateVariable) var).getValueList(), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
