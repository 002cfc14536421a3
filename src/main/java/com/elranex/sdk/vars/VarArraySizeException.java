package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates that a variable value range could not be sized.
 *
 */
@SuppressWarnings("serial")
public class VarArraySizeException extends VariableException 
{
	/**
	 * Serialization compatibility follows this explicit value. Changing it makes previously
	 * serialized instances unreadable.
	 */
	static final long serialVersionUID = 1L;
	
	/**
	 * Construct VarArraySizeException 
	 *
	 * <p>
	 */
	public VarArraySizeException()
	{
		super();
	}
	
	/**
	 * Construct VarArraySizeException 
	 *
	 * <p>
	 * @param t Underlying throwable Object
	 */
	public VarArraySizeException(Throwable t)
	{
		super(t);
	}
	
	
	/**
	 * Construct VarArraySizeException 
	 *
	 * <p>
	 * @param s interface to a message
	 */
	public VarArraySizeException(IStringIfc s)
	{
		super(s);
	}
	
	/**
	 * Construct VarArraySizeException 
	 *
	 * <p>
	 * @param t underlying throwable object
	 * @param s interface to a message
	 */
	public VarArraySizeException(Throwable t, IStringIfc s)
	{
		super(t, s);		
	}

    /**
     * Constructor
     * @param t
     * @param s
     * @param primaryVariable
     */
    public VarArraySizeException(Throwable t, IStringIfc s, Variable primaryVariable)
    {
        // The primaryVariable overloads hand the variable to VariableException along with the
        // cause and the message.
        super(t, s, primaryVariable);
    }

    /**
     * Constructor
     * @param s
     * @param primaryVariable
     */
    public VarArraySizeException(IStringIfc s, Variable primaryVariable)
    {
        super(s, primaryVariable);
    }


}
