/*
 * Holds the per-job view data of a model's components in two insertion-ordered maps keyed by
 * component path, one for sharable and one for non-sharable data, plus a name and the model
 * directory. The add overloads fill the maps and the getters read them; the list getters return
 * fresh copies, so callers can change those lists without touching the maps. Adding again for a
 * path replaces the earlier entry.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.runtime.ComponentJobViewDataNonSharable;
import com.elranex.sdk.runtime.ComponentJobViewDataSharable;
import com.elranex.sdk.runtime.JobViewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The view data of a whole model for one job: the sharable and non-sharable data of every
 * component, keyed by component path, and the model directory.
 */
public class JobViewDataImpl implements JobViewData, Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String modelDir;
    /**
     * LinkedHashMap keeps the order of the add calls, and the list getters return values in that
     * order.
     */
    private final LinkedHashMap<String, ComponentJobViewDataSharable> sharable =
        new LinkedHashMap<String, ComponentJobViewDataSharable>();
    private final LinkedHashMap<String, ComponentJobViewDataNonSharable> nonSharable =
        new LinkedHashMap<String, ComponentJobViewDataNonSharable>();

    public JobViewDataImpl()
    {
    }

    public void add(String modelId, String compPath, ComponentJobViewDataSharableImpl data)
    {
        // The component ID and path are filled in only when the data lacks them, so values already
        // on the data win over the arguments.
        if (data.getComponentId() == null)
            data.setComponentId(modelId);
        if (data.getComponentPath() == null)
            data.setComponentPath(compPath);
        // A second add for the same path replaces the first.
        sharable.put(compPath, data);
    }

    public void add(String modelId, String compPath, ComponentJobViewDataNonSharableImpl data)
    {
        // Stored under compPath as given, without setting an ID or path on the data.
        nonSharable.put(compPath, data);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ComponentJobViewDataSharable getComponentJobViewDataSharableByPath(String path)
    {
        return sharable.get(path);
    }

    public Collection<ComponentJobViewDataSharable> getComponentJobViewDataSharableList()
    {
        // Returns a copy in insertion order, so changes to the result do not reach the map.
        return new ArrayList<ComponentJobViewDataSharable>(sharable.values());
    }

    public ComponentJobViewDataNonSharable getComponentJobViewDataNonSharableByPath(String path)
    {
        return nonSharable.get(path);
    }

    public Collection<ComponentJobViewDataNonSharable> getComponentJobViewDataNonSharableList()
    {
        return new ArrayList<ComponentJobViewDataNonSharable>(nonSharable.values());
    }

    public String getModelDir()
    {
        return modelDir;
    }

    public void setModelDir(String modelDir)
    {
        this.modelDir = modelDir;
    }
}
