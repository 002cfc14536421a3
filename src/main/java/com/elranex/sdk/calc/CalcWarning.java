package com.elranex.sdk.calc;

import com.elranex.common.i18n.IString;

/**
 * A calculation warning with a severity level.
 */

class CalcWarning extends CalcException
{
    /**
     * Not referenced in the shown code apart from building message strings.
     */
    private final static transient Class CLASS = CalcWarning.class;

    protected int severity;

    ///@cond INTERNAL
    /**
     * Constructor.
     *
     * @param severity The severity level (IMessage.MESSAGETYPE_* constant).
     * @param msg The message text.
     * @param lineNum The script line number
     * @param col The column of the exception in lineNum (starting at zero).
     */
    CalcWarning(int severity, String msg, int lineNum, int col)
    {
        // Raw text is wrapped with message id -1. The two constructors pass different second
        // arguments to CalcException.
        super(new IString(CLASS, -1, msg), "=", lineNum, col);
        this.severity = severity;
    }
    ///@endcond

    /**
     * Constructor.
     *
     * @param severity The severity level (IMessage.MESSAGETYPE_* constant).
     * @param msg The text of the warning
     * @param lineNum The script line number
     * @param col The column of the exception in lineNum (starting at zero).
     */
    public CalcWarning(int severity, IString msg, int lineNum, int col)
    {
        // Severity is stored as given; no range check is made.
        super(msg, "", lineNum, col);
        this.severity = severity;
    }

    /**
     * Get severity for message types.
     * @return The severity of the message
     */
    public int getSeverity()
    {
        return severity;
    }
}
