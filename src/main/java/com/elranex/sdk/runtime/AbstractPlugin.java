package com.elranex.sdk.runtime;

import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.model.SystemExtension;

/**
 * @exclude
 */
public class AbstractPlugin extends AbstractSystemExtension implements Plugin,
        SystemExtension
{
    /**
     * A class literal held as a constant. Nothing in this class reads it.
     */
    private static final transient Class CLASS = AbstractPlugin.class;

    /**
     * Non-null only between preExecute and postExecute. Outside that window, reading variables
     * through it fails.
     */
    protected RuntimeEnv runtimeEnv;

    public void initialize(StationEnv env) throws RtException
    {
        // Save our meta model
        this.metaModel = env.getMetaModel();
    }

    public void preExecute(RuntimeEnv runtimeEnv) throws RtException
    {
        // Save our current runtime environment
        // This is needed while we are in the plugin to read variables
        // from the input or output context.
        this.runtimeEnv = runtimeEnv;
    }

    /**
     * Clearing the reference keeps a finished run's environment from being reused or held in
     * memory by the plugin.
     */
    public void postExecute(RuntimeEnv env) throws RtException
    {
        // Release our runtime environment
        runtimeEnv = null;
    }

    public void destroy(StationEnv env) throws RtException
    {
    }
}
