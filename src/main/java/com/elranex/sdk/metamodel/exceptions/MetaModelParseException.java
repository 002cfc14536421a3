package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Represents a general exception indicating that a parsing error has occurred.
 * 
 */

public class MetaModelParseException extends MetaModelValidationException
{
    /**
	 * {@link Class} version number for serialization purposes 
	 */
	static final long serialVersionUID = 1L;
	
    /**
     * A MetaModelValidationException subclass, so a catch for the validation type also catches
     * parse failures. This constructor carries no message or cause.
     */
    public MetaModelParseException()
    {
    }
    
    /**
     * Creates a new <code>MetaModelParseException</code> instance.
     * @param base	the base <code>Throwable</code> thrown by the Parser.
     */
    public MetaModelParseException( Throwable base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelParseException</code> instance.
     * @param base	the base <code>IStringIfc</code> exception message
     */
    public MetaModelParseException( IStringIfc base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelParseException</code> instance.
     * @param base	the base <code>Throwable</code> thrown by the Parser.
     * @param addl additional information
     */
    public MetaModelParseException(Throwable base, IStringIfc addl)
    {
        super( base, addl );
    }
}
