package com.elranex.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * Interface for component extenders, such as the Visualizer.
 */
public interface SystemExtension 
{
    /** Sets the metamodel.
     * @param model the model to set.
     */
    public abstract void setMetaModel(final MetaModel model)
        throws MetaModelException;

    /** Gets the metamodel.
     * @return the model.
     */
    public abstract MetaModel getMetaModel()
        throws MetaModelException;

}
