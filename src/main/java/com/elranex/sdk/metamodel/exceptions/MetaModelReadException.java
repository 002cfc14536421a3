package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Represents a general exception indicating that a read error has occurred.
 * 
 */

public class MetaModelReadException extends MetaModelValidationException
{

    /**
     * {@link Class} version number for serialization purposes
     */
    static final long serialVersionUID = 1L;

    /**
     * The Name attribute.
     */
    protected String Name;

    /**
     * The Name declared here hides the Name fields in both superclasses. Assigning it through this
     * type does not change what a superclass reference reads. This class is caught by a catch for
     * MetaModelValidationException.
     */
    public MetaModelReadException()
    {
    }

    /**
     * Creates a new <code>MetaModelReadException</code> instance.
     * 
     * @param base
     *            the base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelReadException</code>
     */
    public MetaModelReadException(Throwable base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelReadException</code> instance.
     * 
     * @param base
     *            A base <code>IStringIfc</code> exception message
     */
    public MetaModelReadException(IStringIfc base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelReadException</code> instance.
     * 
     * @param base
     *            The base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelReadException</code>
     * @param addl
     *            Additional information
     */
    public MetaModelReadException(Throwable base, IStringIfc addl)
    {
        super(base, addl);
    }
}
