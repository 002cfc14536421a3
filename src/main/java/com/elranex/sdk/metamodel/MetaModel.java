package com.elranex.sdk.metamodel;

import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.preferences.PreferenceSet;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.version.Version;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * MetaModel provides access to the components of the FIPER meta model,
 * such as plug-in class names, plug-in icons, plugin help text and
 * properties.
 * 
 * The root query method of the MetaModel API is
 * {@link MetaModelManager#lookupMetaModel(String)} which provides access to
 * a {@link com.elranex.sdk.metamodel.MetaModel} instance for any
 * named library, plugin, or class.
 */
public interface MetaModel extends Comparable<MetaModel>
{
    /** Maximum length of a MetaModel name */
    int METAMODEL_NAME_MAX_LEN = 250;
    
    /**
     * (Internal) Filter for {@link #getPropertyList(int)}
     * designates to return the complete list of properties for the MetaModel.   
     */
    int PROPERTIES_ALL = 1;

    /**
     * (Internal) Filter for {@link #getPropertyList(int)}
     * designates to return the list of properties defined on the MetaModel only.
     * The parent MetaModel properties are not included in the list. 
     */
    int PROPERTIES_MINE_ONLY = 2;

    /**
     * (Internal) Filter for {@link #getPropertyList(int)}
     * designates to return the list of inherited from the parent properties.
     * Only properties defined on the parent MetaModel(s) properties are included in the list.
     * The properties defined on the MetaModel itself are not included in the list.
     */
    int PROPERTIES_PARENT_ONLY = 3;
    
    /**
     * (Internal) Specifies to {@link #getUserHelp(int)} to return plain text help.  
     */
    int HELP_TYPE_HTML = 1;
    
    /**
     * (Internal) Specifies to {@link #getUserHelp(int)} to return Java Help.  
     */
    int HELP_TYPE_JAVAHELP = 2;
    
    /**
     * (Internal) Specifies to {@link #getUserHelp(int)} to return a Zip file that contains 
     * help of HTML format.  
     */
    int HELP_TYPE_HTML_ZIP = 4;
    
    /**
     * (Internal) Specifies to {@link #getUserHelp(int)} to return the help archived in format specifiec by Elranex.
     */
    int HELP_TYPE_HTML_ELRANEX = 5;
    /** Module scope preference property key. */
    String SCOPE_PROPERTY_NAME = "reuseScope";
    /** Module scope preference setting to cause server to not reuse modules. */
    String SCOPE_NONE = "NONE";
    /** Module scope preference setting to cause server to reuse modules
        within a single job. */
    String SCOPE_JOB = "JOB";
    /** Module scope preference setting to cause server to only reuse
        within jobs and when the module has the same exe/work path specified. */
    String SCOPE_JOB_COMPPATH = "JOB-COMPPATH";

    /** Module reuse policy preference property key. */
    String POLICY_PROPERTY_NAME = "reusePolicy";
    /** Module reuse policy preference setting to cause the server to always
        stop the module program when the model task execution completes. */
    String POLICY_NONE = "NONE";
    /** Module reuse policy preference setting to cause the server to
        leave the module from the previous execution running if the 
        new model's module matches the previously used module. */
    String POLICY_ANY = "ANY";

    /** Preference key to indicate maximum number of concurrent module instances
     * allowed to be run on the server. */
    String MAXCONCURRENT_PROPERTY_NAME = "maxConcurrent";
    
    /**
     * Returns the MetaModel unique name (for all modules, types and plugins).
     * MetaModel names for modules follow the syntax:
     * <CODE>ModuleName-MajorVersion.MinorVersion</CODE>, whereas the
     * maximum length of MetaModel names is 250 characters.
     * @return The name of the MetaModel instance.
     */
    String getName();

    /**
     * Returns the class loader generated from the library list
     * for this meta model.
     */
    ClassLoader getLoader() throws MetaModelException;

    /**
     * Returns a list of names (strings) of all the plugin types directly 
     * referenced in this meta model. 
     */
    Collection<String> getPluginTypeNameList() throws MetaModelException;

    /** Returns the version of this MetaModel object. */
    Version getVersion() throws MetaModelException;

    /** Returns an easy-to-use display name for the metaModel. */
    String getDisplayName() throws MetaModelException;

    /** Returns a short description for the metaModel. */
    String getDescription() throws MetaModelException;

    /**
     * Returns the long description, which looks for locale-specific
     * variants.
     * 
     * @return the non-empty long description string, or null if no such
     * string specification was found.
     */
    String getLongDescription() throws MetaModelException;
    
    /**
     * Returns a locale-specific message for the supplied key.
     * See java.util.ResourceBundle for more information. 
     * 
     * @throws MetaModelException if there is no resource specified or the
     *    resource is not accessible
     * @return the String message based on the resource bundle for 
     *    the current locale    
     */
    String getMessage( String key )
        throws MetaModelException;

    /**
     * Returns an instance of the locale-specific resource bundle
     * that corresponds to the properties file specified in the
     * resourceBundle MetaModel property, or null if no such property
     * exists.
     * 
     * @return a {@link ResourceBundle} instance from the specification
     * of a resourceBundle property, or null if no such specification exists.
     * @throws MetaModelException if there is an error reading the bundle
     *    or parsing the specification.
     */
    ResourceBundle getResourceBundle() 
    	throws MetaModelException;

    /**
     * Returns an instance of a runtime plugin class associated with this
     * MetaModel object that implements the specified interface.
     * 
     * @param interface1 an interface needed by the loaded class
     * @return the class specified by the MetaModel instance, loaded using
     * 		the MetaModel's classloader.
     * @throws MetaModelException
     */
    Object getRuntimeClassInstance(Class<?> interface1)
        throws MetaModelException;

    /**
     * Returns an instance of an editor plugin class associated with this
     * MetaModel object that implements the specified interface.
     * 
     * @param interface1 an interface needed by the loaded class
     * @return the class specified by the MetaModel instance, loaded using
     * 		the MetaModel's classloader.
     * @throws MetaModelException
     */
    Object getEditorClassInstance(Class<?> interface1)
        throws MetaModelException;

    /**
     * Returns an instance of the editor class associated with this
     * MetaModel object.
     * 
     * @param interface1 an interface required from the loaded module/class
     * @param editorClass the name of the module/class to load
     * @return the specified class, loaded using the MetaModel's classloader
     * @throws MetaModelException
     */
    Object getEditorClassInstance(Class<?> interface1, String editorClass)
        throws MetaModelException;
    
    /**
     * Returns an instance of the preferences panel class from the meta model.
     * @param interface1 the required interface for the preferences panel
     * @return the preferences panel created by using the {@link MetaModel}
     * @throws MetaModelException
     */
    Object getPreferencesPanelClassInstance(Class<?> interface1)
        throws MetaModelException;

    /**
     * Returns the instance of a post-processor class, if one is specified, that
     * matches the required interface.  May return null if no matching post-processor
     * can be found.
     * 
     * @param postProcessorInterface the required interface for the post-processor 
     * instance
     * @return the instance of the post-processor class, found using the {@link MetaModel}'s
     * class loader
     * @throws MetaModelException
     */
    Object getPostProcessorClassInstance(Class<?> postProcessorInterface)
    	throws MetaModelException;
    
    /**
     * Returns the instance of the module handler class, if one 
     * is specified, that matches the required interface.  
     * May return null if no matching handler can be found.
     * 
     * @param handlerInterface the required interface for the handler 
     * instance
     * @return the instance of the handler class, found using the {@link MetaModel}'s
     * class loader
     * @throws MetaModelException
     */
    Object getHandlerClassInstance(Class<?> handlerInterface)
        throws MetaModelException;
    
	/**
	 * Returns the instance of the default handler class, if one 
	 * is specified.
	 * May return null if no default handler can be found.
	 * 
	 * @return the instance of the default handler class.
	 * @throws MetaModelException
	 */
	Object getHandlerDefaultClassInstance()
		throws MetaModelException;
    
    /**
     * Returns the instance of the visualizer for a named
     * component, if one is specified, that matches the
     * required interface.  May return null if no matching
     * visualizer can be found.
     * 
     * @param visualizerInterface the required interface for 
     * the visualizer instance
     * @return the instance of the visualizer class, found
     * using the MetaModels class loader
     * @throws MetaModelException
     */
    Object getVisualizerClassInstance(Class<?> visualizerInterface)
        throws MetaModelException;

    /** 
     * Retrieves the complete list of properties for this metaModel,
     * including all parent properties.
     * 
     * @return the list of properties.  An empty list is returned if no
     *         properties are specified.
     * @throws MetaModelException
     */
    List<Variable> getPropertyList()
        throws MetaModelException;

    /** 
     * Retrieves the list of properties except including parent or not, depending
     * on the input parameter value.
     * 
     * @param filter    Describes what type of properties we need to get
     *                      PROPERTIES_ALL         - return list of all properties including the parent properties
     *                      PROPERTIES_MINE_ONLY   - return list of properties defined on this MetaModel only
     *                      PROPERTIES_PARENT_ONLY - return list of parent properties only                              
     * 
     * @return the list of properties.  An empty list is returned if no
     *         properties are specified.
     * @throws MetaModelException
     */
    List<Variable> getPropertyList(int filter)
        throws MetaModelException;
    
    /** 
     * Retrieves a property of this metaModel by name.
     * @return null if property not found.
     */
    Variable getProperty(String name)
        throws MetaModelException;
    
    /**
     * Checks for existence of the {@link Variable}
     * @param name The name of the variable
     * @return true if the property exists
     */
    boolean hasProperty( String name )
		throws MetaModelException;

    /**
     * Retrieves the list of subflow parameter definitions for this
     * metaModel.
     * 
     * @return the list of subflow {@link Variable}s, or an empty {@link List}
     *   if no subflow variables are specified.
     * @throws MetaModelException if there is a problem accessing the metamodel
     *   information
     */
    List<Variable> getSubflowVariableList()
    	throws MetaModelException;

    /**
     * Retrieves a particular subflow variable definition by name.
     * 
     * @param name the name of the subflow variable to retrieve
     * @return the corresponding subflow {@link Variable} instance, or
     *   null if no such variable exists on the MetaModel root.
     * @throws MetaModelException if there is a problem accessing the metamodel
     *   information
     */
    Variable getSubflowVariable(String name)
    	throws MetaModelException;
    
    /** 
     * Retrieves the list of parameters for this metaModel.
     * 
     * @return Must not return null.
     */
    List<Variable> getParameterList()
        throws MetaModelException;
    
    /**
     * Retrieves a parameter of this metaModel by name, or null if no parameter of
     * this name exists for the MetaModel.
     */
    Variable getParameter(String name)
        throws MetaModelException;
    
    /**
     * Gets the preferences defined for this MetaModel.
     * Must not return null.
     */
    PreferenceSet getPreferences()
        throws MetaModelException;

    /**
     * Gets the super (parent) MetaModel of this MetaModel,
     * or null if none specified.
     * @return Parent of this MetaModel.
     */
    MetaModel getSuper()
        throws MetaModelException;

    /**
     * Returns true if this metaModel is a subtype of given MetaModel.
     * @return true if this metaModel is a subtype of given MetaModel.
     */
    boolean isOfType(MetaModel type) 
        throws MetaModelException;

    /**
     * Returns true if this metaModel is of the given type name.
     * @return True if this metaModel is of the given type name.
     */
    boolean isOfType(String className) 
        throws MetaModelException;
    
    /**
     * Get the icon for this meta model at specified size in pixels.
     * @return the ImageIcon registered with this size.
     */
    ImageIcon getIcon(int size)
        throws MetaModelException;

    /**
     * Get the icon for this meta model.
     * @return the ImageIcon for this object.
     */
    ImageIcon getIcon()
        throws MetaModelException;
    
    /**
     * Returns the boolean value true if the MetaModel objects have the same name.
     * The name of the {@link MetaModel} consists of the name and the version,
     * e.g., "Hermes-1.1".  
     * @return true if the objects represent the same MetaModel.
     */
    @Override
    boolean equals(Object obj);

    /** 
     * Returns all server-side plugin classes of the
     * Metamodel, by runtime type. 
     */
    HashMap<String, String> getRunTimeClassList()
        throws MetaModelException;
    
    /** 
     * Returns all client-side plugin classes of the
     * Metamodel, organized by editor type. 
     */
    HashMap<String, HashMap<String, String>> getEditorClassList()
        throws MetaModelException;

    /**
     * Retrieves User Help in format specified in a parameter.
     * 
     * Current values supported:
     *      (all values are defined in {@link MetaModel}):
     *          HELP_TYPE_HTML     1 - returns HTML help as plain text
     *          HELP_TYPE_JAVAHELP 2 - returns Java Help
     *          HELP_TYPE_HTML_ZIP 4 - returns HTML help as ZIP archive
     */
    String getUserHelp(int type)
        throws MetaModelException;

    /**
     * Returns the index of the help data.
     */
    String getHelpIndexName()
        throws MetaModelException;

    /**
     * Returns a (possibly empty) collection of MMReference objects
     * describing the libraries needed by this meta model.
     * 
     * @return the list of the needed libraries for this MetaModel
     */
    Collection<MMReference> getReferenceList();
    
    /** 
     * Returns the optional grouping feature associated with this metaModel.
     * null if none specified. */ 
    String getFeature();
    
    
    /** 
     * Returns the raw bytes of the icon of this meta model.
     * @throws MetaModelException
     */
    byte[] getIconBytes()
        throws MetaModelException;

	/**
	 * Returns a reference with the corresponding id or null
	 * @param id
	 */
	MMReference getReference( String id )
		throws MetaModelException;

	/** Returns the parent MetaModel of this object */
	MetaModel getParentMetaModel();
}
