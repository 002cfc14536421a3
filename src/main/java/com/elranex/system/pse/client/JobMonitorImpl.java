package com.elranex.system.pse.client;

import com.elranex.common.i18n.IString;
import com.elranex.common.jms.JMSUtil;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.StateChange;
import com.elranex.sdk.runtime.JobMonitor;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.WorkItemSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A simple class for listening to job monitor events.
 *
 */

public class JobMonitorImpl implements JobMonitor, MessageListener
{
    // ---------------------------------------------------------
    // Main
    // ---------------------------------------------------------

	/** Object for logging */
	private final static transient Class CLASS = JobMonitorImpl.class;

    /** 
     * Construct a new JobMonitorImpl, using the supplied Context to find the
     * JMS connection factory.
     * 
     * @throws NamingException - can't find the connection factory
     * @throws JMSException - can't create a JMS connection
     */
    public JobMonitorImpl (Context jmsCtx) throws NamingException, JMSException, PSEException
    {
    	connection = JMSUtil.createJMSConnection (
            JMSUtil.getJMSConnectionFactory (jmsCtx));

        // Non-transacted, auto-acknowledged: each message is acknowledged when onMessage returns,
        // even one that failed to decode.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        topic = session.createTemporaryTopic();
        subscriber = session.createConsumer(topic);

        // Both structures must exist before the listener is set and the connection started, since
        // delivery can begin at once.
        jobListenerList = new ArrayList();
        wiStateMap = new HashMap();

        subscriber.setMessageListener(this);
        // Started last so that no message is delivered before every field is ready.
        connection.start();
    }

    /** JMS message listener callback function.
     * 
     * Called by the JMS code when a message shows up.
     * Turn the message body into monitor events and deliver them
     * to the registered listeners
     * 
     * @param message - message delivered by the JMS listener mechanism
     */
    public void onMessage(Message message) {
        // Any failure is logged and swallowed so it never propagates back into the JMS delivery
        // thread.
        try {
            if (message instanceof ObjectMessage) {
            	Object obj = JMSUtil.getObjectBody((ObjectMessage) message, null);
            	// A Collection body is a batch; each element is handled as its own event, in
            	// iteration order.
            	if (obj instanceof Collection) {
            		// multiple objects
                    for (Object newObj : (Collection) obj)
                        processEventObject (newObj);
            	}
            	else {
                    processEventObject (obj);

            	}
            }
        }
        catch (Throwable ex){
                SysLog.log(Log.SYS_ERROR, ex,
                        new IString(CLASS, 61371, "Error decoding job monitor message."));
       }
    }

    
    /**
     * Synchronized so the duplicate check and state-map updates for one message finish before the
     * next begins; listeners are therefore called with this lock held.
     */
    private synchronized void processEventObject (Object newObj)
    {
        if (newObj instanceof StateChange)
        {
        	StateChange sc = (StateChange) newObj;
        	
        	// A work item first seen in a state other than started gets
        	// a synthetic start event before its own event.
        	if (isDoneWithoutStart (sc)) {
        		// Record the start first so the real event is compared against it. Example: a
        		// first message with state 4 fires a synthetic state 1 with cc 0 and duration 0,
        		// then the state 4 event itself.
        		wiStateMap.put(sc.getWorkItemId(),WI_START);
	 		    fireMonitorEvent (new JobMonitorEvent(sc.getJobId(),
		                          sc.getWorkItemId(),
		                          sc.getCompPath(),
		                          PSEUtils.WI_STATE_STARTED, // started
		                          PSEUtils.CC_NONE,
		                          0L));
        	}
            if (!duplicateWorkItemMsg (sc))
            	fireMonitorEvent (new JobMonitorEvent(sc.getJobId(),
            	    						          sc.getWorkItemId(),
                                                      sc.getCompPath(),
            	    						          sc.getState(),
            	    						          sc.getCc(),
            	    						          sc.getDuration()));

        }
        else if (newObj instanceof JobLogValue)
        {
        	JobLogValue logValue = (JobLogValue) newObj;
        	fireMonitorEvent (new JobMonitorEvent(logValue.getJobID(),
        			                              logValue.getWorkItemID(),
                                                  logValue));
        }
        else if (newObj instanceof WorkItemSummary)
        {
        	SysLog.log(Log.ERROR, new IString(CLASS, 49646,
        			"WorkItemSummary object recieved on JobMonitorImpl.onMessage(), " +
        			"This object should have been wrapped in a JobMonitorEvent."));
        }
        else if (newObj instanceof JobMonitorEvent)
        {
        	fireMonitorEvent ((JobMonitorEvent) newObj);
    	}
        else
        	SysLog.log(Log.WARNING, new IString(CLASS, 77004,
        			"Unrecognized job monitor event object type {0}",
        			newObj.getClass().getName()));
    }

    /**
     * Identity sentinels compared with ==. WI_START_DONE is set once the other of start and done
     * arrives; after that both a repeated start and a repeated done are duplicates.
     */
    private final static Object WI_START = new Object();
    private final static Object WI_DONE = new Object();
    private final static Object WI_START_DONE = new Object();

	/**
	 * Check for duplicate messages based on the current wi state, and reset the
	 * state to the most recent.
	 * 
	 * @param sc
	 * @return true if this state change repeats one previously seen
	 */
	private boolean duplicateWorkItemMsg(StateChange sc)
    {
        String wiId = sc.getWorkItemId();
        if (wiId == null)
            return false; // no dup checking on non-WI events

        // Entries are never removed one by one, so the map holds every work item seen until close.
        Object lastStatus = wiStateMap.get(wiId);
    
        if (lastStatus == null)
        {
            // Only states 1 and 4 are recorded on first sight; any other state leaves no entry, so
            // the next message is again treated as first.
            switch (sc.getState())
            {
                case PSEUtils.WI_STATE_STARTED: // started
                    wiStateMap.put(wiId, WI_START);
                    break;
                case PSEUtils.WI_STATE_DONE: // done
                    wiStateMap.put(wiId, WI_DONE);
                    break;
            }
            return false; // first time we've heard this, mark in in the map, get out
        }
        // not first time:
        if ((lastStatus == WI_START || lastStatus == WI_START_DONE) &&
             sc.getState() == PSEUtils.WI_STATE_STARTED)
            return true; // saw that start already, this is a dup
        
        // Example for one work item: 1 fires and records WI_START; a second 1 is dropped; 4 fires
        // and records WI_START_DONE; a second 4 is dropped.
        if ((lastStatus == WI_DONE || lastStatus == WI_START_DONE) &&
            sc.getState() == PSEUtils.WI_STATE_DONE)
           return true; // saw that done already.

        // not a dup, suppress any future messages that match this

        if (sc.getState() == PSEUtils.WI_STATE_STARTED || sc.getState() == PSEUtils.WI_STATE_DONE)
            wiStateMap.put(wiId, WI_START_DONE); // once we see either,
        // another of that type will be a duplicate

        return false;
    }

    /**
     * Check whether a work item is reported in a state other than started
     * before any state of it has been recorded.
     * 
     * @param sc
     * @return true if no start has been seen for this work item
     */
	private boolean isDoneWithoutStart (StateChange sc)
    {
		boolean result = false;
        String wiID = sc.getWorkItemId();

        if (wiID == null)
            return false; // job-level status event

        // Reads the map before duplicateWorkItemMsg updates it, so this check must run first.
        if ( wiStateMap.get(wiID) == null
               && sc.getState() != PSEUtils.WI_STATE_STARTED )
        	result = true;
        return result;
    }

	private void fireMonitorEvent (JobMonitorEvent event)
	{
		ArrayList currList;
		synchronized (this) {
			// A null list means the monitor is closed; the event is dropped.
			if (jobListenerList == null)
				return;
			// The copy lets listeners add or remove listeners during dispatch without disturbing
			// this loop.
			currList = ((ArrayList) jobListenerList.clone()); // don't hold lock across call
        }
		
        for (int i = 0; i < currList.size(); i++)
        {
            JobMonitorListener l = (JobMonitorListener) currList.get(i);
            // A failing listener is logged and the rest still receive the event.
            try {
            	l.jobEvent(event);
            }
            catch (Throwable tx) {
                SysLog.log(Log.ERROR, tx, new IString(CLASS, 35338, "Monitor event listener failed."));
            }
        }
	}

	public void close ()
	{
		synchronized (this) {
			// A second close finds null and returns, so the closing thread is started only once.
			if (jobListenerList == null)
				return;
			jobListenerList = null; // so no new ones can come
		}
		
		// JMS resources are released in a background thread
		new ClosingThread().start();
	}
	
	/**
	 * Runs after close returns, so the caller does not wait on the JMS close calls.
	 */
	private class ClosingThread extends Thread
	{
		public void run() {
	        // Consumer, session, then connection; each close error is ignored so the later
	        // resources are still closed.
	        if (subscriber != null) {
	            try {
	            	subscriber.close();
	            } catch (Exception e) {
	            }
	        }
	
	        if (session != null) {
	            try {
	            	session.close();
	            } catch (Exception e) {
	            }
	        }
	
	        if (connection != null) {
	            try {
	            	connection.close();
	            } catch (Exception e) {
	            }
	        }
	
	        subscriber = null;
	        topic = null;
	        connection = null;
	        wiStateMap = null;
		}
	}

    // ---------------------------------------------------------
    // Monitor events
    // ---------------------------------------------------------

    /**
     * Register an event listener. A null listener is ignored.
     *
     * @param l - the listener to add
     */
    public void addListener (JobMonitorListener l)
    {
    	synchronized (this) {
            // monitor is closing, just return
            if (jobListenerList == null)
                return;
    
            // Matching uses equals, so a listener equal to one already present is not added.
            if (l != null)
            {
                // ensure that the job listener list
                // contains only unique references
                if (jobListenerList.contains(l) == false)
                    jobListenerList.add(l);
            }
    	}
    }

    /**
     * Remove a listener.
     *
     * @param l - the listener to remove
     */
    public synchronized void removeListener (JobMonitorListener l)
    {
    	// After close this does nothing; only the first equal entry is removed.
    	if (jobListenerList != null)
            jobListenerList.remove((Object)l);
    }


    /**
     * Null once the closing thread has run.
     */
    public Topic getTopic() {
        return topic;
    }

    // Member definitions
    private  Connection connection;
    private  Session session;
    private  Topic topic;
    private  MessageConsumer subscriber;
    private ArrayList jobListenerList;
    private HashMap wiStateMap;
}
