package com.elranex.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * This class is a base class for system extension classes. In general
 * it is not necessary that all extensions subclass this class, though
 * it may be useful to do so. The primary benefit is that extensions
 * will usually implement the {@link #getMetaModel()} and {@link #setMetaModel(MetaModel)}
 * methods. By subclassing this class, these methods get implemented
 * and reduce the amount of code.
 * 
 *
 */
public class AbstractSystemExtension implements SystemExtension
{

    /**
     * The transient MetaModel instance associated with the Source (model element) for this
     * Extension.
     */
    protected transient MetaModel metaModel = null;

    /**
     * Initializes an instance of an AbstractSystemExtension.
     */
    public AbstractSystemExtension(){
        // metaModel starts null. getMetaModel returns null until setMetaModel is called.
        super();
    }

    /* (non-Javadoc)
     * @see com.elranex.sdk.model.SystemExtension#setMetaModel(com.elranex.sdk.metamodel.MetaModel)
     */
    public void setMetaModel(MetaModel metaModel)
        throws MetaModelException
    {
        // The field is transient, so the MetaModel is not serialized. After deserialization it is
        // null again and must be set once more.
        this.metaModel = metaModel;
    }

    /* (non-Javadoc)
     * @see com.elranex.sdk.model.SystemExtension#getMetaModel()
     */
    public MetaModel getMetaModel()
        throws MetaModelException
    {
        // May return null. Nothing here throws MetaModelException despite the declared clause.
        return metaModel;
    }

}
