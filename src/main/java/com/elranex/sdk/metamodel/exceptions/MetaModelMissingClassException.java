package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Indicates that a required class is missing.
 *
 */
public class MetaModelMissingClassException extends
        MetaModelValidationException
{

    /**
     * {@link Class} version number for serialization purposes 
     */
    static final long serialVersionUID = 1L;

    /**
     * This lowercase name is a separate field from the inherited Name. Setting one leaves the
     * other unchanged.
     */
    protected String name;

    /**
     * Leaves name null and the inherited major and minor codes at -1.
     */
    public MetaModelMissingClassException()
    {
    }

    /**
     * Creates a new <code>MetaModelMissingClassException</code> instance.
     *
     * @param base
     */
    public MetaModelMissingClassException(Throwable base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelMissingClassException</code> instance.
     *
     * @param base
     */
    public MetaModelMissingClassException(IStringIfc base)
    {
        super(base);
    }

    /**
     * Creates a new <code>MetaModelMissingClassException</code> instance.
     *
     * @param base
     * @param addl
     */
    public MetaModelMissingClassException(Throwable base, IStringIfc addl)
    {
        super(base, addl);
    }
}
