package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.SystemExtension;

import java.util.Collection;
import java.util.List;

/**
 * This interface defines resources for handling the plugin for a
 * particular component. It mediates the interaction between each component instance
 * in a model and its plugin, which may be managing processes or other resources that
 * the plugin needs to manage the state of each component. Each plugin type is free
 * to determine which, if any, of these methods it should implement.
 *
 */
public interface PluginHandler extends SystemExtension {

    /**
     * Called to initialize the plugin handler before it is used.
     *
     * @param plugin the DtPlugin which is being initialized.
     * @throws com.elranex.sdk.exception.SDKException
     *          if the specified plugin is unable to be initialized
     *          (If the type is not supported by the framework)
     */
    public void initHandler(DtPlugin plugin) throws SDKException;

    /**
     * Notification that this plugin has been added to a model.
     *
     * @throws com.elranex.sdk.exception.SDKException
     *          - if there is a problem.
     */
    public void addedToModel() throws SDKException;

    /**
     * Notification that this plugin has been loaded from persistent storage into a model and
     * is ready for use.
     *
     * @param progressRange - specifies range for reporting progress
     * @throws com.elranex.sdk.exception.SDKException - if there is a problem.
     */
    public void modelLoaded(ProgressRange progressRange) throws SDKException;

    /**
     * Notification that this plugin is being removed from a model.
     *
     * @throws com.elranex.sdk.exception.SDKException
     *          - if there is a problem.
     */
    public void removedFromModel() throws SDKException;

    /**
     * Cleans up this plugin handler when done with plugin.
     * This is called to allow the component handler to kill any of its own processes, remove variables, or processes it created for the plugin.
     *
     * @param progressRange - specifies range for reporting progress
     * @throws com.elranex.sdk.exception.SDKException
     *          - if there is a problem.
     */
    public void destroy(ProgressRange progressRange) throws SDKException;

    /**
     * Validate a plugin
     *
     * @throws SDKException
     */
    public void validate(List errors) throws SDKException;

    /**
     * Returns a list of String objects representing the named evaluation parameters used by this plugin.
     * SequenceXML filters the global evaluation parameter list based on this list.
     * If an evaluation parameter named "foo" is used by a plugin/executable attached to the
     * include method of this component, "foo" should be included in the list.
     *
     * @return a list String objects representing the named evaluation parameters used by this plugin.
     */
    public Collection<String> getUsedParameters() throws SDKException;
}
