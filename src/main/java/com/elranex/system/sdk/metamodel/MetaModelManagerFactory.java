package com.elranex.system.sdk.metamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * Creates the MetaModelManager of this JVM: an instance of the class named by the system
 * property {@link MetaModelManager#MM_MGR_PROPERTY}, by default a
 * {@link MetaModelLibraryLoader}.
 */
public class MetaModelManagerFactory
{
    private static final transient Class CLASS = MetaModelManagerFactory.class;

    private MetaModelManagerFactory()
    {
    }

    /**
     * Creates a new MetaModelManager.
     *
     * @return the manager
     * @throws MetaModelException if the class cannot be loaded, is not a MetaModelManager or
     * fails in its constructor
     */
    public static MetaModelManager getMetaModelManagerImpl() throws MetaModelException
    {
        String className = System.getProperty(MetaModelManager.MM_MGR_PROPERTY,
            MetaModelManager.DEFAULT_MM_MGR_CLASSNAME);
        if (className.trim().length() == 0)
            className = MetaModelManager.DEFAULT_MM_MGR_CLASSNAME;
        try {
            Class<?> c = Class.forName(className.trim());
            return (MetaModelManager)c.getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
            throw new MetaModelException(e, new IString(CLASS, -1,
                "Unable to create the meta-model manager {0}.", className));
        }
    }
}
