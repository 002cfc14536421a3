package com.elranex.sdk.runtime;

/**
 * configEnvironment is called before the others. preExecute and postExecute wrap execute, and they
 * are also called around each suspension when interrupts are enabled. AbstractComponent gives
 * empty defaults for everything except execute.
 */
public interface Component
{
    void initialize(StationEnv env)
            throws RtException;
    void execute(RuntimeEnv runtimeEnv)
            throws RtException;
    void destroy(StationEnv env)
            throws RtException;
    /**
     * This method is called before any other method listed here.
     */
    void configEnvironment(RuntimeEnv env)
            throws RtException;
    /**
     * Called before the execute.  If interrupts are enabled, this is
     * also called before resumption of a suspended flow.
     */
    void preExecute(RuntimeEnv env)
            throws RtException;
    /**
     * Called after the execute.  If interrupts are enabled, this is
     * also called after a suspension of a running flow.
     */
    void postExecute(RuntimeEnv env)
            throws RtException;
}
