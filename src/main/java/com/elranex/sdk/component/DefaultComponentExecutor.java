package com.elranex.sdk.component;

import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.StationEnv;

/**
 * <p>Title: DefaultComponentExecutor </p>
 * <p>Description: The default execution engine for executing a part of the design
 * named Component.
 */
public class DefaultComponentExecutor extends AbstractComponent {
   /**
    * Does nothing.
    *
    * @param stEnv gives access to the {@link StationEnv}.
    */
   @Override
   public void initialize(StationEnv stEnv) {
   }


   /**
    * Execute the component. This only writes a debug message to the job log.
    *
    * @param env the runtime environment of the execution.
    * @throws RtException throws a runtime exception for any number of problems.
    */
   @Override
   public void execute(RuntimeEnv env) throws RtException {
      // Only logs a debug message. No variables are read or written, and initialize and destroy do
      // nothing.
      env.getJobLog().logDebug("MyComponentExecutor started.");
   }


   /**
    * Does nothing.
    *
    * @param stEnv StationEnv
    */
   @Override
   public void destroy(StationEnv stEnv) {
   }
}
