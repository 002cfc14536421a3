/*
 * Signals that a variable's value lies outside its allowed limits, and formats the limit text with
 * the offending parameter's name when one is known. getMessage wraps the stored text, while
 * getOriginalMessage returns it unwrapped.
 */
package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Variable value violates its allowed limits.
 */
public class VarLimitsViolatedException extends VariableException {
    private static final transient Class CLASS =  VarLimitsViolatedException.class;

    /**
     * Null unless built from an IStringIfc, and then both message methods fall back to the
     * parent's message.
     */
    private IStringIfc message = null;
    
    public VarLimitsViolatedException() {
        super();
    }

    public VarLimitsViolatedException(Throwable internalException) {
        super(internalException);
    }
    public VarLimitsViolatedException(IStringIfc message) {
        super(message);
        this.message = message;
    }

    public VarLimitsViolatedException(Throwable internalException, IStringIfc message) {
        super(internalException, message);
        this.message = message;
    }
    
    @Override
    public String getMessage() {
        String msg = "";
        if (message != null) {
            msg = message.getMessage();
            // A Variable (set through setVariable) takes precedence over varName; with neither,
            // the raw limit text is returned unchanged.
            if (variable != null)
            	msg = ResMgr.getMessage(CLASS, 79023, "Parameter '{0}' violates allowed values: {1}", variable.getName(), msg);
            else if (varName != null)
            	msg = ResMgr.getMessage(CLASS, 79023, "Parameter '{0}' violates allowed values: {1}", varName, msg);
            
                
            return msg;
        }
        return super.getMessage();
    }
    
    /**
     * Returns the limit text without the parameter-name wrapping that getMessage adds.
     */
    public String getOriginalMessage(){
        String msg = "";
        if (message != null) {
            msg = message.getMessage();
            return msg;
        }
        return super.getMessage();
    }
    
    /**
	 * For serialization.
	 */
     static final long serialVersionUID = 1L;

}
