package com.elranex.sdk.runtime;

/**
 * Subflow contexts made here start empty. getExecutor supplies the Executor that runs them.
 */
public interface BasicRuntimeEnv {
    /**
     * Get the current context.
     */
    Context getContext();

    /**
     * Get a new empty subflow context, whose parent is the current context.
     */
    Context getSubflowContext() throws RtException;

    /**
     * Get a new empty subflow context, whose parent is the given scope.
     */
    Context getSubflowContext(String [] parentScope)
            throws RtException;

    /**
     * Returns the executor for starting subflows.
     */
    Executor getExecutor() throws RtException;

	/**
	 * May throw, unlike Context.getRunNumber.
	 */
	long getRunNumber() throws RtException;
}
