package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates that a MetaModel element was not found.
 *
 */
public class MetaModelNotFoundException extends MetaModelException
{
    
    /** {@link Class} version number for serialization purposes */
    static final long serialVersionUID = 1L;
	
    /**
     * Extends MetaModelException directly, not MetaModelValidationException. A catch for the
     * validation type will not see this exception, so callers must catch it or its base
     * explicitly.
     */
    public MetaModelNotFoundException()
    {
    }
    
    /**
     * Creates a new <code>MetaModelNotFoundException</code> instance. <br>
     * @param base	the base <code>Throwable</code> triggering the encapsulating {@link MetaModelNotFoundException}
     */
    public MetaModelNotFoundException( Throwable base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelNotFoundException</code> instance. <br>
     * @param base	a base <code>IStringIfc</code> exception message
     */
    public MetaModelNotFoundException( IStringIfc base )
    {
        super( base );
    }
    
    /**
     * Creates a new <code>MetaModelNotFoundException</code> instance. <br>
     * @param base	the base <code>Throwable</code> triggering the encapsulating {@link MetaModelNotFoundException}
     * @param addl	additional information
     */
    public MetaModelNotFoundException( Throwable base, IStringIfc addl )
    {
        super( base, addl );        
    }
}
