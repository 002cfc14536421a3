package com.elranex.sdk.approximation;

import com.elranex.sdk.model.DtApproximation;

import java.util.EventObject;

/**
 * The ApproxPanelState event will be fired from an Approximation Panel
 * when a change has been made in regards to the plugin Approximation
 * associated with the panel.
 *
 * @see ApproxPanelStateChangedListener
 *
 */


public class ApproxPanelStateChangedEvent extends EventObject
{

  /**
   * Stays PANEL_STATE_CHANGED when the one-argument constructor is used.
   */
  private int changeType = PANEL_STATE_CHANGED;

  /**
   * Null unless the three-argument constructor supplied it.
   */
  private DtApproximation approximation = null;
  /**
   * Default Constructor - change type is ApproxPanelStateChangedEvent.PANEL_STATE_CHANGED
   *
   * @param panel source of the event
   */
  public ApproxPanelStateChangedEvent(ApproximationPanel panel) {
    super (panel);
  }

  /**
   * Public Constructor 
   *
   * @param panel source of the event
   * @param type type of the change, one of ApproxPanelStateChangedEvent.PANEL_STATE_CHANGED,
   * or ApproxPanelStateChangedEvent.APPROX_STATE_CHANGED
   */
  public ApproxPanelStateChangedEvent(ApproximationPanel panel, int type)
  {
    super (panel);
    // Stored as given. No check limits it to the two defined constants.
    changeType = type;
  }

  /**
   * Public Constructor
   *
   * @param panel source of the event
   * @param type type of the change, currently ApproxPanelStateChangedEvent.APPROX_STATE_CHANGED
   * @param dtappx associated DtApproximation instance
   */
  public ApproxPanelStateChangedEvent(ApproximationPanel panel, int type, DtApproximation dtappx)
  {
    super (panel);
    changeType = type;
    approximation = dtappx;
  }

  /**
   * Returns the type of this ApproxPanelStateChangedEvent
   *
   * @return change type, one of ApproxPanelStateChangedEvent.PANEL_STATE_CHANGED,
   * or ApproxPanelStateChangedEvent.APPROX_STATE_CHANGED
   */
  public int getChangeType()
  {
    return changeType;
  }


  /**
   * Returns the ApproximationPanel source for this ApproxPanelStateChangedEvent
   *
   * @return ApproximationPanel source
   */
  public ApproximationPanel getPanel() {
    // Every constructor takes an ApproximationPanel as source, so this cast holds.
    return (ApproximationPanel)source;
  }


  /**
   * Indicates that the state of the panel has changed
   */
  public static final int PANEL_STATE_CHANGED = 0;

  /**
   * Indicates that a new approximation has been assigned for display
   * and that the event defines that new approximation
   */
  public static final int APPROX_STATE_CHANGED = 1;

  /**
   * Returns the DtApproximation associated with this event
   * @return the associated DtApproximation, or null if none was given
   */
  public DtApproximation getApproximation()
  {
    return approximation;
  }
}
