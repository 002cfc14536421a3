package com.elranex.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An exception that can carry a chain of child exceptions. Any number
 * of levels can be chained; the chain is followed through child exceptions
 * of ChainableExceptions, the next exception of SQLExceptions and the cause
 * of any other Throwable.
 * <p>
 * Before serializing, the descriptors of all chained exceptions are
 * collected, so the stack trace information of the whole chain is
 * transported along with this exception.
 * <p>
 * printStackTrace() prints the stack traces of all chained exceptions,
 * separated by {@link #SEPARATOR_LINE}.
 */
public class ChainableException extends Exception implements Serializable {

    /**
     * Streams written with this value only read back while it stays 2L.
     */
    static final long serialVersionUID = 2L;

    /*
     * The chained exceptions may not be serializable, so the child
     * is transient; its stack trace information travels in the
     * descriptorList instead.
     */
    protected transient Throwable childException;
    private ArrayList descriptorList;
    public static String SEPARATOR_LINE = "=== Exception Traceback ===";

    public ChainableException() {
        super();
    }

    public ChainableException(String str) {
        super(str);
    }

    public ChainableException(Throwable t) {
        // A null child gives a null message.
        super((t != null ? t.getMessage() : null));
        childException = t;
    }

    public ChainableException(Throwable t, String str) {
        super(str);
        childException = t;
    }

    /**
     * Get the child exception directly under this exception.
     */
    public Throwable getChildException() {
        return childException;
    }

    /**
     * Get all the descriptors associated with each exception in the chain,
     * starting with this exception and traversing to the root.
     */
    public List getDescriptorList() {
        // The list is built once and then reused, also by serialization. A child set after the
        // first call is therefore not reflected. A deserialized exception returns the list read
        // from the stream here.
        if (descriptorList != null)
            return descriptorList;
            
        descriptorList = new ArrayList(5);
        // The first entry is always this exception.
        descriptorList.add(new ExceptionDescriptor(this));
        
        Throwable rootException = this.childException;
        while (rootException != null) {
            // Store this exception
            descriptorList.add(new ExceptionDescriptor(rootException));
                        
            // Get the next root
            if (rootException instanceof ChainableException) {
                ChainableException ce = (ChainableException) rootException;
                rootException = ce.getChildException();
            
                // If there's no next exception in the chain, try the
                // descriptor list of that exception (e.g. after it was
                // deserialized and lost its transient child).
                if (rootException == null) {
                    // Only a deserialized exception, whose transient child is gone, still holds
                    // the rest of its chain in its list. A list of size 1 holds just ce's own
                    // descriptor, which was already added above.
                    List list = ce.getDescriptorList();
                    if (list != null && list.size() > 1)
                        descriptorList.addAll(list.subList(1, list.size()));
                }
            } else if (rootException instanceof SQLException) {
                SQLException sqlex = (SQLException) rootException;
                // SQLExceptions are followed through getNextException() rather than getCause().
                rootException = sqlex.getNextException();
            } else
                rootException = rootException.getCause();
        }

        return descriptorList;
    }

    /**
     * Prints the stack traces for all of the chained exceptions
     * associated to this ChainableException.
     */
    public void printStackTrace(PrintStream p) {
        Iterator iter = getDescriptorList().iterator();
        while (iter.hasNext()) {
            ExceptionDescriptor desc = (ExceptionDescriptor) iter.next();
            p.println(desc.getExceptionStackTrace());
            // The separator goes only between traces, never after the last one.
            if (iter.hasNext())
                p.println(SEPARATOR_LINE);
        }
    }

    /**
     * Prints the stack traces for all of the chained exceptions
     * associated to this ChainableException.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /**
     * Prints the stack traces for all of the chained exceptions
     * associated to this ChainableException.
     */
    public void printStackTrace(PrintWriter pw) {
        Iterator iter = getDescriptorList().iterator();
        while (iter.hasNext()) {
            ExceptionDescriptor desc = (ExceptionDescriptor) iter.next();
            pw.println(desc.getExceptionStackTrace());
            if (iter.hasNext())
                pw.println(SEPARATOR_LINE);
        }
    }

    /*
     * Before serializing this exception, make sure the
     * descriptorList is fully loaded.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        /*
         * Calling getDescriptorList will populate it which will
         * contain the serializable stack trace info for all the
         * nested exceptions
         */
        getDescriptorList();
        
        // Do default serialization
        out.defaultWriteObject();
    }

    /**
     * Only returns the stack trace for this one exception in the
     * chain -- and not the stack traces for all the child exceptions.
     */
    private String getUnchainedStackTrace() {
        StringWriter strw = new StringWriter();
        super.printStackTrace(new PrintWriter(strw));
        return strw.toString();
    }

    /**
     * Gets a string representation of the stack trace.
     */
    public String getStringStackTrace() {
        return getStringStackTrace(this);
    }

    /**
     * Gets a string representation of the stack trace.
     * @param ex the exception who's stack trace will be printed.
     */
    public static String getStringStackTrace(Throwable ex) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        // For a ChainableException this calls the overriding printStackTrace(PrintStream), so the
        // string holds the whole chain.
        ex.printStackTrace(ps);
        String str = bos.toString();
        ps.close();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the exception is ignored.
            bos.close();
        } catch (IOException ioe) {
        }
        return str;
    }

    /**
     * Get the last exception in the chain by traversing each causation
     * exception from the current one.
     */
    public Throwable getRootException() {
        return getRootException(this);
    }

    /**
     * Get the last exception in the chain by traversing each causation
     * exception from the current one.
     *
     * @param th the exception to traverse for locating the root-most
     * exception in the chain.
     */
    public static Throwable getRootException(Throwable th) {
        // th must not be null. Unlike getDescriptorList, this walks only live links, so for a
        // deserialized ChainableException the root is the exception itself.
        Throwable rootException = th;
        while (true) {
            Throwable nextRoot = null;
            
            // SQLExceptions are followed through getNextException(),
            // other exceptions through getCause().
            if (rootException instanceof ChainableException)
                nextRoot =
                        ((ChainableException) rootException).getChildException();
            else if (rootException instanceof java.sql.SQLException)
                nextRoot = ((java.sql.SQLException) rootException).getNextException();
            else
            	nextRoot = rootException.getCause(); 	
	    
            if (nextRoot != null) 
                rootException = nextRoot;
            else break;
        }
        return rootException;
    }

    /**
     * Check if there is a nested exception with a specified type among the
     * nested exceptions linked to this exception.
     */
    public boolean containsType(Class exClass) {
        Iterator iter = getDescriptorList().iterator();
        while (iter.hasNext()) {
            ExceptionDescriptor desc = (ExceptionDescriptor) iter.next();
            // Matches the exact class name only, so a subclass of exClass does not count. The
            // names come from descriptors, so this also works after deserialization.
            if (desc.getExceptionClassName().equals(exClass.getName()))
                return true;
        }
        return false;
    }
}
