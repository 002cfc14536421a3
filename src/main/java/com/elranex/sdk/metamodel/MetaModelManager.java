package com.elranex.sdk.metamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.VersionScope;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.metamodel.MetaModelLibraryLoader;
import com.elranex.system.sdk.metamodel.MetaModelManagerFactory;

import java.util.Collection;
import java.util.List;

/**
 * MetaModelManager is the SDK side entry facility for accessing
 * the meta model definitions, providing queries of the metamodel
 * definitions and access to class loaders configured according to these 
 * definitions.
 *
 * By default, the concrete implementation of the MetaModelManager class is 
 * a MetaModelLibraryLoader.
 */
public abstract class MetaModelManager
{
	/**
	 * Owner class passed to IString for this class's messages.
	 */
	private static final transient Class CLASS = MetaModelManager.class;

	/** Classname for the default metamodel manager. */
    public static final String DEFAULT_MM_MGR_CLASSNAME =
        MetaModelLibraryLoader.class.getName();
    
    /**
     * System Property: The name of the MetaModelManager class to use. 
     */
    public static final String MM_MGR_PROPERTY = "fiper.metamodelmgr.classname" ;
    
    /**
     * Assigned only in instance(), on its first successful call, and reused after that.
     */
    private static MetaModelManager instance = null;

    /**
     * Returns an Instance of a MetaModelManager.   If one has not been set,
     * the instance is obtained from the MetaModelManagerFactory.
     * @throws MetaModelException
     */
    public synchronized static MetaModelManager instance()
        throws MetaModelException
    {
        // The check and the assignment run under the class lock, so concurrent first callers get
        // the same manager. If the factory throws, instance stays null and the next call tries
        // again.
        if ( instance == null ){
            instance = MetaModelManagerFactory.getMetaModelManagerImpl();
        }
        return instance;
    }

    /**
     * Returns a MetaModelManager classloader.  Not supported by default;
     * subclasses may override.
     * 
     * @return A ClassLoader.
     * @throws MetaModelException always, unless overridden
     */
    public ClassLoader getMetaModelClassLoader()
        throws MetaModelException
    {
        // The base class always throws. Only a subclass that overrides this method provides a
        // loader.
        throw new MetaModelException( new IString(CLASS, -1,
                "Method getMetaModelClassLoader() is not supported." ));
    }

    /**
     * Gets a MetaModel for the given metaModelName.
     * @return A MetaModel object for the specified metaModelName or
     * null if not found.
     * @throws MetaModelException
     */
    public abstract MetaModel lookupMetaModel(
    		String metaModelName, Version version, 
    		MetaModel invokingModule, VersionScope loadedVersionScope )
        throws MetaModelException;

    /**
     * Retrieves the version of the meta model that match the name
     * and the version.  
     * @param name the name of the {@link MetaModel} to search for
     * @param version the version of metamodel to search for.  Allows
     * passing {@link Version#LATEST} to obtain the latest version.
     * @return The MetaModel with the same name and version, or null if
     * none exists with the specific name and version.
     * 
     * @throws MetaModelException if there was a problem retrieving information
     */
    public MetaModel lookupMetaModel( String name, Version version )
        throws MetaModelException
    {
    	// No invoking module and no version scope are passed to the abstract lookup.
    	return lookupMetaModel( name, version, null, null );
    }

    /**
     * Looks up a meta model using the loaded version scope of the given
     * model manager, if one is given.
     */
    public MetaModel lookupMetaModel( 
    		String name, Version version, DtModelManager mgr )
    				throws MetaModelException
    {
    	// A null manager leaves the scope null, which makes this call the same as the two-argument
    	// lookup.
    	VersionScope scope = null;
    	if (mgr != null)
    		scope = mgr.getLoadedVersionScope();
    	return lookupMetaModel(name, version, null, scope );
    }
    
    /**
     * Gets the latest version of the MetaModel for the given metaModelName.
     *
     * @return A MetaModel object for the specified metaModelName
     * or null if not found.
     * @throws MetaModelException
     */
    public MetaModel lookupMetaModel(String metaModelName)
        throws MetaModelException
    {
    	// Version.LATEST selects the newest version that has this name.
    	return lookupMetaModel( metaModelName, Version.LATEST, null, null );
    }

    /**
	 * This method loads all the meta model types that match a plugin type name.
	 *
	 * @param pluginTypeName Typename of the required plugin class.
	 * @return A List of all MetaModel instances for specified plugin type.
	 * Should not return null.
	 * @exception MetaModelException
	 */
	public abstract List browseMetaModelsByPluginTypeName( String pluginTypeName )
	    throws MetaModelException;

    /**
     * This method loads all the MetaModels of specified type.
     *
     * @param typeName Typename of the required plugin class.
     *
     * @return A List of all MetaModel instances for specified
     * plugin type. Should not return null.
     * @throws MetaModelException
     */
    public abstract List browseBySubtype( String typeName )
        throws MetaModelException;

    /**
     * Returns List of MetaModel names of type
     * of the model.
     * @return An empty List if no component types for modelName.
     * @throws MetaModelException
     */
    public abstract List browseAllComponentsOfType(String modelName)
        throws MetaModelException;
    
    /**
     * Return a list of MetaModels for the given component plugin type name.
     * @param component the plugin type name
     * @param model the meta model the plugins belong to
     * @return all components matching types
     */ 
    public abstract List browseComponentPluginByTypeName(String component, MetaModel model)
        throws MetaModelException;
    
    /**
     * Returns a collection of all MetaModel objects of type 'component'.
     * @return the collection of MetaModel objects, or an
     *                empty collection if none.
     * @throws MetaModelException
     */
	public Collection getComponentList()
	    throws MetaModelException
	{
	    // These type names are literal strings passed to browseBySubtype. They must match the type
	    // names of the metamodel definitions, and an unmatched name yields an empty list.
	    return browseBySubtype( "component" );
	}

	/**
     * Returns a List of all MetaModels of datatype.
     * @return the List of all MetaModels of type datatype.
     * @throws MetaModelException
	 */
	public List getDatatypeList()
		throws MetaModelException
	{
		return browseBySubtype( "datatype" );
	}

    /**
     * Returns a List of all MetaModels of unit.
     * @return the List of all MetaModels of type unit.
     * @throws MetaModelException
	 */
	public List getUnitList()
		throws MetaModelException
	{
		return browseBySubtype( "unit" );
	}


    /**
     * Returns a List of all MetaModels of type 'limit'.
     */
	public List getLimitList()
		throws MetaModelException
	{
		return browseBySubtype( "limit" );
	}
	
	
}
