/*
 * A runtime component that does no work: its station setup and teardown hooks are empty, and
 * executing it only writes one debug message to the run's job log.
 */
package com.elranex.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.StationEnv;

public class DefaultComponentExecutor extends AbstractComponent {
  private final static transient Class CLASS = DefaultComponentExecutor.class;
  
  public DefaultComponentExecutor() {
    super();
  }//end DefaultComponentExecutor()--------------------------------------------------------------
  
  /**
   * No per-station state is prepared here, which is why destroy has nothing to release.
   */
  @Override
  public void initialize(StationEnv stationEnv) {
  }//end initialize()---------------------------------------------------------------------------
  
  /**
   * The runtime environment must supply a job log; nothing else in it is read or changed.
   */
  public void execute(RuntimeEnv runEnv) throws RtException {
    runEnv.getJobLog().logDebug(
      new IString(CLASS, 22082, "MyComponentExecutor started."));
  }//end execute()------------------------------------------------------------------------------
  
  @Override
  public void destroy(StationEnv stationEnv) {
  }//end destroy()------------------------------------------------------------------------------
  
}//end class DefaultComponentExecutor
