package com.elranex.system.sdk.frapi.cache;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.system.sdk.frapi.ResultsDataFilterImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The results kept on the client for one user: per component of a model a
 * CachedComponent (run grader, dynamic array sizes) and a results data filter,
 * and the row descriptors of the rows handed out, found by row id.
 */
public class ResultCache {

    private static final transient Class CLASS = ResultCache.class;

    /**
     * owner -> ResultCache
     */
    private static final HashMap<String, ResultCache> instances = new HashMap<String, ResultCache>();

    /**
     * Told when forceRefresh drops the cached data.
     */
    public interface RefreshListener {
        void cacheRefreshed() throws ResultException;
    }

    private static final CopyOnWriteArrayList<WeakReference<RefreshListener>> refreshListeners =
        new CopyOnWriteArrayList<WeakReference<RefreshListener>>();

    private final HashMap<String, CachedComponent> components = new HashMap<String, CachedComponent>();
    private final HashMap<String, ResultsDataFilterImpl> filters = new HashMap<String, ResultsDataFilterImpl>();
    private final HashMap<Long, RowDescriptor> rowDescriptors = new HashMap<Long, RowDescriptor>();

    private ResultCache() {
    }

    /**
     * Returns the cache of the given user.
     */
    public static synchronized ResultCache getInstance(String owner) {
        ResultCache cache = instances.get(owner);
        if (cache == null) {
            cache = new ResultCache();
            instances.put(owner, cache);
        }
        return cache;
    }

    /**
     * Returns the cached component for a component of a model, made on first use.
     * @param modelId the model id.
     * @param modelName the model name.
     * @param path the dot separated component path.
     * @param aggregated true for the aggregated (subflow) view of the component.
     */
    public synchronized CachedComponent getCachedComponent(String modelId, String modelName,
            String path, boolean aggregated) {
        String key = modelId + "|" + modelName + "|" + path + "|" + aggregated;
        CachedComponent component = components.get(key);
        if (component == null) {
            component = new CachedComponent(modelId, modelName, path, aggregated);
            components.put(key, component);
        }
        return component;
    }

    /**
     * Returns the results data filter of a component of a model, made on first use.
     * @param componentPath the component names from the root.
     * @param processComponent true if the component is a process component.
     */
    public synchronized ResultsDataFilter getResultsDataFilter(String modelId, String modelName,
            String[] componentPath, boolean processComponent) {
        StringBuffer key = new StringBuffer();
        key.append(modelId).append('|').append(modelName);
        for (int i = 0; i < componentPath.length; i++) {
            key.append(i == 0 ? '|' : '.').append(componentPath[i]);
        }
        ResultsDataFilterImpl filter = filters.get(key.toString());
        if (filter == null) {
            filter = new ResultsDataFilterImpl(modelId, modelName, componentPath, processComponent);
            filters.put(key.toString(), filter);
        }
        return filter;
    }

    /**
     * Remembers row descriptors handed out, so that they can be found by row id.
     */
    public synchronized void addRowDescriptors(Collection rds) {
        for (Iterator it = rds.iterator(); it.hasNext();) {
            RowDescriptor rd = (RowDescriptor)it.next();
            rowDescriptors.put(new Long(rd.getRowId()), rd);
        }
    }

    /**
     * Returns the row descriptor with the given row id, or null.
     */
    public synchronized RowDescriptor getRowDescriptorByRowId(long rowId) {
        return rowDescriptors.get(new Long(rowId));
    }

    /**
     * Drops the cached array sizes of every user and tells the registered result
     * providers to read their results again.
     */
    public static void forceRefresh() throws ResultException {
        List caches;
        synchronized (ResultCache.class) {
            caches = new ArrayList(instances.values());
        }
        for (Iterator it = caches.iterator(); it.hasNext();) {
            ResultCache cache = (ResultCache)it.next();
            synchronized (cache) {
                for (Iterator cit = cache.components.values().iterator(); cit.hasNext();) {
                    ((CachedComponent)cit.next()).clear();
                }
            }
        }
        for (Iterator it = refreshListeners.iterator(); it.hasNext();) {
            WeakReference ref = (WeakReference)it.next();
            RefreshListener listener = (RefreshListener)ref.get();
            if (listener == null) {
                refreshListeners.remove(ref);
                continue;
            }
            try {
                listener.cacheRefreshed();
            }
            catch (Throwable t) {
                SysLog.log(Log.ERROR, t, new IString(CLASS, -1, "Error refreshing results."));
            }
        }
    }

    /**
     * Registers a listener told by forceRefresh. The cache holds it weakly: the
     * caller keeps it as long as it wants to be told.
     */
    public static void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(new WeakReference<RefreshListener>(listener));
    }

    public static void removeRefreshListener(RefreshListener listener) {
        for (Iterator it = refreshListeners.iterator(); it.hasNext();) {
            WeakReference ref = (WeakReference)it.next();
            Object held = ref.get();
            if (held == null || held == listener) {
                refreshListeners.remove(ref);
            }
        }
    }
}
