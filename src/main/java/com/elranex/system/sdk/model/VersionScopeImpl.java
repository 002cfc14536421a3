package com.elranex.system.sdk.model;

import com.elranex.sdk.model.VersionScope;
import com.elranex.sdk.version.Version;

import java.util.HashMap;

/**
 * A scope in which a version pattern of a meta-model resolves to one version: the first
 * resolution is remembered and used again for the same name and pattern.
 */
public class VersionScopeImpl implements VersionScope
{
    private static final long serialVersionUID = 1L;

    private final String desc;
    private final HashMap<String, Version> resolved = new HashMap<String, Version>();

    public VersionScopeImpl(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    private static String key(String name, Version pattern)
    {
        return name + "|" + (pattern == null ? "" : pattern.toString());
    }

    /**
     * Returns the version the name and pattern resolved to in this scope, or null.
     */
    public synchronized Version getResolvedVersion(String name, Version pattern)
    {
        return resolved.get(key(name, pattern));
    }

    /**
     * Remembers the version the name and pattern resolved to.
     */
    public synchronized void putResolvedVersion(String name, Version pattern, Version version)
    {
        resolved.put(key(name, pattern), version);
    }

    public String toString()
    {
        return "VersionScope[" + desc + "]";
    }
}
