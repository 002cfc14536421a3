package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates than an argument is not valid for a particular variable or variable response.
 *
 */
@SuppressWarnings("serial")
public class VarIllegalArgumentException extends VariableException 
{
	/**
	 * Serialization compatibility follows this explicit value. Changing it makes previously
	 * serialized instances unreadable.
	 */
	static final long serialVersionUID = 1L;
	
	/**
	 * Construct VarIllegalArgumentException 
	 *
	 * <p>
	 */
	public VarIllegalArgumentException()
	{
		super();
	}
	
	/**
	 * Construct VarIllegalArgumentException 
	 *
	 * <p>
	 * @param t Underlying throwable Object
	 */
	public VarIllegalArgumentException(Throwable t)
	{
		super(t);
	}
	
	
	/**
	 * Construct VarIllegalArgumentException 
	 *
	 * <p>
	 * @param s interface to a message
	 */
	public VarIllegalArgumentException(IStringIfc s)
	{
		super(s);
	}
	
	/**
	 * Construct VarIllegalArgumentException 
	 *
	 * <p>
	 * @param t underlying throwable object
	 * @param s interface to a message
	 */
	public VarIllegalArgumentException(Throwable t, IStringIfc s)
	{
		super(t, s);		
	}

    /**
     * Constructor
     * @param t
     * @param s
     * @param primaryVariable
     */
    public VarIllegalArgumentException(Throwable t, IStringIfc s, Variable primaryVariable)
    {
        // The primaryVariable overloads hand the variable to VariableException along with the
        // message and the optional cause.
        super(t, s, primaryVariable);
    }

    /**
     * Constructor
     * @param s
     * @param primaryVariable
     */
    public VarIllegalArgumentException(IStringIfc s, Variable primaryVariable)
    {
        super(s, primaryVariable);
    }



}
