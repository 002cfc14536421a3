/*
 * Holds a parameter reference together with its attributes, kept sorted by rank, and reports every
 * attribute change to listeners and to the list that holds the parameter. When addAttr adds an
 * attribute it makes the parameter that attribute's owner. An owned AttrImpl then reports its own
 * value changes back through attrChanged. All events go through fire, which tells the registered
 * listeners first and then, if the list set by setList is an AssocListImpl, that list through
 * parmChanged. Until setList is called, events carry a null list. clone gives a detached copy with
 * cloned attributes, no listeners and no list.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocEvent;
import com.elranex.sdk.model.AssocEventListener;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A parameter taking part in an association list, with its attributes (kept in rank order).
 */
public class AssocParmImpl implements AssocParm
{
    private static final transient Class CLASS = AssocParmImpl.class;

    private VariableReference parameterRef;
    private ArrayList<Attr> attrs = new ArrayList<Attr>();
    /**
     * A copy-on-write list, so a listener may add or remove listeners while fire is looping over
     * them without disturbing that loop.
     */
    private transient CopyOnWriteArrayList<AssocEventListener> listeners =
        new CopyOnWriteArrayList<AssocEventListener>();
    /** The list holding this parameter, if any. */
    private transient AssocList list;

    public AssocParmImpl(VariableReference parameterRef)
    {
        this.parameterRef = parameterRef;
    }

    void setList(AssocList list)
    {
        this.list = list;
    }

    public VariableReference getParameterRef() throws IException
    {
        return parameterRef;
    }

    /**
     * Points the parameter at another variable reference (used when IDs are remapped).
     */
    public void setParameterRef(VariableReference ref)
    {
        this.parameterRef = ref;
    }

    public void addAttr(Attr attr) throws IException
    {
        if (attr == null)
            throw new IException(new IString(CLASS, -1, "Cannot add a null attribute."));
        // An attribute is replaced by name. The replaced one is unlinked from this owner and
        // passed as the old value of the event.
        Attr existing = getAttr(attr.getName());
        if (existing != null)
        {
            attrs.remove(existing);
            if (existing instanceof AttrImpl)
                ((AttrImpl) existing).setOwner(null);
        }
        // Finds the insertion index just after every attribute whose rank is less than or equal to
        // the new one, so attributes of equal rank keep the order in which they were added.
        // Example: with ranks [1, 2, 2, 5], a new rank-2 attribute gets i = 3 and lands before the
        // 5.
        int i = 0;
        while (i < attrs.size() && attrs.get(i).getRank() <= attr.getRank())
            i++;
        attrs.add(i, attr);
        if (attr instanceof AttrImpl)
            ((AttrImpl) attr).setOwner(this);
        // Adding and replacing both use REASON_ATTR_VALUE_CHG. On a fresh add, existing is null.
        fire(new AssocEvent(list, this, attr, AssocEvent.REASON_ATTR_VALUE_CHG, existing));
    }

    public void removeAttr(String attrName) throws IException
    {
        Attr a = getAttr(attrName);
        if (a == null)
            return;
        attrs.remove(a);
        if (a instanceof AttrImpl)
            ((AttrImpl) a).setOwner(null);
        // A removal fires with a null attribute and the removed attribute as the old value. An
        // unknown name returns above without an event.
        fire(new AssocEvent(list, this, null, AssocEvent.REASON_ATTR_VALUE_CHG, a));
    }

    public Attr getAttr(String attrName) throws IException
    {
        if (attrName == null)
            return null;
        for (Attr a : attrs)
        {
            if (attrName.equals(a.getName()))
                return a;
        }
        return null;
    }

    public Collection getAttrList() throws IException
    {
        // Returns a read-only snapshot, so later adds and removes do not show in a list that was
        // already handed out.
        return Collections.unmodifiableList(new ArrayList<Attr>(attrs));
    }

    public void clearAttrList() throws IException
    {
        // Attributes are unlinked from this owner so they stop reporting here. Unlike removeAttr,
        // clearing fires no event.
        for (Attr a : attrs)
        {
            if (a instanceof AttrImpl)
                ((AttrImpl) a).setOwner(null);
        }
        attrs.clear();
    }

    /**
     * Adds copies of the given attributes that are not there yet.
     */
    public void loadAttributes(Collection list) throws IException
    {
        if (list == null)
            return;
        for (Object o : list)
        {
            // Every element must be an Attr, or the cast throws ClassCastException.
            Attr a = (Attr) o;
            if (getAttr(a.getName()) == null)
            {
                try
                {
                    // Clones are added so the source attributes keep their own owner. Each add
                    // fires its own event.
                    addAttr((Attr) a.clone());
                }
                catch (CloneNotSupportedException e)
                {
                    throw new IException(e);
                }
            }
        }
    }

    public void addAssocEventListener(AssocEventListener listener) throws IException
    {
        // A null listener and a repeated listener are both ignored, so each listener is told once
        // per event.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeAssocEventListener(AssocEventListener listener) throws IException
    {
        listeners.remove(listener);
    }

    /**
     * Called by an owned AttrImpl after its value changes, with a copy of the value it had before.
     */
    void attrChanged(Attr attr, Object old) throws IException
    {
        fire(new AssocEvent(list, this, attr, AssocEvent.REASON_ATTR_VALUE_CHG, old));
    }

    private void fire(AssocEvent evt) throws IException
    {
        for (AssocEventListener l : listeners)
            l.assocEvent(evt);
        if (list instanceof AssocListImpl)
            ((AssocListImpl) list).parmChanged(evt);
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The copy uses the same parameter reference object. Attributes are cloned in their
        // current order and reowned without going through addAttr, so no events fire.
        AssocParmImpl c = new AssocParmImpl(parameterRef);
        c.listeners = new CopyOnWriteArrayList<AssocEventListener>();
        c.list = null;
        for (Attr a : attrs)
        {
            Attr ca = (Attr) a.clone();
            c.attrs.add(ca);
            if (ca instanceof AttrImpl)
                ((AttrImpl) ca).setOwner(c);
        }
        return c;
    }

    public String toString()
    {
        return "AssocParm[" + parameterRef + ", " + attrs + "]";
    }
}
