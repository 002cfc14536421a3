package com.elranex.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;

/**
 * This exception is raised whenever an exception occurs during a math evaluation.
 * <p>
 * The toString() of this exception includes the message and, if set,
 * the associated text and location.
 */
public class CalcException extends IException {

    /**
     * Text stays null and start and end stay 0 unless they are set; an end of 0 means no location.
     */
    private String text = null;
    private int    start = 0;
    private int    end = 0;

    /**
     * Create an exception with the given message, text and location.
     *
     * @param msg the message
     */
    public CalcException ( IString msg, String text, int start, int end ) {
        super (msg);
        setText( text );
        setLoc( start, end );
    }

    /**
     * Create an exception with the given message.
     *
     * @param msg the message
     */
    public CalcException ( IString msg ) {
        super (msg);
    }

    /**
     * Create an exception with the given message embedded
     * in a new message.
     * @param cause the original cause of the exception
     * @param msg the message
     */
    public CalcException (Throwable cause, IString msg ) {
        super ( cause, msg );
    }


    /**
     * Gives a string representation of this error
     *
     * @return a string representation of this error
     */
    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder ( 40 );
        sb.append ( "CalcException: " );
        sb.append ( getMessage() );

        // Similar to stack trace printing, add the text/location at the end
        String text = getText();
        // The location is shown only when end is positive, e.g. "CalcException: msg at a+b (2:3)";
        // a start paired with an end of 0 is not printed.
        if (end > 0 || text != null) {
            sb.append(" at ");
            if (text != null) {
                sb.append(text).append(' ');
            }
            if (end > 0) {
                sb.append('(').append(start).append(':').append(end).append(')');
            }
        }

        return sb.toString();
    }

    /**
     * Get the text associated with this equation, if any.
     *
     * @returns null if no text is associated with this exception.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the starting location of this error, if any.
     *
     * @returns 1st character associated with this error,
     *     or 0 if no position was specified.
     */
    public int getStart() {
        return start;
    }

    /**
     * Get the ending location of this error, if any.
     *
     * @returns last character associated with this error,
     *     or 0 if no position was specified.
     */
    public int getEnd() {
        return end;
    }

    /**
     * Set the location associated with this exception.
     */
    public CalcException setLoc(int start, int end) {
        // Returns this so that a location and text can be chained onto a newly created exception.
        this.start = start;
        this.end = end;
        return this;
    }

    /**
     * Provide a referenced text to this exception.
     *
     * @param text the text associated with this exception
     */
    public CalcException setText (String text) {
        // A null argument clears the text, and toString then omits it.
        this.text = text;
        return this ;
    }

}
