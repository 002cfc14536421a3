package com.elranex.system.sdk.preferences;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.preferences.Preference;
import com.elranex.sdk.preferences.PreferenceSet;
import com.elranex.sdk.vars.VariableException;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preferences of one subsystem, in the order they were added. Preferences added by type
 * and name keep their values in the {@link PreferencesMgrImpl} under this set's subsystem.
 */
public class PreferenceSetImpl implements PreferenceSet
{
    private static final transient Class CLASS = PreferenceSetImpl.class;

    private final String subsystem;
    private final Map<String, Preference> prefs = new LinkedHashMap<String, Preference>();

    /**
     * Creates an empty set.
     *
     * @param subsystem the subsystem the preferences are stored under
     */
    public PreferenceSetImpl(String subsystem)
    {
        this.subsystem = subsystem;
    }

    /** Returns the subsystem the preferences are stored under. */
    public String getSubsystem()
    {
        return subsystem;
    }

    /** Adds a preference, replacing one of the same name. */
    public void addPreference(Preference pref)
    {
        prefs.put(pref.getName(), pref);
    }

    /**
     * Adds a preference of one of the types of {@link Preference} (real, integer, string,
     * boolean, point, dimension) or a data type name.
     *
     * @throws SDKException if the type is not known
     */
    public void addPreference(String type, String name) throws SDKException
    {
        if (name == null || !PreferenceImpl.isKnownType(type))
            throw new SDKException(new IString(CLASS, -1,
                "Cannot add preference {0} of type {1}.", name, type));
        addPreference(new PreferenceImpl(subsystem, name, type));
    }

    public Collection getPreferenceNames()
    {
        return Collections.unmodifiableCollection(new ArrayList<String>(prefs.keySet()));
    }

    public Preference getPreference(String name)
    {
        return prefs.get(name);
    }

    public Collection getPreferences()
    {
        return Collections.unmodifiableCollection(new ArrayList<Preference>(prefs.values()));
    }

    public boolean hasPreference(String name)
    {
        return prefs.containsKey(name);
    }

    public String getPreferenceValue(String name, String defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        return (p == null) ? defaultValue : p.getAsString();
    }

    public double getPreferenceValue(String name, double defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        return (p == null) ? defaultValue : p.getAsReal();
    }

    public int getPreferenceValue(String name, int defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        return (p == null) ? defaultValue : p.getAsInt();
    }

    public boolean getPreferenceValue(String name, boolean defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        return (p == null) ? defaultValue : p.getAsBoolean();
    }

    public Point getPreferenceValue(String name, Point defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        Point v = (p == null) ? null : p.getAsPoint();
        return (v == null) ? defaultValue : v;
    }

    public Dimension getPreferenceValue(String name, Dimension defaultValue) throws VariableException
    {
        Preference p = prefs.get(name);
        Dimension v = (p == null) ? null : p.getAsDimension();
        return (v == null) ? defaultValue : v;
    }
}
