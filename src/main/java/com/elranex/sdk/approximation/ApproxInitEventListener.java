package com.elranex.sdk.approximation;

/**
 * A listener that gets called during a call to
 * {@link com.elranex.sdk.runtime.ApproximationTechnique#initialize} in order
 * to get information about the progress of the initialization.
 *
 * @see ApproxInitEvent
 * @see com.elranex.sdk.runtime.ApproximationTechnique
 */

public interface ApproxInitEventListener
{
  /**
   * Receives every event type. Check getEventType before using the type-specific getters.
   */
  public void initEvent(ApproxInitEvent event);
}
