/*
 * Keeps an ordered, duplicate-free list of a component's variables for display, together with a
 * name (the group key) and a description, and reports each change through the component's group
 * events. Adding a variable first takes it out of any other group the component reports for it, so
 * a move between groups fires a removal there and an addition here. Without a component the group
 * still works, but it fires no events and checks no name clashes.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered group of parameters of one component (for display). The group joins its component
 * when it is made; its changes reach the model as parameter group events.
 */
public class ParameterGroupImpl implements ParameterGroup
{
    private static final transient Class CLASS = ParameterGroupImpl.class;

    private final DtComponentImpl component;
    private String name;
    private String description;
    private final ArrayList<DtVariable> parameters = new ArrayList<DtVariable>();

    /**
     * Creates the group (named by its key, described by the name given) and adds it to the
     * component.
     */
    public ParameterGroupImpl(DtComponentImpl component, String groupKey, String groupName) throws DtModelException
    {
        // The fields are set before addParameterGroup so the component already sees the key and
        // description when it registers the group.
        this.component = component;
        this.name = groupKey;
        this.description = groupName;
        if (component != null)
            component.addParameterGroup(this);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName) throws VariableException
    {
        // This is a null-safe equality test; an unchanged name returns early, so no event is
        // fired.
        if (newName == null ? name == null : newName.equals(name))
            return;
        // The clash check runs before any state changes, so a rejected rename leaves the old name
        // in place.
        if (component != null && component.getParameterGroup(newName) != null)
            throw new VariableException(new IString(CLASS, -1, "A parameter group \"{0}\" already exists.", newName));
        String old = name;
        name = newName;
        fire(6, DtModelEvent.CHANGED_PARAMETER_GROUP_NAME, old);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String desc) throws VariableException
    {
        if (desc == null ? description == null : desc.equals(description))
            return;
        String old = description;
        description = desc;
        fire(6, DtModelEvent.CHANGED_PARAMETER_GROUP_DESCRIPTION, old);
    }

    public DtComponent getComponent()
    {
        return component;
    }

    public void addParameter(DtVariable variable) throws VariableException
    {
        // Null and already-contained variables are ignored silently, so each variable appears at
        // most once in this list.
        if (variable == null || parameters.contains(variable))
            return;
        if (component != null)
        {
            // Asking the component which group holds the variable lets a move take it out of the
            // old group (with that group's own event) before it is added here.
            ParameterGroup other = component.getParameterGroup(variable);
            if (other != null && other != this)
                other.removeParameter(variable);
        }
        parameters.add(variable);
        fire(7, 0, variable);
    }

    public void removeParameter(DtVariable variable) throws VariableException
    {
        if (parameters.remove(variable))
            fire(8, 0, variable);
    }

    public List<? extends DtVariable> getParameterList()
    {
        // Callers get a read-only snapshot, so later changes to the group do not show in a list
        // already handed out.
        return Collections.unmodifiableList(new ArrayList<DtVariable>(parameters));
    }

    public void clear() throws VariableException
    {
        // The loop runs over a copy because removeParameter shrinks the live list; each removal
        // fires its own event.
        for (DtVariable v : new ArrayList<DtVariable>(parameters))
            removeParameter(v);
    }

    public void setParameterIndex(DtVariable param, int dispIx) throws VariableException
    {
        int old = parameters.indexOf(param);
        if (old < 0)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Parameter \"{0}\" is not in group \"{1}\".", param.getName(), name));
        parameters.remove(old);
        // The index is clamped to the shortened list. For example, with [a, b, c], moving a to 5
        // removes it to give [b, c], clamps 5 to 2 and yields [b, c, a]; a negative index puts it
        // first.
        parameters.add(Math.max(0, Math.min(dispIx, parameters.size())), param);
        // The event carries the parameter's previous position as its old value.
        fire(6, DtModelEvent.CHANGED_PARAMETER_ORDER, Integer.valueOf(old));
    }

    public int getParameterIndex(DtVariable param)
    {
        return parameters.indexOf(param);
    }

    public int size()
    {
        return parameters.size();
    }

    /**
     * Takes a parameter out without an event (its component removed it).
     */
    void forget(DtVariable variable)
    {
        // Unlike removeParameter, this fires no event.
        parameters.remove(variable);
    }

    private void fire(int eventType, int changeType, Object old) throws VariableException
    {
        if (component == null)
            return;
        try
        {
            component.fireGroupEvent(eventType, changeType, old, this);
        }
        catch (DtModelException e)
        {
            // Model failures while firing are rethrown as VariableException, which is what the
            // public setters declare.
            throw new VariableException(e);
        }
    }

    public String toString()
    {
        return "ParameterGroup[" + name + ", " + parameters.size() + "]";
    }
}
