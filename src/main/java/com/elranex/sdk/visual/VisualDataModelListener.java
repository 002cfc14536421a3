package com.elranex.sdk.visual;

/**
 * Used by clients to track changes of the VisualDataModel they have
 * registered this listener with. The receiving listener must implement the
 * visualDataModelChanged, the only method that will be called with each
 * change.
 * Note that this interface is extendible in the sense that new listener
 * interfaces can be derived from this class which will contain the
 * regular event methods as well as those specific to the derived
 * interface.
 * Additionally, new methods should be triggered by calling the listeners'
 * visualDataModelChanged method with the new parameter objects of the same
 * type. Note that in this case, implementations should make sure that
 * the same dispatching mechanism is used, i.e. that listeners implementing
 * both, the base and derived interfaces, won't end up receiving base
 * event notifications several times.
 */
public interface VisualDataModelListener 
{
  /**
   * Sole callback for every change. Listeners that also implement derived interfaces still receive
   * each event here only once, and tell event kinds apart by the event object.
   */
  public void visualDataModelChanged( VisualDataModelEvent event );
}
