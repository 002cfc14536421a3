package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates that a variable could not be initialized properly for one reason or another.
 *
 */
@SuppressWarnings("serial")
public class VarInitException extends VariableException 
{
	/**
	 * Serialization compatibility follows this explicit value. Changing it makes previously
	 * serialized instances unreadable.
	 */
	static final long serialVersionUID = 1L;
	
	/**
	 * Construct VarInitException 
	 *
	 * <p>
	 */
	public VarInitException()
	{
		super();
	}
	
	/**
	 * Construct VarInitException 
	 *
	 * <p>
	 * @param t Underlying throwable Object
	 */
	public VarInitException(Throwable t)
	{
		super(t);
	}
	
	
	/**
	 * Construct VarInitException 
	 *
	 * <p>
	 * @param s interface to a message
	 */
	public VarInitException(IStringIfc s)
	{
		super(s);
	}
	
	/**
	 * Construct VarInitException 
	 *
	 * <p>
	 * @param t underlying throwable object
	 * @param s interface to a message
	 */
	public VarInitException(Throwable t, IStringIfc s)
	{
		super(t, s);		
	}

    /**
     * Constructor
     * @param t
     * @param s
     * @param primaryVariable
     */
    public VarInitException(Throwable t, IStringIfc s, Variable primaryVariable)
    {
        // This overload and the next pass the variable on to VariableException together with the
        // message, and optionally the cause.
        super(t, s, primaryVariable);
    }

    /**
     * Constructor
     * @param s
     * @param primaryVariable
     */
    public VarInitException(IStringIfc s, Variable primaryVariable)
    {
        super(s, primaryVariable);
    }



}
