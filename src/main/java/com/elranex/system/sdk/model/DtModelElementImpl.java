package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementEventListener;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every element of a model: the parent link, the link to the model manager, the view data
 * (view name -> key -> value) and the element event listeners.
 * <p>
 * A model manager knows an element once it listens to it: the element fires an ADDED event when it
 * joins a model and a REMOVED event when it leaves it, and every change afterwards reaches the
 * manager as a CHANGED event.
 */
public abstract class DtModelElementImpl implements DtModelElement
{
    private static final transient Class CLASS = DtModelElementImpl.class;

    protected DtModelElement parent = null;
    protected transient DtModelManager modelManager = null;
    protected LinkedHashMap<String, LinkedHashMap<String, String>> viewData = null;
    protected transient CopyOnWriteArrayList<DtElementEventListener> listeners =
        new CopyOnWriteArrayList<DtElementEventListener>();
    /** False while events of this element are to be kept back. */
    protected boolean elementEventFireable = true;
    protected boolean disposed = false;

    protected DtModelElementImpl()
    {
    }

    // ----------------------------------------------------------------- parent

    public DtModelElement getParent() throws DtModelException
    {
        return parent;
    }

    public void setParent(DtModelElement parent) throws DtModelException
    {
        this.parent = parent;
    }

    /**
     * Returns the nearest component above this element; for a component it is its parent.
     */
    public DtComponent getParentComponent() throws DtModelException
    {
        DtModelElement p = parent;
        while (p != null && !(p instanceof DtComponent))
            p = p.getParent();
        return (DtComponent) p;
    }

    // ----------------------------------------------------------------- view data

    public String[] getViewDataViewNames() throws DtModelException
    {
        if (viewData == null)
            return new String[0];
        return viewData.keySet().toArray(new String[viewData.size()]);
    }

    public String[] getViewDataKeys(String viewName) throws DtModelException
    {
        if (viewData == null || viewData.get(viewName) == null)
            return new String[0];
        Map<String, String> view = viewData.get(viewName);
        return view.keySet().toArray(new String[view.size()]);
    }

    public String getViewData(String viewName, String key) throws DtModelException
    {
        if (viewData == null)
            return null;
        Map<String, String> view = viewData.get(viewName);
        return view == null ? null : view.get(key);
    }

    public void setViewData(String viewName, String key, String data) throws DtModelException
    {
        if (viewName == null || key == null)
            throw new DtModelException(new IString(CLASS, -1, "View name and key of view data cannot be null."));
        if (viewData == null)
            viewData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        LinkedHashMap<String, String> view = viewData.get(viewName);
        if (view == null)
        {
            view = new LinkedHashMap<String, String>();
            viewData.put(viewName, view);
        }
        String old = view.put(key, data);
        if (old == null ? data != null : !old.equals(data))
            fireElementChanged(1, old, key);
    }

    /**
     * Removes one key of a view, or the whole view when the key is null.
     */
    public void unsetViewData(String viewName, String key) throws DtModelException
    {
        if (viewData == null)
            return;
        Map<String, String> view = viewData.get(viewName);
        if (view == null)
            return;
        if (key == null)
        {
            viewData.remove(viewName);
            fireElementChanged(1, null, null);
        }
        else if (view.containsKey(key))
        {
            String old = view.remove(key);
            if (view.isEmpty())
                viewData.remove(viewName);
            fireElementChanged(1, old, key);
        }
    }

    /**
     * Copies the view data of another element into this one, without events.
     */
    protected void copyViewDataFrom(DtModelElementImpl other)
    {
        if (other.viewData == null)
        {
            viewData = null;
            return;
        }
        viewData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        for (Map.Entry<String, LinkedHashMap<String, String>> e : other.viewData.entrySet())
            viewData.put(e.getKey(), new LinkedHashMap<String, String>(e.getValue()));
    }

    /**
     * Returns the view data as it is held (for writing the model).
     */
    public Map<String, ? extends Map<String, String>> getAllViewData()
    {
        return viewData;
    }

    // ----------------------------------------------------------------- listeners and events

    public void addElementEventListener(DtElementEventListener listener) throws DtModelException
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeElementEventListener(DtElementEventListener listener) throws DtModelException
    {
        listeners.remove(listener);
    }

    public void removeAllListeners() throws DtModelException
    {
        listeners.clear();
    }

    /**
     * Returns the registered listeners.
     */
    public List<DtElementEventListener> getElementEventListeners()
    {
        return new ArrayList<DtElementEventListener>(listeners);
    }

    /**
     * Turns the firing of element events of this element on or off.
     */
    public void setElementEventFireable(boolean fireable)
    {
        this.elementEventFireable = fireable;
    }

    public boolean isElementEventFireable()
    {
        return elementEventFireable;
    }

    /**
     * Fires an element event of the given type to the listeners of this element.
     */
    protected void fireElementEvent(int eventType, int changeType, Object oldValue, Object details)
        throws DtModelException
    {
        if (!elementEventFireable || listeners.isEmpty())
            return;
        DtElementEvent evt = new DtElementEvent(this, eventType, changeType, oldValue, details);
        evt.setParentCompForEvent(getParentComponent());
        fireElementEvent(evt);
    }

    protected void fireElementEvent(DtElementEvent evt) throws DtModelException
    {
        Iterator<DtElementEventListener> it = listeners.iterator();
        while (it.hasNext())
        {
            try
            {
                it.next().modelElementChanged(evt);
            }
            catch (VariableException e)
            {
                throw new DtModelException(e);
            }
        }
    }

    /**
     * Fires a CHANGED element event.
     */
    protected void fireElementChanged(int changeType, Object oldValue, Object details)
        throws DtModelException
    {
        fireElementEvent(DtElementEvent.CHANGED, changeType, oldValue, details);
    }

    // ----------------------------------------------------------------- model

    public DtModelManager getModelManager() throws DtModelException
    {
        return modelManager;
    }

    public void setModelManager(DtModelManager modelManager) throws DtModelException
    {
        this.modelManager = modelManager;
    }

    /**
     * Registers the manager as listener of this element and announces the element to it.
     */
    protected void attachTo(DtModelManager mgr) throws DtModelException
    {
        if (mgr == null)
            return;
        this.modelManager = mgr;
        addElementEventListener(mgr);
        boolean fireable = elementEventFireable;
        elementEventFireable = true;
        try
        {
            fireElementEvent(DtElementEvent.ADDED, 0, null, null);
        }
        finally
        {
            elementEventFireable = fireable;
        }
    }

    /**
     * Announces the removal of this element to its manager, and forgets the manager.
     */
    protected void detachFrom(DtModelManager mgr) throws DtModelException
    {
        if (mgr != null && listeners.contains(mgr))
        {
            boolean fireable = elementEventFireable;
            elementEventFireable = true;
            try
            {
                fireElementEvent(DtElementEvent.REMOVED, 0, null, null);
            }
            finally
            {
                elementEventFireable = fireable;
            }
            listeners.remove(mgr);
        }
        if (modelManager == mgr)
            modelManager = null;
    }

    public boolean isEditable() throws DtModelException
    {
        return modelManager == null || modelManager.isEditable();
    }

    /**
     * Releases what the element holds; called when its model is closed.
     */
    public void disposeNow()
    {
        disposed = true;
        listeners.clear();
        modelManager = null;
    }

    public boolean isDisposed()
    {
        return disposed;
    }
}
