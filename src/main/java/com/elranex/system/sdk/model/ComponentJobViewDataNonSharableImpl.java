/*
 * Serializable, read-only holder of a component's ID, path and its list of excluded points.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.runtime.ComponentJobViewDataNonSharable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view data of a component that belongs to one job only: the points excluded from its results
 * (as iteration path strings).
 */
public class ComponentJobViewDataNonSharableImpl implements ComponentJobViewDataNonSharable, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String componentId;
    private final String componentPath;
    private final List<String> excludePoints;

    public ComponentJobViewDataNonSharableImpl(String componentId, String componentPath, List excludePoints)
    {
        this.componentId = componentId;
        this.componentPath = componentPath;
        // Takes its own copy of the given list, and turns null into an empty list. Later edits to
        // the caller's list do not show here, and getExcludePoints never returns null.
        this.excludePoints = excludePoints == null ? new ArrayList<String>() : new ArrayList<String>(excludePoints);
    }

    public List<String> getExcludePoints()
    {
        // A read-only view of the stored copy.
        return Collections.unmodifiableList(excludePoints);
    }

    public String getComponentId()
    {
        return componentId;
    }

    public String getComponentPath()
    {
        return componentPath;
    }
}
