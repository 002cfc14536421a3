package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

public class UnitException extends VariableException 
{

	/**
	 * Only the IStringIfc constructors set this field. getMessage uses it to decide whether to
	 * build its own text.
	 */
	private IStringIfc message = null;

	static final long serialVersionUID = 1L;
	
	/**
	 * Construct UnitException
	 *
	 * <p>
	 */
	public UnitException()
	{
		super();
	}
	
	/**
	 * Construct UnitException
	 *
	 * <p>
	 * @param t underlying throwable
	 */
	public UnitException(Throwable t)
	{
		super(t);
	}
	
	
	/**
	 * Construct UnitException
	 *
	 * <p>
	 * @param s message info.
	 */
	public UnitException(IStringIfc s)
	{
		super(s);

		message = s;
	}
	
	/**
	 * Construct UnitException
	 *
	 * <p>
	 * @param t underlying throwable
	 * @param s message info.
	 */
	public UnitException(Throwable t, IStringIfc s)
	{
		super(t, s);		
		message = s;

	}
	
	/**
	 *  Returns the detail message string of this exception, or null if
	 *  none.
	 *   
	 * <p>The detail message can only be set in the constructor.</p>
	 *   
	 * <p>If a variable is associated with this exception, its name is appended.</p> 
	 * 
	 * @return message string or null if none
	 * 
	 */	
	public String getMessage()
	{
		String retVal = "";
		
		// Without an IStringIfc message, this falls back to VariableException's text, and no name
		// is appended here.
		if (message != null) {
			retVal = message.getMessage();
			// The inherited variable field takes precedence over varName. For example, "Bad unit"
			// with a variable named x gives "Bad unit (x)".
			if (variable != null) {
				retVal += " (" + variable.getName() + ")";
			} else if (varName != null) {
				retVal += " (" + varName + ")";
			}
		} else {
			retVal = super.getMessage();
		}
		
		return retVal;
	} 
}
