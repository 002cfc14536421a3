package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DelayedEventTimer;
import com.elranex.common.utils.DelayedTimerListener;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.path.PathDescriptor;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.SysFiper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The <tt>AbstractResultProvider</tt> is an abstract base class that implements
 * the <tt>ResultProvider</tt> interface. It manages result listeners and
 * optionally compresses events through a shared delayed event timer.
 *
 */
public abstract class AbstractResultProvider implements ResultProvider {
  private static final transient Class CLASS = AbstractResultProvider.class;
  /**
   * Lower bound passed to the shared DelayedEventTimer, and also the floor for the configured
   * refresh rate.
   */
  private static final int MIN_EVENT_INTERVAL_DELAY = 500; // ms
  private static final int MAX_EVENT_INTERVAL_DELAY;
  /**
   * One listener per provider; the shared timer calls it to flush whatever this provider has
   * queued.
   */
  private DelayedTimerListener delayedTimerListener = new DelayedTimerListener() {
    public boolean isSwingListener()
    {
      return false;
    }

    public void fireTimerEvent()
    {
      synchronized ( hasOutstandingMutex )
      {
        // Nothing was queued since the last flush, so no listener is called. The flag is cleared
        // before delivery, so an event queued while this batch is delivered is flushed next tick,
        // and a listener that throws does not leave the provider marked as pending.
        if ( !hasOutstandingEvents ) return;
        hasOutstandingEvents = false;
      }

      try {
        // Order of delivery: row events first, then status events, then structure changes.
        fireCompressedResultEvent();
        fireCompressedResultStatusEvents();
        fireCompressedResultSetStructureChanged();
      }
      catch( Throwable t )
      {
        SysLog.log( Log.ERROR, t, new IString( CLASS, 79026,
            "Error firing ResultEvents." ) );
      }
    }
  };

  /**
   * Shared by every provider and created lazily under the class lock in delayEvent.
   */
  private static DelayedEventTimer timer = null;

  private Vector resultListeners = new Vector();

  /**
   * Rows added since the last flush; read and reset only under addResultRowsMutex.
   */
  private int rowDescAdded;

  private HashSet resultStatusEventSet = new HashSet();
  private HashSet resultStructEventSet = new HashSet();
  private Object hasOutstandingMutex = new Object();
  private boolean hasOutstandingEvents = false;
  private boolean enableEventCompression = true;
  protected Object addListenerMutex = new Object();
  protected Object addResultRowsMutex = new Object();
  private boolean registeredWithTimer = false;

  static {
    // Default refresh of 2000 ms unless fiper.results.refresh overrides it. A value below 500 is
    // replaced by 750, not by 500; for example "300" gives 750. A non-numeric value is ignored and
    // leaves 2000.
    int maxDelay = 2000;
    String strDelay = SysFiper.getFiperConfig().getProperty( "fiper.results.refresh" );
    if( strDelay != null )
    {
      try {
        maxDelay = Integer.parseInt( strDelay );
        if( maxDelay < MIN_EVENT_INTERVAL_DELAY ) // enforce minimum
        {
          maxDelay = 750;
        }
        System.out.println( "ResultsRefreshRate manual setting = " + maxDelay
            + " milliseconds" );
      } catch( Exception e )
      {
      }
    }
    MAX_EVENT_INTERVAL_DELAY = maxDelay;
  }

  static int countStat = 0;
  static int countStruct = 0;
  static int countEvent = 0;

  /**
   * Returns true if this is a template provider.
   *
   */
  protected abstract boolean isTemplate() throws ResultException;

  public AbstractResultProvider()
  {
  }

  /**
   * Clear out this result holder.
   *
   */
  public void clear() throws ResultException {
    synchronized ( addResultRowsMutex )
    {
      // Only the pending row count is reset; listeners and queued status and structure events
      // stay.
      rowDescAdded = 0;
    }
  }

  /**
   * Unregisters this provider from the shared event timer.
   *
   */
  public void dispose() throws ResultException {
    // Same lock that guards lazy creation of the timer in delayEvent.
    synchronized(AbstractResultProvider.class) {
        if (timer != null)
        {
          timer.removeDelayedTimerListener( delayedTimerListener );
        }
    }
  }

  /**
   * When false, each fire call delivers at once on the calling thread instead of waiting for the
   * timer.
   */
  protected void setEnableEventCompression( boolean enableCompression )
  {
    enableEventCompression = enableCompression;
  }

  /**
   * Called by an inheriting ResultProvider to fire a ResultEvent&nbsp;to
   * all&nbsp;ResultListeners.
   *
   * @param numRowsAdded
   *          the number of new rows in the ResultHolder that should be
   *          communicated in the ResultEvent.
   */
  protected void fireResultEvent( int numRowsAdded ) throws ResultException {
    synchronized( addResultRowsMutex )
    {
      // A non-positive count still counts as one row: fireResultEvent(0) adds 1,
      // fireResultEvent(3) adds 3.
      if( numRowsAdded > 0 )
      {
        rowDescAdded = rowDescAdded + numRowsAdded;
      } else
      {
        rowDescAdded++;
      }
    }
    countEvent++;
    if( enableEventCompression )
    {
      delayEvent();
    } else
    {
      fireCompressedResultEvent();
    }
  }

  /**
   * Called by an inheriting ResultProvider to fire a ResultSetStructureChange
   * event to all its ResultListeners.
   *
   */
  public void fireResultSetStructureChanged() throws ResultException {
    ComponentDescriptor compDesc = null;
    synchronized( this )
    {
      compDesc = getResultRequest().getComponentDescriptor();
      PathDescriptor desc = compDesc.getPathDescriptor();
      // Keyed by path, so repeated structure changes for the same path before a flush reach
      // listeners as one notification.
      resultStructEventSet.add( desc );
    }
    countStruct++;
    if( enableEventCompression )
    {
      delayEvent();
    } else
    {
      fireCompressedResultSetStructureChanged();
    }
  }

  /**
   * Called by an inheriting ResultProvider to fire a ResultStatusEvent to all
   * its ResultListeners.
   *
   * @param desc
   * @param variable
   * @param resultStatus
   * @param statusMsg
   * @param UID
   * @param rowIndex
   */
  protected void fireResultStatusEvent( String desc,
      RuntimePathDescriptor variable, int resultStatus, String statusMsg,
      int UID, int rowIndex ) throws ResultException {
    synchronized( this )
    {
      resultStatusEventSet.add( new ResultStatusEvent( this, desc, variable,
          resultStatus, statusMsg, UID, rowIndex ) );
    }
    // Disable row and col events for template request
    if (isTemplate())
        return;
        
    countStat++;
    if( enableEventCompression )
    {
      delayEvent();
    } else
    {
      fireCompressedResultStatusEvents();
    }
  }

  private void fireCompressedResultSetStructureChanged() throws ResultException {
    Set copySet = null;
    synchronized( this )
    {
      if( resultStructEventSet.size() == 0 ) return;
      // Snapshot and clear under the lock, so changes arriving during delivery wait for the next
      // flush.
      copySet = (Set) resultStructEventSet.clone();
      resultStructEventSet.clear();
    }
    // Listeners are cloned so that adding or removing one during delivery does not disturb this
    // loop.
    Vector listeners = (Vector) resultListeners.clone();
    final int numListeners = listeners.size();
    // Listeners are notified newest first.
    for( int i = numListeners - 1; i >= 0; i-- )
    {
      ListenerTracker tracker = (ListenerTracker) listeners.get( i );
      final ResultListener listener = tracker.listener;
      // Swing listeners run later on the event thread, where exceptions are logged. Other
      // listeners run inline, where an exception stops delivery to the remaining listeners and
      // reaches the caller.
      if( listener.isSwingListener() )
      {
        SwingUtilities.invokeLater( new Runnable() {
          public void run()
          {
            try {
              listener.resultSetStructureChanged();
            } catch( Throwable t )
            {
              SysLog.getLog().logError( t );
            }
          }
        } );
      } else
      {
        listener.resultSetStructureChanged();
      }
    }
  }

  private void fireCompressedResultEvent() throws ResultException {
    Vector listeners = (Vector) resultListeners.clone();
    int size = listeners.size();
    // With no listeners, return before the row count is taken, so rows keep accumulating until
    // someone listens.
    if( size == 0 ) return;
    int sizeToFire = 0;
    synchronized( addResultRowsMutex )
    {
      if( rowDescAdded == 0 ) return;
      sizeToFire = rowDescAdded;
      rowDescAdded = 0;
    }
    for( int i = size - 1; i >= 0; i-- )
    {
      ListenerTracker tracker = (ListenerTracker) listeners.get( i );
      // create the event
      final ResultEvent event = new ResultEvent( this, sizeToFire, tracker.firstEvent );
      // pass it to the listener, using Swing thread if needed
      final ResultListener listener = tracker.listener;
      if( listener.isSwingListener() )
      {
        SwingUtilities.invokeLater( new Runnable() {
          public void run()
          {
            try {
              listener.resultEvent( event );
            } catch( Throwable t )
            {
              SysLog.getLog().logError( t );
            }
          }
        } );
      } else
      {
        tracker.listener.resultEvent( event );
      }
      // update the first event flag
      tracker.firstEvent = false;
    }
  }

  private void fireCompressedResultStatusEvents() throws ResultException {
    HashSet copySet = null;
    synchronized( this )
    {
      if( resultStatusEventSet.size() == 0 ) return;
      copySet = (HashSet) resultStatusEventSet.clone();
      resultStatusEventSet.clear();
    }
    Vector listeners = (Vector) resultListeners.clone();

    int size = listeners.size();

    for( int i = size - 1; i >= 0; i-- )
    {
      ListenerTracker tracker = (ListenerTracker) listeners.get( i );
      Iterator iter = copySet.iterator();
      while( iter.hasNext() )
      {
        final ResultStatusEvent event = (ResultStatusEvent) iter.next();
        // pass it to the listener, using Swing thread if needed
        final ResultListener listener = tracker.listener;
        if( listener.isSwingListener() )
        {
          SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
              try {
                listener.resultStatusEvent( event );
              } catch( Throwable t )
              {
                SysLog.getLog().logError( t );
              }
            }
          } );
        } else
        {
          tracker.listener.resultStatusEvent( event );
        }
        // update the first event flag
        tracker.firstEvent = false;
      }
    }
  }

  /**
   * Adds a ResultListener to this AbstractResultProvider.
   *
   * @param listener
   */
  public void addResultListener( ResultListener listener )
      throws ResultException {
    // No duplicate check: adding the same listener twice delivers every event to it twice.
    resultListeners.add( new ListenerTracker( listener ) );
  }

  /**
   * Removes a ResultListener from this AbstractResultProvider.
   *
   * @param listener
   */
  public void removeResultListener( ResultListener listener )
      throws ResultException {
    Vector listeners = (Vector) resultListeners.clone();
    int size = listeners.size();
    for( int i = size - 1; i >= 0; i-- )
    {
      ListenerTracker tracker = (ListenerTracker) listeners.get( i );
      // Matched by identity; every tracker holding this listener is removed.
      if( tracker.listener == listener )
      {
        resultListeners.remove( tracker );
      }
    }
  }

  /**
   * schedule an event to fire
   */
  private void delayEvent() throws ResultException {

    synchronized( AbstractResultProvider.class )
    {
      if( timer == null )
      {
        // Both delay bounds are static, so the first provider to queue an event fixes the timer's
        // settings for all providers.
        timer = new DelayedEventTimer( MIN_EVENT_INTERVAL_DELAY,
            MAX_EVENT_INTERVAL_DELAY );
      }
    }
    if( !registeredWithTimer )
    {
      // Each provider registers its listener only once, on its first delayed event.
      timer.addDelayedTimerListener( delayedTimerListener );
      registeredWithTimer = true;
    }

    synchronized( hasOutstandingMutex )
    {
      // Marked pending before newEvent, so the timer callback cannot miss the work.
      hasOutstandingEvents = true;
    }
    timer.newEvent();
  }

  /**
   * Holds per-listener state: whether that listener has received its first event.
   */
  class ListenerTracker {
    ResultListener listener;
    boolean firstEvent = true;

    public ListenerTracker(ResultListener listener) {
      this.listener = listener;
    }
  }

  public Object getAddListenerMutex() throws ResultException {
    return addListenerMutex;
  }
}
