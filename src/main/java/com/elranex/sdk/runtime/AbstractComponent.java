package com.elranex.sdk.runtime;

import com.elranex.sdk.model.AbstractSystemExtension;

/**
 * @exclude
 */
public abstract class AbstractComponent extends AbstractSystemExtension implements Component
{
	/**
	 * The thread that ran initialize, kept so later calls can tell whether they run on that same
	 * thread or on another one. It stays null until initialize runs.
	 */
	protected Thread executionThread;
    /* (non-Javadoc)
     * @see com.elranex.sdk.runtime.Component#initialize(com.elranex.sdk.runtime.StationEnv)
     */
    public void initialize(StationEnv env) throws RtException
    {
        // Save our meta model
        this.metaModel = env.getMetaModel();
        // Save the thread that runs our initialize method.  This method
        // will be called on the station thread.  Objects described to
        // the component model will have this same thread context.  If
        // the user initializes an external library, then the JNI
        // objects will be all setup to run in this same thread context.
        // Then, if during the run the thread belonging to the component
        // model does not match the thread belonging to the environment,
        // we know the code has been run from the plugin, i.e., we've
        // jumped over to the plugin thread.
        executionThread = Thread.currentThread();
    }
    
    /* (non-Javadoc)
     * @see com.elranex.sdk.runtime.Component#destroy(com.elranex.sdk.runtime.StationEnv)
     */
    public void destroy(StationEnv env) throws RtException
    {
    }
    
    /**
     * The lifecycle hooks below do nothing by default. Subclasses override only the ones they
     * need. execute is not implemented here, so every concrete component must supply it.
     */
    public void configEnvironment(RuntimeEnv env) throws RtException
    {
    }
    
    public void preExecute(RuntimeEnv env) throws RtException
    {
    }

    public void postExecute(RuntimeEnv env) throws RtException
    {
    }

}
