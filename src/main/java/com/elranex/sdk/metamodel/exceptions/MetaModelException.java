package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Represents a general exception that encapsulates all of the exception categories 
 * for the MetaModel subsystem.
 *
 */
public class MetaModelException extends DtModelException
{
	/** {@link Class} version number for serialization purposes */
	static final long serialVersionUID = 1L;

    /**
     * The Name attribute.
     */
    protected String Name;
	
    /**
     * No message or cause. The major and minor codes stay at -1 until a setter runs.
     */
    public MetaModelException()
    {
    }
    
    /**
     * Creates a new <code>MetaModelException</code> instance. 
     * @param base	the base <code>Throwable</code> triggering the encapsulating <code>MetaModelException</code>
     */
    public MetaModelException( Throwable base )
    {
        super( base );
    }
    
	/**
	 * Creates a new <code>MetaModelException</code> instance. 
	 * @param base A base <code>IStringIfc</code> exception message
	 */
	public MetaModelException(IStringIfc base)
	{
		super(base);
	}

	/**
	 * Creates a new <code>MetaModelException</code> instance. 
	 * @param base The base <code>Throwable</code> triggering the encapsulating <code>MetaModelException</code>
	 * @param addl Additional information
	 */
	public MetaModelException(Throwable base, IStringIfc addl)
	{
		super(base, addl);
	}

	/**
	 * Always returns null.
	 */
	public Exception getException() {
		// Ignores any base passed to a constructor and always returns null, whatever the subclass.
		return null;
	}
	
	/**
	 * -1 is the value before any setter is called. Nothing checks the range, so any int can be
	 * stored.
	 */
	private int majorCode = -1;
	private int minorCode = -1;
	
	public int getMinorCode()
	{
		return minorCode;
	}
	
	public int getMajorCode()
	{
		return majorCode;
	}
	
	public void setMinorCode(int minorCode)
	{
		this.minorCode = minorCode;
	}
	
	public void setMajorCode(int majorCode)
	{
		this.majorCode = majorCode;
	}

}
