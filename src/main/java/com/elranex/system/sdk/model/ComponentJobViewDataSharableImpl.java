/*
 * Serializable, changeable settings for a component: visual XML, two result flags, a feasibility
 * filter, a map of min/max values and a map of formulations keyed by variable name, and parameter
 * aliases. A new instance starts with both flags false, the filter at SHOW_ALL and all maps empty.
 * The map setters store a copy of what they are given and turn null into an empty map. Their
 * getters return null for names that are not present.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.frapi.FeasibilityFilter;
import com.elranex.sdk.runtime.ComponentJobViewDataSharable;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ValueMinMax;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The view data of a component that all jobs created at its place in the model share: the result
 * filters (Pareto/exact runs, feasibility, min/max per variable), the problem formulation, the
 * visual definitions and the parameter aliases.
 */
public class ComponentJobViewDataSharableImpl implements ComponentJobViewDataSharable, Serializable
{
    private static final long serialVersionUID = 1L;

    private String componentId;
    private String componentPath;
    private String visualXML;
    private boolean showParetoPointsOnly;
    private boolean showExactRunsOnly;
    private FeasibilityFilter feasibilityFilter = FeasibilityFilter.SHOW_ALL;
    /**
     * Insertion-ordered, so getMinMaxVarList lists names in the order the map passed to
     * setMinMaxMap iterated them. The same holds for formulationMap below.
     */
    private Map<String, ValueMinMax> minMaxMap = new LinkedHashMap<String, ValueMinMax>();
    private Map<String, ProblemInfo> formulationMap = new LinkedHashMap<String, ProblemInfo>();
    /**
     * A plain HashMap, so alias entries have no defined order.
     */
    private Map<String, String> parameterAliasMap = new HashMap<String, String>();

    public ComponentJobViewDataSharableImpl(String componentId, String componentPath)
    {
        this.componentId = componentId;
        this.componentPath = componentPath;
    }

    public String getVisualXML()
    {
        return visualXML;
    }

    public void setVisualXML(String visualXML)
    {
        this.visualXML = visualXML;
    }

    public ValueMinMax getMinMax(String name)
    {
        return minMaxMap.get(name);
    }

    public ProblemInfo getFormulation(String name)
    {
        return formulationMap.get(name);
    }

    public List<String> getMinMaxVarList()
    {
        // A new list on each call; editing it does not change the map.
        return new ArrayList<String>(minMaxMap.keySet());
    }

    public List<String> getFormulationVarList()
    {
        return new ArrayList<String>(formulationMap.keySet());
    }

    public Map<String, String> getParameterAliasMap()
    {
        // Unlike the list getters, this returns the stored map itself, so changes made through it
        // change the stored aliases.
        return parameterAliasMap;
    }

    public void setParameterAliasMap(Map<String, String> aliases)
    {
        parameterAliasMap = aliases == null ? new HashMap<String, String>() : new HashMap<String, String>(aliases);
    }

    public String getComponentId()
    {
        return componentId;
    }

    public void setComponentId(String componentId)
    {
        this.componentId = componentId;
    }

    public String getComponentPath()
    {
        return componentPath;
    }

    public void setComponentPath(String componentPath)
    {
        this.componentPath = componentPath;
    }

    public boolean isShowParetoPointsOnly()
    {
        return showParetoPointsOnly;
    }

    public void setShowParetoPointsOnly(boolean value)
    {
        showParetoPointsOnly = value;
    }

    public boolean isShowExactRunsOnly()
    {
        return showExactRunsOnly;
    }

    public void setShowExactRunsOnly(boolean value)
    {
        showExactRunsOnly = value;
    }

    public FeasibilityFilter getFeasibilityGradeFilter()
    {
        return feasibilityFilter;
    }

    public void setFeasibilityGradeFilter(FeasibilityFilter filter)
    {
        feasibilityFilter = filter;
    }

    public void setMinMaxMap(Map map)
    {
        // The raw Map is copied without checking that keys are strings or values ValueMinMax. A
        // wrong entry fails only when it is read with those types.
        minMaxMap = map == null ? new LinkedHashMap<String, ValueMinMax>() : new LinkedHashMap<String, ValueMinMax>(map);
    }

    public void setFormulationMap(Map map)
    {
        formulationMap = map == null ? new LinkedHashMap<String, ProblemInfo>() : new LinkedHashMap<String, ProblemInfo>(map);
    }
}
