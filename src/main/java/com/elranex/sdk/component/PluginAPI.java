package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtPlugin;

/**
 * This interface defines an API for initializing, configuring,
 * and ensuring a valid state of the plugin. It extends
 * BeanAPI so that parameters that are used to configure the plugin
 * may be examined, updated and created via a call to the setBean
 * method.
 */
public interface PluginAPI extends BeanAPI {
    
    /**
     * Sets the plugin for the object
     *
     * @param myPlugin the DtPlugin object for which the plugin is being created.
     */
    public void initialize(DtPlugin myPlugin) throws SDKException;

    /**
     * Applies changes made on the plugin API. Public constructors and methods that should not be exposed through the
     * plugin API (eg. addedToModel) should not be callable through the API object typically until this method is called.
     * once this method is called modifications made through the plugin API are final but do not have to
     * be reapplied (ie. setBean() called to save the changes to the plugin).  Changes are best done in a
     * a transaction setPlugin should already be called within a scope transaction
     */
    public void apply() throws SDKException;
}
