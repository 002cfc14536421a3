package com.elranex.sdk.runtime;

import com.elranex.sdk.model.SystemExtension;

/**
 * Plugin base interface.  Plugins should extend AbstractPlugin as that
 * will provide convenient implementations to use as a base.
 * 
 *<P>Plugins will go through a cycle.
 *<OL>
 *<LI>The plugin instance is created.</LI>
 *<LI>Its initialize method is called.</LI>
 *<LI>preExecute and postExecute are called some number of times.  For a 
 * COMPX interface plugin, those will only be called once.  For an EVX
 * interface plugin those will be called repeatedly, until the job is 
 * finished.</LI>
 *<LI>The destroy method is called when the instance is going away.</LI>
 *</OL>
 */
public interface Plugin extends SystemExtension {
    /**
     * Called when the station is initialized.
     * 
     * @param env Information shared between both builder and runtime environments
     * @throws RtException Thrown when something goes wrong
     */
    void initialize(StationEnv env)
        throws RtException;
    /**
     * Called when the executor is ready to run.  preExecute is followed by some
     * number of execute calls, followed by a call to postExecute.  To get the
     * input variables, read the IN scope of the parent context.  To set
     * output variables, add a scope to the result context with the component
     * name and have the output variables added to that scope.
     * 
     * @param runtimeEnv Information shared between both builder and runtime environments
     * @throws RtException Thrown when something goes wrong
     */
    void preExecute(RuntimeEnv runtimeEnv)
        throws RtException;
    /**
     * Called after the executor is done.  preExecute is followed by some
     * number of execute calls, followed by a call to postExecute.  To get the
     * input variables, read the IN scope of the parent context.  To set
     * output variables, add a scope to the result context with the component
     * name and have the output variables added to that scope.
     * 
     * @param runtimeEnv Information shared between both builder and runtime environments
     * @throws RtException Thrown when something goes wrong
     */
    void postExecute(RuntimeEnv runtimeEnv)
        throws RtException;
    /**
     * Called prior to the destruction of the system, this function allows the plugin
     * to clean up.  
     * 
     * @param env Information shared between both builder and runtime environments
     * @throws RtException Thrown when something goes wrong
     */
    void destroy(StationEnv env)
        throws RtException;
}
