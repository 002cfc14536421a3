package com.elranex.system.station;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.runtime.Component;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.system.sdk.runtime.StationEnvImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the component runtime instances of the local station. An instance is created from its
 * meta-model's runtime class and initialized once; afterwards it serves one work item at a time
 * and is kept for the next work item of the same component type. {@link #destroyAll()} destroys
 * every kept instance (for example when a component type is replaced).
 */
public class CompManager
{
    private static final transient Class CLASS = CompManager.class;

    /** Free instances by meta-model key. */
    private static final Map<String, LinkedList<Component>> free = new HashMap<String, LinkedList<Component>>();

    /** Every live instance with the station environment it was initialized with. */
    private static final Map<Component, StationEnvImpl> all = new IdentityHashMap<Component, StationEnvImpl>();

    /** Meta-model key of every live instance. */
    private static final Map<Component, String> keys = new IdentityHashMap<Component, String>();

    private CompManager()
    {
    }

    private static String key(MetaModel mm) throws MetaModelException
    {
        return mm.getName() + "|" + mm.getVersion();
    }

    /**
     * Returns an initialized component instance of the given type for one work item. Give it back
     * with {@link #release(Component)}.
     *
     * @param mm the component's meta-model
     * @return the instance
     * @throws RtException if the meta-model names no component runtime class or initialization
     *     fails
     */
    public static Component acquire(MetaModel mm) throws RtException
    {
        String key;
        try {
            key = key(mm);
        } catch (MetaModelException e) {
            throw new RtException(e, new IString(CLASS, 88201, "Cannot read the meta-model of {0}.", mm.getName()));
        }
        synchronized (CompManager.class) {
            LinkedList<Component> list = free.get(key);
            if (list != null && !list.isEmpty()) {
                return list.removeFirst();
            }
        }
        Object instance;
        try {
            instance = mm.getRuntimeClassInstance(Component.class);
        } catch (MetaModelException e) {
            throw new RtMissingPluginException(e, new IString(CLASS, 88202,
                "Component type {0} has no runtime class.", mm.getName()));
        }
        if (!(instance instanceof Component)) {
            throw new RtMissingPluginException(new IString(CLASS, 88202,
                "Component type {0} has no runtime class.", mm.getName()));
        }
        Component comp = (Component) instance;
        StationEnvImpl env = new StationEnvImpl(mm);
        comp.initialize(env);
        synchronized (CompManager.class) {
            all.put(comp, env);
            keys.put(comp, key);
        }
        return comp;
    }

    /**
     * Gives back an instance taken with {@link #acquire(MetaModel)}, to be reused.
     */
    public static void release(Component comp)
    {
        synchronized (CompManager.class) {
            String key = keys.get(comp);
            if (key == null) {
                return;
            }
            LinkedList<Component> list = free.get(key);
            if (list == null) {
                list = new LinkedList<Component>();
                free.put(key, list);
            }
            if (!list.contains(comp)) {
                list.add(comp);
            }
        }
    }

    /**
     * Drops an instance that must not be reused (its work item failed badly), destroying it.
     */
    public static void discard(Component comp)
    {
        StationEnvImpl env;
        synchronized (CompManager.class) {
            env = all.remove(comp);
            String key = keys.remove(comp);
            if (key != null && free.get(key) != null) {
                free.get(key).remove(comp);
            }
        }
        if (env != null) {
            destroy(comp, env);
        }
    }

    /**
     * @return the number of live instances
     */
    public static synchronized int getInstanceCount()
    {
        return all.size();
    }

    /**
     * Destroys every kept instance. Instances in use are destroyed too, so call this only when
     * no job runs.
     */
    public static void destroyAll()
    {
        List<Map.Entry<Component, StationEnvImpl>> entries;
        synchronized (CompManager.class) {
            entries = new ArrayList<Map.Entry<Component, StationEnvImpl>>(all.entrySet());
            all.clear();
            keys.clear();
            free.clear();
        }
        for (Map.Entry<Component, StationEnvImpl> e : entries) {
            destroy(e.getKey(), e.getValue());
        }
    }

    private static void destroy(Component comp, StationEnvImpl env)
    {
        try {
            comp.destroy(env);
        } catch (Throwable t) {
            SysLog.log(Log.WARNING, t, new IString(CLASS, 88203, "Destroying a component instance failed."));
        }
    }
}
