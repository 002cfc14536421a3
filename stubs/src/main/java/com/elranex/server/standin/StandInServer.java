/*
 * Stand-in for the execution server (its EJB container with the job, log,
 * station, administration, partner, ping, result and library beans, and its JMS
 * provider), which is not part of this project. It runs in the client's JVM:
 * jobs run with the local engine (a LocalPSE whose job ids start with "ACS_"),
 * the library is a local file-system library in a folder of its own, and the
 * job monitor topic is served by an in-process message broker with a TCP
 * connector on this machine (host and port of the profile). The naming context
 * of StandInServerSupport finds a running server by its host and port and hands
 * out its homes (see lookup); while no server runs there, the server is down.
 */
package com.elranex.server.standin;

import com.elranex.common.i18n.IString;
import com.elranex.common.jms.JMSUtil;
import com.elranex.common.security.PKIDescriptor;
import com.elranex.common.security.SecurityConfig;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.security.KeyDescriptor;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.system.pse.PSEImpl;
import com.elranex.system.pse.client.AdminMgr;
import com.elranex.system.pse.client.AdminMgrHome;
import com.elranex.system.pse.client.JobLogMgr;
import com.elranex.system.pse.client.JobLogMgrHome;
import com.elranex.system.pse.client.JobMgr;
import com.elranex.system.pse.client.JobMgrHome;
import com.elranex.system.pse.client.LibMgr;
import com.elranex.system.pse.client.LibMgrHome;
import com.elranex.system.pse.client.Ping;
import com.elranex.system.pse.client.PingHome;
import com.elranex.system.pse.client.RemoteMgr;
import com.elranex.system.pse.client.RemoteMgrHome;
import com.elranex.system.pse.client.ResultMgr;
import com.elranex.system.pse.client.ResultMgrHome;
import com.elranex.system.pse.client.StationMgr;
import com.elranex.system.pse.client.StationMgrHome;
import com.elranex.system.sdk.library.EJBLibraryImpl;
import com.elranex.system.sdk.library.FileSysLibraryImpl;
import com.elranex.system.sdk.runtime.LocalPSE;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * An execution server running in this JVM. Start it with {@link #start(String, int)} (port 0
 * takes a free port; {@link #getPort()} tells which) and stop it with {@link #stop()}.
 */
public class StandInServer
{
    private static final transient Class CLASS = StandInServer.class;

    /** The start of the ids of the server's jobs. */
    public static final String JOB_ID_PREFIX = "ACS_";

    /** port -> running server */
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<Integer, StandInServer>();

    private static int brokerCount = 0;

    private final String name;

    private final File dataDir;

    private String host;

    private int port;

    private volatile boolean up = false;

    private BrokerService broker;

    private Connection jmsConnection;

    private LocalPSE engine;

    private FileSysLibraryImpl library;

    private KeyDescriptor publicKey;

    private Date startDate;

    /**
     * @param name the name of the server
     * @param dataDir the folder of the server's data: its library (library/) and exported job
     *     archives (exports/)
     */
    public StandInServer(String name, File dataDir)
    {
        this.name = name;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server: the message broker listening on the host and port, the library (the
     * installation's system components are published to it if it lacks them), the job engine and
     * the key pair.
     *
     * @param host a name or address of this machine
     * @param port the port, 0 for a free one
     * @throws PSEException if the server cannot start, e.g. the port is taken
     */
    public synchronized void start(String host, int port) throws PSEException
    {
        if (up) {
            return;
        }
        try {
            Properties p = new Properties();
            p.setProperty("Sys_ProfileDescription", name);
            p.setProperty("Sys_LocalLibraryDir", new File(dataDir, "library").getAbsolutePath());
            ConnectionProfile profile = new ConnectionProfile(p);
            library = new FileSysLibraryImpl(profile);
            library.ensureSystemComponents();
            engine = new LocalPSE(profile, JOB_ID_PREFIX);

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(SecurityConfig.getKeyAlgorithm());
            kpg.initialize(SecurityConfig.getKeySize());
            publicKey = new PKIDescriptor(kpg.generateKeyPair(), System.currentTimeMillis()).getPublicKeyDescriptor();

            broker = new BrokerService();
            synchronized (RUNNING) {
                broker.setBrokerName("elranex-standin-" + (++brokerCount));
            }
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.setUseShutdownHook(false);
            TransportConnector tc = broker.addConnector("tcp://" + host + ":" + port);
            broker.start();
            broker.waitUntilStarted();
            this.host = host;
            this.port = tc.getConnectUri().getPort();

            jmsConnection = new ActiveMQConnectionFactory("vm://" + broker.getBrokerName() + "?create=false")
                .createConnection();
            jmsConnection.start();
        }
        catch (Exception e) {
            stopBroker();
            throw new PSEException(e, new IString(CLASS, -1, "The server {0} cannot start on {1}:{2}: {3}",
                name, host, String.valueOf(port), e.toString()));
        }
        startDate = new Date();
        synchronized (RUNNING) {
            if (RUNNING.containsKey(Integer.valueOf(this.port))) {
                stopBroker();
                throw new PSEException(new IString(CLASS, -1, "Port {0} is taken by another server.",
                    String.valueOf(this.port)));
            }
            RUNNING.put(Integer.valueOf(this.port), this);
        }
        up = true;
        SysLog.log(Log.INFO, new IString(CLASS, -1, "Server {0} started on {1}.", name, getAddress()));
    }

    /**
     * Stops the server: from now on every call to it is refused as by a server that is down.
     */
    public synchronized void stop()
    {
        if (!up) {
            return;
        }
        up = false;
        synchronized (RUNNING) {
            RUNNING.remove(Integer.valueOf(port));
        }
        stopBroker();
        SysLog.log(Log.INFO, new IString(CLASS, -1, "Server {0} stopped.", name));
    }

    private void stopBroker()
    {
        if (jmsConnection != null) {
            try {
                jmsConnection.close();
            }
            catch (Exception e) {
                // the broker goes anyway
            }
            jmsConnection = null;
        }
        if (broker != null) {
            try {
                broker.stop();
                broker.waitUntilStopped();
            }
            catch (Exception e) {
                SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "The message broker of server {0} did not stop.", name));
            }
            broker = null;
        }
    }

    /**
     * The running server at the given host and port, or null if there is none: no server runs
     * on the port, or the host is not this machine.
     */
    public static StandInServer find(String host, int port)
    {
        StandInServer s;
        synchronized (RUNNING) {
            s = RUNNING.get(Integer.valueOf(port));
        }
        if (s == null || !isThisMachine(host)) {
            return null;
        }
        return s;
    }

    private static boolean isThisMachine(String host)
    {
        try {
            InetAddress a = InetAddress.getByName(host);
            return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean isRunning()
    {
        return up;
    }

    public String getName()
    {
        return name;
    }

    public String getHost()
    {
        return host;
    }

    /** The port the server listens on (known once started). */
    public int getPort()
    {
        return port;
    }

    public String getAddress()
    {
        return host + ":" + port;
    }

    Date getStartDate()
    {
        return startDate;
    }

    LocalPSE getEngine()
    {
        return engine;
    }

    FileSysLibraryImpl getLibrary()
    {
        return library;
    }

    Connection getJMSConnection()
    {
        return jmsConnection;
    }

    /** The folder where exported job archives are written. */
    File getExportDir()
    {
        File d = new File(dataDir, "exports");
        d.mkdirs();
        return d;
    }

    /**
     * What the naming context holds: the homes of the beans (each remote object created from
     * them serves the given user), the server's public key and the JMS connection factory.
     *
     * @param jndiName the name looked up
     * @param user the user of the naming context
     */
    Object lookup(String jndiName, final String user) throws NamingException
    {
        final StandInServer s = this;
        if (PSEImpl.JNDI_JOBMGR.equals(jndiName)) {
            return RemoteHandler.home(s, JobMgrHome.class, JobMgr.class, () -> new JobBeans.JobMgrBean(s, user));
        }
        if (PSEImpl.JNDI_JOBLOGMGR.equals(jndiName)) {
            return RemoteHandler.home(s, JobLogMgrHome.class, JobLogMgr.class, () -> new JobBeans.JobLogMgrBean(s));
        }
        if (PSEImpl.JNDI_STATIONMGR.equals(jndiName)) {
            return RemoteHandler.home(s, StationMgrHome.class, StationMgr.class, () -> new JobBeans.StationMgrBean(s));
        }
        if (PSEImpl.JNDI_ADMINMGR.equals(jndiName)) {
            return RemoteHandler.home(s, AdminMgrHome.class, AdminMgr.class, () -> new JobBeans.AdminMgrBean(s, user));
        }
        if (PSEImpl.JNDI_REMOTEMGR.equals(jndiName)) {
            return RemoteHandler.home(s, RemoteMgrHome.class, RemoteMgr.class, () -> new JobBeans.RemoteMgrBean(s));
        }
        if (PSEImpl.JNDI_PING.equals(jndiName)) {
            return RemoteHandler.home(s, PingHome.class, Ping.class, () -> new JobBeans.PingBean(s));
        }
        if (PSEImpl.JNDI_RESULTMGR.equals(jndiName)) {
            return RemoteHandler.home(s, ResultMgrHome.class, ResultMgr.class, () -> new JobBeans.ResultMgrBean(s));
        }
        if (EJBLibraryImpl.JNDI_LIBMGR.equals(jndiName)) {
            return RemoteHandler.home(s, LibMgrHome.class, LibMgr.class, () -> new LibMgrBean(s));
        }
        if (PSEImpl.JNDI_PUBLICKEY.equals(jndiName)) {
            return publicKey;
        }
        if (System.getProperty(JMSUtil.PROP_CONNECTION_FACTORY, "ConnectionFactory").equals(jndiName)) {
            ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("tcp://" + getAddress());
            // the job monitor's messages carry objects of this program and the JDK
            cf.setTrustedPackages(Arrays.asList(new String[] { "com.elranex", "java.lang", "java.util",
                "java.math", "java.io" }));
            return cf;
        }
        throw new NameNotFoundException(jndiName + " is not bound in server " + name + ".");
    }
}
