package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.runtime.BlackBoard;

import java.util.HashMap;
import java.util.Map;

/**
 * The blackboard of a job: named objects that the components, plug-ins and scripts of one job
 * share.
 */
public class BlackBoardImpl implements BlackBoard
{
    private static final transient Class CLASS = BlackBoardImpl.class;

    private final Map<String, Object> entries = new HashMap<String, Object>();

    public synchronized boolean hasEntry(String key) throws IException
    {
        checkKey(key);
        return entries.containsKey(key);
    }

    public synchronized Object getEntry(String key) throws IException
    {
        checkKey(key);
        return entries.get(key);
    }

    /**
     * Adds an entry, replacing one with the same key.
     */
    public synchronized void addEntry(String key, Object entry) throws IException
    {
        checkKey(key);
        entries.put(key, entry);
    }

    public synchronized Object removeEntry(String key) throws IException
    {
        checkKey(key);
        return entries.remove(key);
    }

    private static void checkKey(String key) throws IException
    {
        if (key == null) {
            throw new IException(new IString(CLASS, 47101, "A blackboard key cannot be null."));
        }
    }
}
