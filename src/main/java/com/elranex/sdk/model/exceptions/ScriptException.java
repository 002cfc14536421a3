package com.elranex.sdk.model.exceptions;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Exception for errors in script code. Records the file and line number where
 * the error occurred in addition to providing the text of the exception.
 */
public class ScriptException extends SDKException {
    /**
     * Class used to look up the resources of this class.
     */
    private static final transient Class<?> CLASS = ScriptException.class;

    /** Name of file where error occurred. */
    private String file = null;

    /** Line on which error occurred (1-based). */
    private int line = -1;

    /** Column in which error occurred (1-based, -1 for unknown). */
    private int col = -1;

    /**
     * Simple constructor.
     * 
     * @param cause the causing throwable
     */
    public ScriptException(Throwable cause) {
        super(cause);
    }

    /**
     * Simple constructor.
     * 
     * @param message message
     */
    public ScriptException(IString message) {
        super(message);
    }

    /**
     * Simple constructor.
     * 
     * @param cause the causing throwable
     * @param msg message
     */
    public ScriptException(Throwable cause, IString msg) {
        super(cause, msg);
    }

    /**
     * Simple constructor.
     * 
     * @param cause the causing throwable
     * @param msg message
     */
    public ScriptException(Throwable cause, String msg) {
        super(cause, msg);
    }

    /**
     * Simple constructor.
     * 
     * @param msg message
     */
    public ScriptException(String msg) {
        super(msg);
    }

    /**
     * @return file name
     */
    public String getFile() {
        return file;
    }

    /**
     * Set the file name.
     * 
     * @param file the file name
     * @return "this"
     */
    public ScriptException setFile(String file) {
        // Returns this so calls chain, e.g. new ScriptException(msg).setFile(f).setLine(3); a null
        // file leaves the name out of the message.
        this.file = file;
        return this;
    }

    /**
     * @return line number
     */
    public int getLine() {
        return line;
    }

    /**
     * Sets line number where error occurred.
     * 
     * @param line the line number
     * @return "this"
     */
    public ScriptException setLine(int line) {
        // A value of 0 or below is treated as unknown by getLocalizedMessage, which then ignores
        // the line.
        this.line = line;
        return this;
    }

    /**
     * @return col number
     */
    public int getCol() {
        return col;
    }

    /**
     * Sets column number where error occurred. This method may be used for
     * errors on the same line where multiple statements are partially evaluated
     * before reaching an error condition.
     * 
     * @param col the column number
     * @return "this"
     */
    public ScriptException setCol(int col) {
        // When the line is unknown, a column of 0 or more is reported as an offset; -1 means
        // unknown.
        this.col = col;
        return this;
    }

    /*
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Chooses one of seven formats by which of line, col and file are known; e.g. line 3, col
        // 0, no file gives "{0} at line 3".
        String msg = super.getLocalizedMessage();
        if (line > 0) {
            if (col > 0) {
                if (file != null) {
                    msg = ResMgr.getMessage(CLASS, 79298,
                        "{0} in {1} at line {2}, column {3}", msg, file, line, col);
                } else {
                    msg = ResMgr.getMessage(CLASS, 7580,
                        "{0} at line {1}, column {2}", msg, line, col);
                }
            } else {
                if (file != null) {
                    msg = ResMgr.getMessage(CLASS, 53517,
                        "{0} in {1} at line {2}", msg, file, line);
                } else {
                    msg = ResMgr.getMessage(CLASS, 77042,
                        "{0} at line {1}", msg, line);
                }
            }
        } else if (col >= 0) {
            // Line unknown but col at least 0: col is shown as an offset, so 0 counts here, though
            // it is dropped when a line is given.
            if (file != null) {
                msg = ResMgr.getMessage(CLASS, 11481,
                    "{0} in {1} at offset {2}", msg, file, col);
            } else {
                msg = ResMgr.getMessage(CLASS, 21966,
                    "{0} at offset {1}", msg, col);
            }
        } else {
            // Only the file may be known; with no file either, the parent message is returned as
            // is.
            if (file != null) {
                msg = ResMgr.getMessage(CLASS, 32612,
                    "{0} in {1}", msg, file);
            }
        }
        return msg;
    }
}
