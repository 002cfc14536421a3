package com.elranex.sdk.exception;

import com.elranex.common.ChainableException;
import com.elranex.sdk.resmgr.IStringIfc;

import java.util.Locale;

/**
 * The IException class is the base class for internationalized exceptions.
 *
 */
public class IException extends ChainableException
{

    /**
     * For serialization...
     */
    static final long serialVersionUID = 1l;

    /**
     * Source of every message this class returns; when null, the superclass message is used
     * instead.
     */
    private IStringIfc istr = null;

    /**
     * Default initializer...
     */
    public IException() {
        super();
    }

    /**
     * Chainable initializer.
     * @param cause Throwable
     */
    public IException(Throwable cause) {
        super(cause);
        // When the cause is itself an IException, its internationalized message is reused, so the
        // wrapper reports the cause's localized text instead of having no message of its own.
        if (cause instanceof IException)
            istr = ((IException)cause).istr;
    }

    /**
     * Initializer which takes an Internationalized String.
     * @param istr IStringIfc
     */
    public IException(IStringIfc istr) {
        // No cause is chained here; only the message is kept.
        this.istr = istr;
    }

    /**
     * Chainable initializer with an Internationalized string
     * @param cause Throwable
     * @param istr IStringIfc
     */
    public IException(Throwable cause, IStringIfc istr){
        super(cause);
        this.istr=istr;
    }

    /**
     * Overriding getMessage() to get the message from the Internationalized
     * String object, if it was provided, or the superclass message, if it
     * wasn't.
     *
     * @return String The localized message.
     */
    public String getMessage() {
        // Both message accessors resolve against the default locale, so a subclass that overrides
        // getLocalizedMessage also changes getMessage.
        return getLocalizedMessage();
    }

    /**
     * Overriding getLocalizedMessage() to get the localized message from the
     * Internationalized String object.
     *
     * @return String The localized message.
     */
    public String getLocalizedMessage() {
        if (istr != null) {
            // Get message from istr using the systems default locale
            return getLocaleMessage(Locale.getDefault());
        } else {
            // No message, return the message for the super class.
            return super.getMessage();
        }
    }

    /**
     * Gets the Localized message for the input Locale.
     *
     * @param locale Locale
     * @return String The Localized message
     */
    public String getLocaleMessage(Locale locale) {
        if (istr != null)
            return istr.getMessage(locale);
        else
            return "";
    }
}
