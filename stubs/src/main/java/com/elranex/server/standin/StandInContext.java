/*
 * Stand-in for the naming context (JNDI provider) of the execution server,
 * which is not part of this project. Looking a name up finds the StandInServer
 * running at the context's host and port and asks it for the object (a home, the
 * public key, the JMS connection factory); while none runs there the lookup
 * fails with ServiceUnavailableException, as against a server that is down.
 * Binding and listing are not offered.
 */
package com.elranex.server.standin;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;

final class StandInContext extends InitialContext
{
    private final String host;

    private final int port;

    StandInContext(String host, int port, Hashtable<?, ?> env) throws NamingException
    {
        super(true);
        this.host = host;
        this.port = port;
        myProps = (Hashtable<Object, Object>)env.clone();
    }

    public Object lookup(String name) throws NamingException
    {
        StandInServer server = StandInServer.find(host, port);
        if (server == null || !server.isRunning()) {
            throw new ServiceUnavailableException("No server is running at " + host + ":" + port + ".");
        }
        return server.lookup(name, (String)myProps.get(Context.SECURITY_PRINCIPAL));
    }

    public Object lookup(Name name) throws NamingException
    {
        return lookup(name.toString());
    }

    /**
     * Anything but a lookup is not offered.
     */
    protected Context getDefaultInitCtx() throws NamingException
    {
        throw new OperationNotSupportedException("The naming context of the server only looks names up.");
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException
    {
        return (Hashtable<?, ?>)myProps.clone();
    }

    public void close() throws NamingException
    {
    }
}
