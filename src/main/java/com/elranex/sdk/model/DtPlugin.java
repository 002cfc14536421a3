package com.elranex.sdk.model;

import com.elranex.sdk.component.PluginAPI;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * The DtPlugin interface represents a user defined (implemented) plugin.
 * A DtPlugin is inheritly an executable (script, equation, or plugin).
 */
public interface DtPlugin extends DtExecutable {

    /**
     * Gives access to this plugin's PluginAPI. Failures surface as DtModelException.
     */
    public PluginAPI getAPI() throws DtModelException;

}
