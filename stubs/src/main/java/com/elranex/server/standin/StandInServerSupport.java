/*
 * Stand-in for the server support plug-in of the execution server (the class
 * that a server descriptor, $FIPER_HOME/server/<dir>/descriptor.xml, names in
 * <supportclass>), which is not part of this project. Its configuration
 * properties say where the server runs (host, port: this machine) and whether
 * this program starts it when it connects (start, with the data folder dir);
 * its logon properties are the user and password. The naming context it gives
 * hands out the homes of the StandInServer running at that host and port.
 */
package com.elranex.server.standin;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.server.PropertyInfo;
import com.elranex.sdk.server.ServerSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class StandInServerSupport implements ServerSupport
{
    private static final transient Class CLASS = StandInServerSupport.class;

    /** Configuration property: the host of the server (a name or address of this machine). */
    public static final String PROP_HOST = "host";

    /** Configuration property: the port of the server. */
    public static final String PROP_PORT = "port";

    /** Configuration property: "true" to start the server in this program when none runs there. */
    public static final String PROP_START = "start";

    /** Configuration property: the data folder of a server started here (default: data in the
     * server support folder). */
    public static final String PROP_DATA_DIR = "dir";

    private final List<PropertyInfo> configProperties = new ArrayList<PropertyInfo>();

    private final List<PropertyInfo> logonProperties = new ArrayList<PropertyInfo>();

    /** The server started by this support (start=true), if any; port 0 gives it a free port. */
    private StandInServer started;

    public StandInServerSupport()
    {
        configProperties.add(new PropertyInfo(PROP_HOST, "Host", "localhost", false));
        configProperties.add(new PropertyInfo(PROP_PORT, "Port", "61616", false));
        configProperties.add(new PropertyInfo(PROP_START, "Start the server here", "false", false));
        configProperties.add(new PropertyInfo(PROP_DATA_DIR, "Data folder of the server", "", false));
        logonProperties.add(new PropertyInfo("user", "User", System.getProperty("user.name"), false));
        logonProperties.add(new PropertyInfo("pw", "Password", "", true));
    }

    public List getConfigProperties()
    {
        return configProperties;
    }

    public List getLogonProperties()
    {
        return logonProperties;
    }

    public String getServerName()
    {
        return "elranex execution server (stand-in)";
    }

    private static String value(List<PropertyInfo> props, String name)
    {
        for (PropertyInfo pi : props) {
            if (pi.getName().equals(name)) {
                return (pi.getValue() == null) ? pi.getDefaultValue() : pi.getValue();
            }
        }
        return null;
    }

    /**
     * A naming context for the server at the configured host and port, whose principal is the
     * logon user. With start=true a server is started at that address first if none runs there.
     */
    public InitialContext getInitialContext(File jmsServerHome) throws PSEException
    {
        String host = value(configProperties, PROP_HOST);
        int port;
        try {
            port = Integer.parseInt(value(configProperties, PROP_PORT).trim());
        }
        catch (RuntimeException e) {
            throw new PSEException(e, new IString(CLASS, -1, "The port \"{0}\" of the server is not a number.",
                value(configProperties, PROP_PORT)));
        }
        synchronized (this) {
            if (started != null && started.isRunning()) {
                port = started.getPort();
            }
            else if (Boolean.parseBoolean(value(configProperties, PROP_START)) && StandInServer.find(host, port) == null) {
                String dir = value(configProperties, PROP_DATA_DIR);
                File data = (dir == null || dir.trim().length() == 0)
                    ? new File((jmsServerHome == null) ? new File(".") : jmsServerHome, "data") : new File(dir);
                started = new StandInServer(getServerName(), data);
                started.start(host, port);
                port = started.getPort();
            }
        }
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.PROVIDER_URL, "tcp://" + host + ":" + port);
        String user = value(logonProperties, "user");
        if (user != null) {
            env.put(Context.SECURITY_PRINCIPAL, user);
        }
        String pw = value(logonProperties, "pw");
        if (pw != null) {
            env.put(Context.SECURITY_CREDENTIALS, pw);
        }
        try {
            return new StandInContext(host, port, env);
        }
        catch (NamingException e) {
            throw new PSEException(e, new IString(CLASS, -1, "No naming context for {0}:{1}.", host,
                String.valueOf(port)));
        }
    }
}
