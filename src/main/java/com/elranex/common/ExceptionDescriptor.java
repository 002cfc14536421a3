package com.elranex.common;

import java.io.Serializable;

/**
 * The serializable stack trace information of one exception in a chain.
 * A ChainableException keeps one descriptor per chained exception, so the
 * trace of the whole chain travels with it even when the chained
 * exceptions themselves are not serializable.
 * <p>
 * The trace is formatted here from getStackTrace(), never through
 * printStackTrace(): a ChainableException prints through its descriptor
 * list, which may still be under construction when this is called.
 * Only the frames of the described exception are kept; its causes have
 * descriptors of their own.
 */
public class ExceptionDescriptor implements Serializable {

    static final long serialVersionUID = 1L;

    private String exceptionClassName;
    private String exceptionMessage;
    private String exceptionStackTrace;

    /**
     * Captures the class name, the message and the stack trace of the
     * given exception.
     *
     * @param t the exception to describe; must not be null.
     */
    public ExceptionDescriptor(Throwable t) {
        exceptionClassName = t.getClass().getName();
        exceptionMessage = t.getLocalizedMessage();

        StringBuilder sb = new StringBuilder(512);
        sb.append(exceptionClassName);
        if (exceptionMessage != null)
            sb.append(": ").append(exceptionMessage);
        StackTraceElement[] frames = t.getStackTrace();
        for (int i = 0; i < frames.length; i++)
            sb.append(System.lineSeparator()).append("\tat ").append(frames[i]);
        exceptionStackTrace = sb.toString();
    }

    /**
     * @return the fully qualified class name of the described exception.
     */
    public String getExceptionClassName() {
        return exceptionClassName;
    }

    /**
     * @return the (localized) message of the described exception, or null.
     */
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * @return the first line (class name and message) followed by one
     * "at" line per stack frame, without a trailing line separator.
     */
    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    public String toString() {
        return exceptionStackTrace;
    }
}
