package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Represents a general exception indicating that a validation error has occurred.
 * 
 */

public class MetaModelValidationException extends MetaModelException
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
     * The parent of the missing-class, missing-resource, parse and read exceptions, so one catch
     * here covers all four. This Name hides the Name in MetaModelException.
     */
    public MetaModelValidationException()
    {
    }

    /**
     * Creates a new <code>MetaModelValidationException</code> instance.
     * 
     * @param base
     *            the base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelValidationException</code>
     */
    public MetaModelValidationException(Throwable base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelValidationException</code> instance.
     * 
     * @param base
     *            A base <code>IStringIfc</code> exception message
     */
    public MetaModelValidationException(IStringIfc base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelValidationException</code> instance.
     * 
     * @param base
     *            The base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelValidationException</code>
     * @param addl
     *            Additional information
     */
    public MetaModelValidationException(Throwable base, IStringIfc addl)
    {
        super(base, addl);
    }

}
