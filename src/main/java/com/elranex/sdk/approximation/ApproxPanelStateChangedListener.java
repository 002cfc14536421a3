package com.elranex.sdk.approximation;

/**
 * A listener interface for notification of changes made when using the
 * plugin's approximation panel. This listener is used as part of
 * {@link ApproximationPanel#addApproxPanelStateChangedListener}
 *
 * @see ApproxPanelStateChangedEvent
 * @see com.elranex.sdk.runtime.ApproximationTechnique
 *
 */


public interface ApproxPanelStateChangedListener
{
  /**
   * Called when the  plugin's approximation panel sends a
   * {@link ApproxPanelStateChangedEvent}
   *
   * @param event ApproxPanelStateChangedEvent to handle
   */
  public void panelStateChanged(ApproxPanelStateChangedEvent event);
}
