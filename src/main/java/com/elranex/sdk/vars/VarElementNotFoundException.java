package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates that a variable's value cannot be found, which inhibits setting/getting values.
 *
 */
@SuppressWarnings("serial")
public class VarElementNotFoundException extends VariableException 
{
	/**
	 * Serialization compatibility follows this explicit value. Changing it makes previously
	 * serialized instances unreadable.
	 */
	static final long serialVersionUID = 1L;
	
	/**
	 * Construct VarElementNotFoundException 
	 *
	 * <p>
	 */
	public VarElementNotFoundException()
	{
		super();
	}
	
	/**
	 * Construct VarElementNotFoundException 
	 *
	 * <p>
	 * @param t Underlying throwable Object
	 */
	public VarElementNotFoundException(Throwable t)
	{
		super(t);
	}
	
	
	/**
	 * Construct VarElementNotFoundException 
	 *
	 * <p>
	 * @param s interface to a message
	 */
	public VarElementNotFoundException(IStringIfc s)
	{
		super(s);
	}
	
	/**
	 * Construct VarElementNotFoundException 
	 *
	 * <p>
	 * @param t underlying throwable object
	 * @param s interface to a message
	 */
	public VarElementNotFoundException(Throwable t, IStringIfc s)
	{
		super(t, s);		
	}

    /**
     * Constructor
     * @param t
     * @param s
     * @param primaryVariable
     */
    public VarElementNotFoundException(Throwable t, IStringIfc s, Variable primaryVariable)
    {
        // This overload and the one below pass the variable on to VariableException together with
        // the message, and optionally the cause.
        super(t, s, primaryVariable);
    }

    /**
     * Constructor
     * @param s
     * @param primaryVariable
     */
    public VarElementNotFoundException(IStringIfc s, Variable primaryVariable)
    {
        super(s, primaryVariable);
    }

}
