package com.elranex.sdk.model;

import java.util.EventObject;

/**
 * <p>The <code>DtElementEvent</code> is fired whenever the model element is changed.
 */

public class DtElementEvent extends EventObject {

  /**
   * Event types. The constructors do not check that eventType is one of these values.
   */
  public final static int ADDED = 1;
  public final static int REMOVED = 2;
  public final static int CHANGED = 3;

  private int eventType = 0;

  /**
   * The two-argument constructor leaves changeType at 0 and the other two fields null.
   */
  private int changeType = 0;
  private Object oldValue = null;
  private Object changeDetails = null;

  /**
   * Parent component for the object which received the call.
   */
  protected DtComponent mParentCompForEvent;

  /**
   * <p>Constructs a <code>DtElementEvent</code> based on the specified information
   * without detailing the change.
   *
   * @param source    the source model element that has changed
   * @param eventType the event type
   */
  public DtElementEvent(DtModelElement source, int eventType)
  {
    super(source);
    this.eventType = eventType;
  }

  /**
   * <p>Constructs a <code>DtElementEvent</code> based on the specified information
   * with details about the change.
   *
   * @param source  the source model element that has changed
   * @param eventType   the event type
   * @param changeType  a type of change event
   * @param oldValue    the previous value of the model element, if known
   * @param changeDetails an internal object describing the change type, if known
   */
  public DtElementEvent(DtModelElement source,
                        int eventType,
                        int changeType,
                        Object oldValue,
                        Object changeDetails)
  {
    super(source);
    this.eventType = eventType;
    this.changeType = changeType;
    this.oldValue = oldValue;
    this.changeDetails = changeDetails;
  }


  /**
   * <p>Returns the event type.
   *
   * @return  the event type
   */
  public int getEventType()
  {
    return eventType;
  }


  /**
   * <p>Returns the the model element source.
   *
   * @return  the model element source
   */
  public DtModelElement getModelElement()
  {
    // The cast holds because both constructors accept only a DtModelElement as the source.
    return (DtModelElement)source;
  }

  /**
   * <p>Returns the type of a change.
   *
   * @return  the type of a change
   */
  public int getChangeType()
  {
    return changeType;
  }

  /**
   * <p>Returns a previous value of the model element, if known, or null otherwise.
   *
   * @return  a previous value of the model element
   */
  public Object getOldValue()
  {
    return oldValue;
  }

  /**
   * <p>Returns a change details (an internal object describing the change)
   * or null otherwise.
   *
   * @return  a change details
   */
  public Object getChangeDetails()
  {
    return changeDetails;
  }


  /**
   * Neither constructor sets this, so it stays null until setParentCompForEvent is called.
   */
  public DtComponent getParentCompForEvent()
  {
    return mParentCompForEvent;
  }

  public void setParentCompForEvent(DtComponent comp)
  {
    mParentCompForEvent = comp;
  }

}
