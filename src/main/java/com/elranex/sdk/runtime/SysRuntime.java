/*
 * Finds the RuntimeEnv of the current thread. The env from CompRunner is checked first, then a
 * ThreadLocal that callers set with setThreadRuntimeEnv. Callers clear it with
 * removeThreadRuntimeEnv so that a reused thread does not keep a stale env.
 */
package com.elranex.sdk.runtime;

import com.elranex.system.station.CompRunner;

import java.io.File;

public class SysRuntime {

    /**
     * Used only as a fallback: while CompRunner reports an env, a value set here is not returned
     * by getRuntimeEnv.
     */
    private static ThreadLocal <RuntimeEnv>threadLocalEnv = new ThreadLocal<RuntimeEnv>();

    public static File getRuntimeLocalDir() throws RtException {
        return CompRunner.getThreadLocalDir();
    }

    public static boolean isRuntimeThread() {
		boolean result = CompRunner.isRuntimeThread();
		if (!result) {
			result = threadLocalEnv.get() != null;
		}
		return result;
	}
    
    public static RuntimeEnv getRuntimeEnv() throws RtException {
        RuntimeEnv env = CompRunner.getThreadRuntimeEnv();
		if (null == env) {
	        env = threadLocalEnv.get();
		}
		// Null when neither CompRunner nor the ThreadLocal holds an env.
		return env;
    }

    public static void setThreadRuntimeEnv(RuntimeEnv env) {
        threadLocalEnv.set(env);
    }

    public static void removeThreadRuntimeEnv() {
        threadLocalEnv.remove();
    }
}
