package com.elranex.common.jms;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * JMS helpers for the job monitor.
 */
public class JMSUtil {

    /**
     * The system property naming the JNDI entry of the connection factory;
     * by default "ConnectionFactory".
     */
    public static final String PROP_CONNECTION_FACTORY = "fiper.jms.connectionfactory";

    private JMSUtil() {
    }

    /**
     * Looks up the JMS connection factory in the naming context.
     */
    public static ConnectionFactory getJMSConnectionFactory(Context ctx) throws NamingException {
        String name = System.getProperty(PROP_CONNECTION_FACTORY, "ConnectionFactory");
        return (ConnectionFactory) ctx.lookup(name);
    }

    /**
     * Creates a connection (not started) from the factory.
     */
    public static Connection createJMSConnection(ConnectionFactory factory) throws JMSException {
        return factory.createConnection();
    }

    /**
     * Gets the body of an object message.
     *
     * @param loader the class loader that resolves the body's classes, or
     * null for the current context class loader.
     */
    public static Object getObjectBody(ObjectMessage message, ClassLoader loader) throws JMSException {
        if (loader == null)
            return message.getObject();
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        t.setContextClassLoader(loader);
        try {
            return message.getObject();
        } finally {
            t.setContextClassLoader(old);
        }
    }

    /**
     * Turns a topic into a form that can be serialized: the topic itself if
     * it is Serializable, else its name.
     */
    public static Object getSerializableTopic(Topic topic) throws JMSException {
        if (topic == null || topic instanceof Serializable)
            return topic;
        return topic.getTopicName();
    }

    /**
     * Rebuilds a topic from the form getSerializableTopic gave.
     *
     * @param session the session that creates a topic from a name.
     * @return the topic, or null for null.
     */
    public static Topic restoreSerializableTopic(Session session, Object serialized) throws JMSException {
        if (serialized == null || serialized instanceof Topic)
            return (Topic) serialized;
        return session.createTopic(serialized.toString());
    }
}
