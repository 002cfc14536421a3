/*
 * Stand-in for the remote invocation layer of the EJB container of the
 * execution server, which is not part of this project. The homes and remote
 * objects that the stand-in naming context hands out are dynamic proxies of the
 * interfaces of com.elranex.system.pse.client with this handler: a call is
 * refused with java.rmi.ConnectException while the server is stopped, its
 * arguments and its result travel by serialization (copies, as over a wire, so
 * that nothing but serializable data passes between client and server), an
 * exception the interface declares is passed on as a copy, and any other
 * failure of the server comes back as a RemoteException.
 */
package com.elranex.server.standin;

import com.elranex.common.SysLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

final class RemoteHandler implements InvocationHandler
{
    /**
     * Makes a home: its create() gives a new remote object of the bean the factory makes.
     */
    interface BeanFactory
    {
        Object newBean() throws Exception;
    }

    private final StandInServer server;
    private final Class iface;
    /** the bean of a remote object, null for a home */
    private final Object bean;
    /** the factory of a home, null for a remote object */
    private final BeanFactory factory;
    private final Class remoteIface;
    /** the home of a remote object */
    private final Object home;

    private RemoteHandler(StandInServer server, Class iface, Object bean, BeanFactory factory, Class remoteIface,
        Object home)
    {
        this.server = server;
        this.iface = iface;
        this.bean = bean;
        this.factory = factory;
        this.remoteIface = remoteIface;
        this.home = home;
    }

    /**
     * A home of the given interface whose create() makes remote objects of the remote interface
     * around new beans of the factory.
     */
    static Object home(StandInServer server, Class homeIface, Class remoteIface, BeanFactory factory)
    {
        return Proxy.newProxyInstance(homeIface.getClassLoader(), new Class[] { homeIface },
            new RemoteHandler(server, homeIface, null, factory, remoteIface, null));
    }

    private static Object remote(StandInServer server, Class remoteIface, Object bean, Object home)
    {
        return Proxy.newProxyInstance(remoteIface.getClassLoader(), new Class[] { remoteIface },
            new RemoteHandler(server, remoteIface, bean, null, remoteIface, home));
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
        String name = m.getName();
        if (m.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return iface.getName() + "@" + server.getAddress();
        }
        if (!server.isRunning()) {
            throw new ConnectException("Connection refused to host: " + server.getAddress());
        }
        if (m.getDeclaringClass() == EJBObject.class || m.getDeclaringClass() == EJBHome.class) {
            return ejbMethod(proxy, m, args);
        }
        if (factory != null) {
            // create(): a new bean behind a new remote object
            return remote(server, remoteIface, factory.newBean(), proxy);
        }
        Object[] in = (args == null) ? null : (Object[])copy(args, true);
        Object result;
        try {
            result = m.invoke(bean, in);
        }
        catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (isDeclared(m, t)) {
                throw (Throwable)copy(t, false);
            }
            throw new RemoteException("The server failed: " + t, (Throwable)copy(t, false));
        }
        return copy(result, false);
    }

    private Object ejbMethod(Object proxy, Method m, Object[] args) throws RemoteException
    {
        String name = m.getName();
        if (name.equals("remove")) {
            return null; // the beans of this server keep no resources
        }
        if (name.equals("isIdentical")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (name.equals("getEJBHome")) {
            return home;
        }
        throw new RemoteException(name + " is not supported by this server.");
    }

    private static boolean isDeclared(Method m, Throwable t)
    {
        for (Class c : m.getExceptionTypes()) {
            if (c.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy made by serialization. A failure to write is a MarshalException; to read, an
     * UnmarshalException.
     */
    private static Object copy(Object o, boolean arguments) throws RemoteException
    {
        if (o == null) {
            return null;
        }
        byte[] data;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            data = bos.toByteArray();
        }
        catch (IOException e) {
            throw new MarshalException("Cannot send the " + (arguments ? "arguments" : "result") + ": " + e, e);
        }
        try {
            ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            throw new UnmarshalException("Cannot read the " + (arguments ? "arguments" : "result") + ": " + e, e);
        }
    }

    /**
     * Resolves classes with the context class loader, then the system loader of the program.
     */
    private static class LoaderObjectInputStream extends ObjectInputStream
    {
        LoaderObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                try {
                    return Class.forName(desc.getName(), false, cl);
                }
                catch (ClassNotFoundException e) {
                    // next loader
                }
            }
            try {
                return Class.forName(desc.getName(), false, SysLoader.getLoader());
            }
            catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
