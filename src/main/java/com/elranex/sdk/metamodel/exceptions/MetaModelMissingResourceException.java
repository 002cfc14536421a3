package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Represents a general exception indicating that a required resource missing.
 * 
 */

public class MetaModelMissingResourceException extends MetaModelValidationException
{

    /** {@link Class} version number for serialization purposes */
    static final long serialVersionUID = 1L;

    /**
     * Resource name
     */
    protected String Name;

    /**
     * The Name declared here hides the Name fields of MetaModelValidationException and
     * MetaModelException. Code that reads Name through a superclass type reads a different field.
     * Because this class is a MetaModelValidationException subclass, catching the validation type
     * also catches it.
     */
    public MetaModelMissingResourceException()
    {
    }

    /**
     * Creates a new <code>MetaModelMissingResourceException</code> instance.
     * 
     * @param base
     *            the base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelMissingResourceException</code>
     */
    public MetaModelMissingResourceException(Throwable base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelMissingResourceException</code> instance.
     * 
     * @param base
     *            A base <code>IStringIfc</code> exception message
     */
    public MetaModelMissingResourceException(IStringIfc base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelMissingResourceException</code> instance.
     * 
     * @param base
     *            The base <code>Throwable</code> triggering the encapsulating
     *            <code>MetaModelMissingResourceException</code>
     * @param addl
     *            Additional information
     */
    public MetaModelMissingResourceException(Throwable base, IStringIfc addl)
    {
        super(base, addl);
    }
}
