/*
 * Keeps an ordered list of associated parameters and notifies registered listeners when parameters
 * are added, removed or reported as changed. Each such change also drops the cached expanded list.
 * expandArrays builds a new list in which array and slice references are split into one parameter
 * per element, optionally re-resolving variables by path in a given collection, and caches the
 * result. getExpandedList hands out clones of that cache. AssocParmImpl members are linked back to
 * the list that holds them.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocEvent;
import com.elranex.sdk.model.AssocEventListener;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named list of associated parameters (for instance the inputs or the outputs of an
 * approximation).
 */
public class AssocListImpl implements AssocList
{
    private static final transient Class CLASS = AssocListImpl.class;

    private final String name;
    /**
     * Insertion order is kept and duplicates are allowed.
     */
    private ArrayList<AssocParm> parms = new ArrayList<AssocParm>();
    /**
     * Copy-on-write lets fire iterate safely even if a listener adds or removes listeners during
     * an event.
     */
    private transient CopyOnWriteArrayList<AssocEventListener> listeners =
        new CopyOnWriteArrayList<AssocEventListener>();
    /**
     * Result of the last expandArrays call, reset to null by every add, remove and parmChanged.
     */
    private transient AssocList expanded;

    public AssocListImpl(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<AssocParm> getAssocParmList() throws IException
    {
        // Returns a read-only snapshot, so later changes to this list do not show in it.
        return Collections.unmodifiableList(new ArrayList<AssocParm>(parms));
    }

    public AssocParm getAssocParm(VariableReference parameterRef) throws IException
    {
        if (parameterRef == null)
            return null;
        // Lookup runs in two passes: first by VariableReference.same, then by full path name. A
        // reference whose path lookup throws is skipped in the second pass.
        for (AssocParm p : parms)
        {
            VariableReference ref = p.getParameterRef();
            if (ref != null && ref.same(parameterRef))
                return p;
        }
        for (AssocParm p : parms)
        {
            VariableReference ref = p.getParameterRef();
            try
            {
                if (ref != null && ref.getFullPathName().equals(parameterRef.getFullPathName()))
                    return p;
            }
            catch (Exception e)
            {
                // not comparable by path
            }
        }
        return null;
    }

    public void addAssocParm(AssocParm ap) throws IException
    {
        if (ap == null)
            throw new IException(new IString(CLASS, -1, "Cannot add a null parameter to \"{0}\".", name));
        parms.add(ap);
        // Only AssocParmImpl instances are linked back to this list, and removeAssocParm unlinks
        // them again.
        if (ap instanceof AssocParmImpl)
            ((AssocParmImpl) ap).setList(this);
        expanded = null;
        fire(new AssocEvent(this, ap, null, 0, null));
    }

    public void removeAssocParm(AssocParm parm) throws IException
    {
        // Removing a parameter that is not in the list does nothing and fires no event.
        if (!parms.remove(parm))
            return;
        if (parm instanceof AssocParmImpl)
            ((AssocParmImpl) parm).setList(null);
        expanded = null;
        fire(new AssocEvent(this, parm, null, AssocEvent.REASON_PARM_DELETE, parm));
    }

    public void addAssocEventListener(AssocEventListener listener) throws IException
    {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeAssocEventListener(AssocEventListener listener) throws IException
    {
        listeners.remove(listener);
    }

    void parmChanged(AssocEvent evt) throws IException
    {
        expanded = null;
        fire(evt);
    }

    private void fire(AssocEvent evt) throws IException
    {
        for (AssocEventListener l : listeners)
            l.assocEvent(evt);
    }

    public void removeAll() throws IException
    {
        // Iterates over a copy because removeAssocParm modifies parms; one delete event fires per
        // parameter.
        for (AssocParm p : new ArrayList<AssocParm>(parms))
            removeAssocParm(p);
    }

    public int size() throws IException
    {
        return parms.size();
    }

    public Iterator<AssocParm> iterator() throws IException
    {
        return getAssocParmList().iterator();
    }

    public AssocList expandArrays() throws IException
    {
        return expandArrays(null);
    }

    /**
     * Returns a list with one parameter per array element for every array (or array slice)
     * reference; with a collection given, the references are resolved in it by path.
     */
    public AssocList expandArrays(VariableCollection vars) throws IException
    {
        AssocListImpl result = new AssocListImpl(name);
        for (AssocParm p : parms)
        {
            VariableReference ref = p.getParameterRef();
            Variable var = ref.getVariable();
            if (vars != null)
            {
                try
                {
                    Variable found = VariableUtil.findVariable(vars, VariableUtil.getVariablePathAsString(var));
                    if (found != null)
                        var = found;
                }
                catch (VariableException e)
                {
                    // keep the referenced variable
                }
            }
            // Splitting happens when the variable is an array referenced whole or as a slice. Each
            // selected element gets its own reference and clones of the original parameter's
            // attributes, so a whole-array reference yields one parameter per element.
            if (var.getStructure() == Variable.STRUCT_ARRAY && (ref.getIndexes() == null || ref.isSlice()))
            {
                ArrayVariable av = (ArrayVariable) var;
                int[] positions = VarSupport.sliceToLinear(av.getDimSize(), ref.getIndexes());
                for (int pos : positions)
                {
                    AssocParmImpl ep = new AssocParmImpl(VariableReference.create(var, av.mapToIndexes(pos)));
                    for (Object a : p.getAttrList())
                    {
                        try
                        {
                            ep.addAttr((Attr) ((Attr) a).clone());
                        }
                        catch (CloneNotSupportedException e)
                        {
                            throw new IException(e);
                        }
                    }
                    result.addAssocParm(ep);
                }
            }
            else if (vars != null && var != ref.getVariable())
            {
                // The variable found in vars replaced the referenced one, so a new reference to it
                // is built with the same indexes and attributes.
                AssocParmImpl ep = new AssocParmImpl(VariableReference.create(var, ref.getIndexes()));
                ep.loadAttributes(p.getAttrList());
                result.addAssocParm(ep);
            }
            else
            {
                try
                {
                    // Any other parameter is copied unchanged into the result.
                    result.addAssocParm(cloneParm(p));
                }
                catch (CloneNotSupportedException e)
                {
                    throw new IException(e);
                }
            }
        }
        expanded = result;
        return result;
    }

    public AssocList getExpandedList() throws IException
    {
        if (expanded == null)
            return null;
        try
        {
            // A clone is returned so that callers cannot alter the cached list.
            return (AssocList) ((AssocListImpl) expanded).clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IException(e);
        }
    }

    static AssocParm cloneParm(AssocParm p) throws CloneNotSupportedException
    {
        // Parameters that are not AssocParmImpl are rebuilt as AssocParmImpl with the same
        // reference and attributes.
        if (p instanceof AssocParmImpl)
            return (AssocParm) ((AssocParmImpl) p).clone();
        try
        {
            AssocParmImpl c = new AssocParmImpl(p.getParameterRef());
            c.loadAttributes(p.getAttrList());
            return c;
        }
        catch (IException e)
        {
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Copies the parameters but not the listeners or the expanded cache. Parameters are added
        // to parms directly, so the copy fires no events.
        AssocListImpl c = new AssocListImpl(name);
        for (AssocParm p : parms)
        {
            AssocParm cp = cloneParm(p);
            c.parms.add(cp);
            if (cp instanceof AssocParmImpl)
                ((AssocParmImpl) cp).setList(c);
        }
        return c;
    }

    public String toString()
    {
        return "AssocList[" + name + ", " + parms + "]";
    }
}
