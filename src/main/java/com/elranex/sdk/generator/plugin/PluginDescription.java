/*
 * Describes a plug-in, reporting type code 2 and the plug-in type name. The constructor starts it
 * with an executor source file typed com.elranex.sdk.runtime.Component, a super name and the super
 * version *.*.*. One main plug-in type is kept apart from a list of subtypes, and the executor
 * file notifies this description of changes while it is attached.
 */
package com.elranex.sdk.generator.plugin;

import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SourceFile;

import java.util.ArrayList;

public class PluginDescription extends SDKDescription
{
    public static final int ID_EXECUTOR = 103;
    private String pluginType;
    private ArrayList pluginSubTypes;
    private SourceFile executorClass = null;

    public PluginDescription()
    {
        super();
        pluginSubTypes = new ArrayList();

        SourceFile file = new SourceFile(ID_EXECUTOR);
        file.addAttribute("type", "com.elranex.sdk.runtime.Component");
        setExecutorClass(file);

        setSuperName("com.elranex.system.component.Plugin");
        setSuperVersion("*.*.*");

    }

    public int getType()
    {
        return 2;
    }

    public String getTypeName()
    {
        return SDKDescription.TYPENAME_PLUGIN;
    }

    public String getPluginType()
    {
        return pluginType;
    }

    public void setPluginType(String type)
    {
        // Only the first matching subtype is removed: subtypes [A, A] become [A] after
        // setPluginType(A).
        if (pluginSubTypes.contains(type)) pluginSubTypes.remove(type);
        pluginType = type;
    }

    public void addPluginSubType(String type)
    {
        if (type.equals(pluginType)) return;
        pluginSubTypes.add(type);
    }

    public ArrayList getPluginSubTypes()
    {
        return pluginSubTypes;
    }

    public SourceFile getExecutorClass()
    {
        return executorClass;
    }

    public void setExecutorClass(SourceFile file)
    {
        // The old file stops notifying this description before the swap, and the event fires last,
        // carrying both old and new values.
        if (executorClass != null) executorClass.removeSDKChangeListener(this);
        SourceFile old = executorClass;
        executorClass = file;
        if (executorClass != null) executorClass.addSDKChangeListener(this);
        fireSDKChangeEvent(PluginDescription.ID_EXECUTOR, old, file);
    }
}
