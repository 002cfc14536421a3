package com.elranex.system.sdk.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEIllegalArgumentException;
import com.elranex.sdk.pse.PSEServerNotRunningException;
import com.elranex.sdk.pse.PSEStatusListener;
import com.elranex.sdk.pse.ServerState;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerDescriptor;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.EJBHome;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
 * Common base of the clients of a server (the PSE and the library of a connection profile with a
 * server support directory). It holds the naming context that the profile's server descriptor
 * gives, looks up the home interfaces of the server's beans in it, creates their remote objects
 * and keeps them for later calls.
 * <p>
 * A call goes through {@link #invoke(String, RemoteCall)}. When the connection to the server is
 * lost in the middle of a session (the naming context or a remote object no longer answers), the
 * wrapper tells its status listeners RECONNECTING and connects again. If connection abandonment
 * is allowed, it tries once and then gives up with a {@link PSEServerNotRunningException};
 * otherwise it keeps trying for the reconnect time (property
 * <code>fiper.connection.reconnecttime</code>, seconds, default 60). A server that could never be
 * reached is not waited for: the call fails at once.
 */
public abstract class AbstractEJBWrapper
{
    private static final transient Class CLASS = AbstractEJBWrapper.class;

    /** Property giving the time, in seconds, to keep reconnecting to a lost server. */
    public static final String PROP_RECONNECT_TIME = "fiper.connection.reconnecttime";

    /** Pause between two attempts to reconnect, in milliseconds. */
    private static final long RECONNECT_PAUSE = 2000L;

    /**
     * A call on a remote object.
     */
    protected interface RemoteCall
    {
        /**
         * Calls the remote object.
         *
         * @param remote the remote object created from the home
         * @return the result of the call, may be null
         */
        Object call(Object remote) throws Exception;
    }

    /** The profile of the connection. */
    protected ConnectionProfile connectionProfile;

    private InitialContext namingContext;

    /** JNDI name of a home -> the remote object created from it. */
    private final Map<String, Object> remotes = new HashMap<String, Object>();

    /** True once a call reached the server. */
    private boolean connected = false;

    private boolean abandonmentAllowed = false;

    private int notificationMode = PSE.NOTIFY_NONE;

    private Frame notificationParent;

    private final List<PSEStatusListener> statusListeners = new CopyOnWriteArrayList<PSEStatusListener>();

    private volatile int connectionStatus = PSE.DISCONNECTED;

    /** Keeps a change of the status and its notification together. */
    private final Object statusLock = new Object();

    /**
     * Nothing is looked up here: the subclass sets the profile with {@link #setProfile}, and the
     * first call connects to the server.
     */
    protected AbstractEJBWrapper()
    {
    }

    /**
     * Sets the profile, replacing the connection made with an earlier one.
     *
     * @param cp a connection profile with a server descriptor
     * @throws PSEException if the profile has no server descriptor
     */
    protected synchronized void setProfile(ConnectionProfile cp) throws PSEException
    {
        if (cp == null || cp.getDescriptor() == null) {
            throw new PSEIllegalArgumentException(new IString(CLASS, -1,
                "A server connection needs a connection profile with a server descriptor."));
        }
        this.connectionProfile = cp;
        forgetConnection();
        connected = false;
    }

    /**
     * Tells whether a lost connection may be given up after one attempt to reconnect.
     *
     * @param allowed true to give up at once, false to keep reconnecting for the reconnect time
     */
    public synchronized void allowConnectionAbandonment(boolean allowed)
    {
        this.abandonmentAllowed = allowed;
    }

    /**
     * @return true if a lost connection is given up after one attempt to reconnect
     */
    public synchronized boolean isConnectionAbandonmentAllowed()
    {
        return abandonmentAllowed;
    }

    /**
     * Returns the naming context of the server, from the server descriptor of the profile.
     *
     * @throws PSEServerNotRunningException if the server gives no context
     */
    public synchronized InitialContext getInitialContext() throws PSEException
    {
        if (namingContext == null) {
            ServerDescriptor sd = connectionProfile.getDescriptor();
            try {
                namingContext = sd.getInitialContext();
            }
            catch (PSEServerNotRunningException e) {
                throw e;
            }
            catch (PSEException e) {
                throw new PSEServerNotRunningException(e, new IString(CLASS, -1,
                    "The server \"{0}\" cannot be reached.", sd.getDescription()), ServerState.UNSTARTED);
            }
            catch (RuntimeException e) {
                throw new PSEServerNotRunningException(e, new IString(CLASS, -1,
                    "The server \"{0}\" cannot be reached.", sd.getDescription()), ServerState.UNSTARTED);
            }
        }
        return namingContext;
    }

    /**
     * Looks an object up in the naming context of the server.
     */
    public Object lookupJNDI(String lookupName) throws NamingException, PSEException
    {
        return getInitialContext().lookup(lookupName);
    }

    /**
     * Returns the remote object of the home bound under the given name, creating it on first use.
     */
    protected Object getRemote(String homeName) throws Exception
    {
        synchronized (this) {
            Object remote = remotes.get(homeName);
            if (remote != null) {
                return remote;
            }
        }
        Object home = lookupJNDI(homeName);
        if (!(home instanceof EJBHome)) {
            throw new PSEException(new IString(CLASS, -1,
                "The server has no home interface under \"{0}\".", homeName));
        }
        Method create = home.getClass().getMethod("create");
        Object remote;
        try {
            remote = create.invoke(home);
        }
        catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw (t instanceof Exception) ? (Exception)t : new RemoteException(t.toString(), t);
        }
        synchronized (this) {
            remotes.put(homeName, remote);
        }
        return remote;
    }

    /**
     * Calls the remote object of the home bound under the given name. Exceptions of the server's
     * own (PSEException and its subclasses) are passed on; a lost connection is reconnected (see
     * the class description); other failures become a PSEException.
     *
     * @param homeName JNDI name of the home interface
     * @param call the call
     * @return what the call returned
     */
    protected Object invoke(String homeName, RemoteCall call) throws PSEException
    {
        long deadline = -1;
        boolean reconnecting = false;
        while (true) {
            try {
                Object result = call.call(getRemote(homeName));
                synchronized (this) {
                    connected = true;
                }
                if (reconnecting || connectionStatus == PSE.DISCONNECTED || connectionStatus == PSE.RECONNECTING) {
                    fireStatus(PSE.IDLE);
                }
                return result;
            }
            catch (Exception e) {
                Throwable t = unwrap(e);
                if (!isConnectionFailure(t)) {
                    if (t instanceof PSEException) {
                        throw (PSEException)t;
                    }
                    throw new PSEException(t, new IString(CLASS, -1, "The server call failed: {0}", t.toString()));
                }
                boolean wasConnected;
                boolean giveUp;
                synchronized (this) {
                    forgetConnection();
                    wasConnected = connected;
                    giveUp = abandonmentAllowed && reconnecting;
                }
                if (!wasConnected || giveUp
                        || (deadline > 0 && System.currentTimeMillis() > deadline)) {
                    synchronized (this) {
                        connected = false;
                    }
                    fireStatus(PSE.DISCONNECTED);
                    if (wasConnected) {
                        notifyLost(t);
                    }
                    if (t instanceof PSEServerNotRunningException) {
                        throw (PSEServerNotRunningException)t;
                    }
                    throw new PSEServerNotRunningException(t, new IString(CLASS, -1,
                        "The server \"{0}\" is not running.", connectionProfile.getDescriptor().getDescription()),
                        ServerState.STOPPED);
                }
                if (!reconnecting) {
                    reconnecting = true;
                    deadline = System.currentTimeMillis() + 1000L * Long.getLong(PROP_RECONNECT_TIME, 60L);
                    fireStatus(PSE.RECONNECTING);
                    SysLog.log(Log.WARNING, t, new IString(CLASS, -1, "Lost the connection to the server \"{0}\"; reconnecting.",
                        connectionProfile.getDescriptor().getDescription()));
                }
                else {
                    try {
                        Thread.sleep(RECONNECT_PAUSE);
                    }
                    catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw new PSEServerNotRunningException(t, new IString(CLASS, -1,
                            "Reconnecting to the server was interrupted."), ServerState.STOPPED);
                    }
                }
            }
        }
    }

    /**
     * Takes the cause out of reflection and remote wrappers whose cause is an exception of the
     * server's own.
     */
    private static Throwable unwrap(Throwable t)
    {
        while (true) {
            if (t instanceof InvocationTargetException && ((InvocationTargetException)t).getTargetException() != null) {
                t = ((InvocationTargetException)t).getTargetException();
            }
            else if (t instanceof RemoteException && ((RemoteException)t).detail instanceof IException) {
                t = ((RemoteException)t).detail;
            }
            else {
                return t;
            }
        }
    }

    /**
     * Tells whether a failure means that the server cannot be reached.
     */
    protected static boolean isConnectionFailure(Throwable t)
    {
        return t instanceof PSEServerNotRunningException
            || t instanceof java.rmi.ConnectException
            || t instanceof ConnectIOException
            || t instanceof NoSuchObjectException
            || t instanceof UnknownHostException
            || t instanceof CommunicationException
            || t instanceof ServiceUnavailableException;
    }

    /**
     * Forgets the naming context and the remote objects.
     */
    protected synchronized void forgetConnection()
    {
        remotes.clear();
        if (namingContext != null) {
            try {
                namingContext.close();
            }
            catch (NamingException e) {
                // the context is dropped anyway
            }
            namingContext = null;
        }
    }

    /**
     * Drops the connection; the next call connects again.
     */
    public void resetConnection() throws PSEException
    {
        synchronized (this) {
            forgetConnection();
        }
        fireStatus(PSE.DISCONNECTED);
    }

    /**
     * @return the naming context of the server
     */
    public Context getNamingContext() throws PSEException
    {
        return getInitialContext();
    }

    /**
     * Sets how the loss of the connection is told to the user.
     *
     * @param val PSE.NOTIFY_NONE, NOTIFY_GUI or NOTIFY_CONSOLE
     * @param parent the frame of the messages in GUI mode
     */
    public void setNotificationMode(int val, Frame parent)
    {
        this.notificationMode = val;
        this.notificationParent = parent;
    }

    /**
     * @return the notification mode last set
     */
    public int getNotificationMode()
    {
        return notificationMode;
    }

    private void notifyLost(Throwable t)
    {
        IString msg = new IString(CLASS, -1, "The connection to the server \"{0}\" was lost.",
            connectionProfile.getDescriptor().getDescription());
        if (notificationMode == PSE.NOTIFY_GUI) {
            ExceptionHandler.showSystemError(notificationParent, t, msg);
        }
        else if (notificationMode == PSE.NOTIFY_CONSOLE) {
            SysLog.log(Log.ERROR, t, msg);
        }
    }

    public void addPSEStatusLister(PSEStatusListener listener)
    {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removePSEStatusListener(PSEStatusListener listener)
    {
        statusListeners.remove(listener);
    }

    /**
     * @return the status of the connection: PSE.RECONNECTING, BUSY, IDLE or DISCONNECTED
     */
    public int getConnectionStatus()
    {
        return connectionStatus;
    }

    /**
     * Sets the status of the connection and tells the status listeners if it changed.
     */
    protected void fireStatus(int status)
    {
        synchronized (statusLock) {
            if (status == connectionStatus) {
                return;
            }
            connectionStatus = status;
            for (PSEStatusListener l : statusListeners) {
                try {
                    l.statusChanged(status);
                }
                catch (Throwable t) {
                    SysLog.log(Log.WARNING, t, new IString(CLASS, -1, "A status listener failed."));
                }
            }
        }
    }

    /**
     * @return true if a call has reached the server since the last loss of the connection
     */
    protected synchronized boolean isConnected()
    {
        return connected;
    }
}
