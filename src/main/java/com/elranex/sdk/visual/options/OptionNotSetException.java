package com.elranex.sdk.visual.options;

/**
 * This exception should be thrown if the requested
 * attribute has not had its value set.
 *
 **/
public class OptionNotSetException extends Exception {

    /**
     * 
     * @param message
     */
    public OptionNotSetException(String message) {
        // Checked exception, so every caller of an option getter must handle an unset option.
        super(message);
    }

}
