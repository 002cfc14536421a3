package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * System error for the MetaModel subsystem.
 */
public class MetaModelSysErrException extends MetaModelException
{
	/** {@link Class} version number for serialization purposes */
	static final long serialVersionUID = 1L;

    /**
     * Extends MetaModelException directly, so a catch for MetaModelValidationException lets it
     * through. This constructor leaves the message, the cause and both codes at their defaults.
     */
    public MetaModelSysErrException()
    {
    }
    
    /**
     * Creates a new <code>MetaModelSysErrException</code> instance. 
     * @param base	the base <code>Throwable</code> triggering the encapsulating <code>MetaModelSysErrException</code>
     */
    public MetaModelSysErrException( Throwable base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelSysErrException</code> instance. 
     * @param base	a base <code>IStringIfc</code> exception message
     */
    public MetaModelSysErrException( IStringIfc base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelSysErrException</code> instance. 
     * @param base	the base <code>Throwable</code> triggering the encapsulating <code>MetaModelSysErrException</code>
     * @param addl	additional information
     */
    public MetaModelSysErrException( Throwable base, IStringIfc addl )
    {
        super( base, addl );
    }

}
