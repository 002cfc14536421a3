package com.elranex.sdk.preferences;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;

/**
 * Static facade over the preference store. Every accessor forwards to an implementation that is
 * loaded by class name through reflection, so this package has no compile-time dependency on it.
 * The String constants are keys and subsystem names written into stored preferences. Changing a
 * value means entries saved under the old string are no longer found.
 */
public class PreferencesMgr
{
    private static final transient Class<?> CLASS = PreferencesMgr.class;

    /**
     * A key string differs from its constant name in some places (for example "warnLocalFiles").
     * Lookups go by the string value, not by the Java name.
     */
    public static final String SUPPRESS_LICENSE_WARNING = "SUPPRESS_LICENSE_WARNING";

    public static final String WARN_LOCAL_FILES = "warnLocalFiles";
    public static final String WARN_DB_LOOKUP = "warnDBLookup";

    public static final String MODEL_PROPERTY_IS_CREATE_SUBDIRS = "modelCreateSubDirs";
    public static final String MODEL_PROPERTY_USE_FIXED_SEED = "modelUseFixedSeed";
    public static final String WARN_DISSIMILAR_AGGREGATES = "showDissimilarAggregateWarning";
    
    /* Page 0  PREFERENCES */

    public static final String FIPER_VIEW_NAME = "FIPER_DEFAULT";

    // File Preferences

    public static final String DEFAULT_DIRECTORY = "defaultDirectory";
    public static final String USE_MODEL_DIR = "useModelDir";
    public static final String NEW_PARM_SAVE_TO_DB = "NEW_PARM_SAVE_TO_DB";
    public static final String NEW_FILE_SAVE_TO_DB = "NEW_FILE_SAVE_TO_DB";

    // File Mapping Extension Preferences
    public static final String FILE_MAPPING_NAME = "FIPER_FILE_MAPPING";

    public static final String FILE_COMMAND_NAME = "FIPER_FILE_COMMAND";

    // Mail View Preferences
    public static final String MAIL_VIEW_NAME = "FIPER_Mail";
    public static final String MAIL_HOST = "host";
    public static final String MAIL_USERNAME = "userName";
    public static final String MAIL_ADDRESS = "address";

    // Fiper Dialog Preferences

    public static final String APPLY_FILTERS_TO_POST_PROCESSORS =
        "APPLY_FILTERS_TO_POST_PROCESSORS";

    public static final String SHOW_IMPLICIT_MAPPINGS = "SHOW_IMPLICIT_MAPPINGS";
    
    public static final String SORT_MAPPING_TAB_ALPHABETICALLY = "SORT_MAPPING_TAB_ALPHABETICALLY";
    
    /* BEGIN SCHEMA VIEW PREFERENCES */
    
    public static final String SCHEMA_VIEW_NAME = "FIPER_Schema";
    public static final String SCHEMA_WRITE = "SchemaWrite";
    public static final String ZRF_WRITE = "ZrfWrite";
    public static final String SCHEMA_TYPE = "SchemaType";
    public static final String SCHEMA_NAME = "SchemaName";
    public static final String SCHEMA_HOST = "SchemaHost";
    public static final String SCHEMA_USER = "SchemaUser";
    public static final String SCHEMA_PASSWORD = "SchemaPassword";
    public static final String SCHEMA_PORT = "SchemaPort";
    public static final String SCHEMA_DRIVER = "SchemaDriver";
    public static final String SCHEMA_DRIVER_CLASS = "SchemaDriverClass";
    
    /**
     * Keys such as "Port" and "DataDir" are short and generic. They are told apart from
     * identically named keys only by the subsystem they are stored under, because every get and
     * put takes the subsystem as well as the key.
     */
    public static final String EMBEDDED_DB_SUBSYS = "EmbeddedDB";
    public static final String EMBEDDED_DB_DATADIR = "DataDir";
    public static final String EMBEDDED_DB_PORT = "Port";
    public static final String EMBEDDED_DB_USE_DEFAULT_PORT = "UseDefaultPort";
    public static final String EMBEDDED_DB_MIGRATE_AT_STARTUP = "MigAtStartup";
    
    /* END SCHEMA VIEW PREFERENCES */

    /* Seperator Preferences */
    public static final String SEPERATOR_DEFAULT = "SEPERATOR_DEFAULT";
    public static final String SEPERATOR_DOT = "SEPERATOR_DOT";
    public static final String SEPERATOR_COMMA = "SEPERATOR_COMMA";


    public static final String	SHOWN_NAME = "SHOWN_NAME";
    // Shown names selection
    public static final String SHOW_FULL_NAME = "FULL_NAME";
    public static final String SHOW_DISPLAY_NAME = "DISPLAY_NAME";
    
    // Local Preferences

    public static final String LOCAL_VIEW_NAME = "Fiper_Local";

    // Runtime Preferences

    public static final String RUNTIME_VIEW_NAME = "FIPER_RUNTIME";
    public static final String RUNTIME_LOGGING_LEVEL = "logLevel";
    public static final String RUNTIME_LOCAL_CONCURRENCY = "RUNTIME_LOCAL_CONCURRENCY";

    /** default max number of runs per dataset. */
    public static final int RUNTIME_MAX_RUNS_PER_DATASET_DEFAULT = 100000;
    /**<code>max number of runs for a common virt dataset</code> default it to
     *  { <i>RUNTIME_MAX_RUNS_PER_DATASET_DEFAULT/10</i>}*/
    public static final int RUNTIME_MAX_RUNS_PER_GRAPH_DEFAULT =
    	RUNTIME_MAX_RUNS_PER_DATASET_DEFAULT/10;
    /**
     * The per-graph default above is integer division: 100000 / 10 = 10000. A dataset default not
     * divisible by 10 would be truncated, for example 12345 / 10 = 1234.
     */
    public static final String RUNTIME_MAX_RUNS_PER_DATASET = "RUNTIME_MAX_RUNS_PER_DATASET";
    /**
     * Separate key from RUNTIME_MAX_RUNS_PER_DATASET, so an earlier limit can be kept next to the
     * current one.
     */
    public static final String RUNTIME_PREV_MAX_RUNS_PER_DATASET = "RUNTIME_PREV_MAX_RUNS_PER_DATASET";
    public static final String RUNTIME_MAX_RUNS_PER_GRAPH = "RUNTIME_MAX_RUNS_PER_GRAPH";
    public static final String RUNTIME_SAVE_RESULTS_DIR = "saveResultsDir";

    public static final String RUNTIME_PARAM_SHOWFILES = "RUNTIME_PARAM_SHOWFILES";
    public static final String RUNTIME_PARAM_SHOWSCALARS = "RUNTIME_PARAM_SHOWSCALARS";
    public static final String RUNTIME_PARAM_SHOWARRAYS = "RUNTIME_PARAM_SHOWARRAYS";
    public static final String RUNTIME_PARAM_SHOWAGGREGATES = "RUNTIME_PARAM_SHOWAGGREGATES";
    public static final String RUNTIME_PARAM_SCALARCOUNT = "RUNTIME_PARAM_SCALARCOUNT";
    /**
     * Default for the RUNTIME_PARAM_SCALARCOUNT key when no value is stored.
     */
    public static final int RUNTIME_PARAM_SCALARCOUNT_DEFAULT = 500;

    public static final String SHOW_FILE_ENCODING_CHOICE = "SHOW_FILE_ENCODING_CHOICE";
    public static final String LAST_CONNECTION_PROFILE = "Last_Connection_Profile";
    public static final String LAST_CONNECTION_USER = "Last_Connection_User";
    public static final String PROMPTLESS_CONNECTION = "PROMPTLESS_CONNECTION";

    public static final String DEFAULT_MODEL_COMP_TYPE = "DEFAULT_MODEL_COMP_TYPE";
    public static final String FIPER_LIBRARY = "FIPER_LIBRARY";
    public static final String LIBRARY_TREE_PATH = "LIBRARY_TREE_PATH";

    public static final String DEFAULT_BROWSER_PATH = "DEFAULT_BROWSER_PATH";
    public static final String WARN_BROWSER_PATH = "WARN_BROWSER_PATH";

    public static final String ACL_VIEW_NAME = "FIPER_ACL";

    public static final String ACL_PUBLISH_DEFAULT = "ACL_PUBLISH_DEFAULT";

    public static final String ACL_NEW_JOB_DEFAULT = "ACL_NEW_JOB_DEFAULT";

    /* Runtime param overrides, Mapping , Model tree properties */

    public static final String USE_AUTOSCALING = "Use Autoscaling";
    /**
     * Key strings are not uniform. "Use Autoscaling" just above contains a space, so keys must be
     * copied exactly as written.
     */
    public static final String RT_DECIMAL_PRECISION = "Decimal_Precision";
    public static final String COMP_VISIBILITY = "COMP_VISIBILITY";
    public static final String COMP_EDITOR_TYPE = "COMP_EDITOR_TYPE";
    public static final String MODEL_PROPERTIES = "Model_Properties";

    //Decimal point or Comma selection

    public static final String DECIMAL_SEPERATOR = "DECIMAL_SEPERATOR";

	// Model autosave preferences
	public static final String MODEL_AUTOSAVE = "modelautosave";

    /* END */

	public static final String ROUND_EDGES="RoundEdges";

	public static final String ENABLE_ADVANCED_LSF_OPTIONS="advancedLSFOptions";
	
	public static final String SHOW_GETTING_STARTED_GUIDE = "showGettingStartedGuide";
	
	public static final String SHOW_NON_ROOT_EXECUTION_MSG = "showNonRootExecutionMsg";

    /**
     * Boolean that determines if Z-values get clipped for aggregates.
     */
    public static final String CLIP_Z_VALUES = "clipZValues";

    /**
     * Integer that represents a preferred fit "Options" setting for the
     * Arbitrary 2D Aggregate viewer.
     */
    public static final String PREFERRED_FIT_OPTION = "preferredFitOption";

	/**
	 * Created lazily on the first static call. Access only goes through the synchronized
	 * instance().
	 */
	private static PreferencesMgr instance;

	/**
	 * Stays null if loading the implementation failed. Every static accessor then throws
	 * NullPointerException when it dereferences it.
	 */
	private PreferencesMgrProxy proxy;

    /**
     * Any failure is logged at level 4 and swallowed rather than thrown. Causes include a missing
     * class, a missing instance() method, or a result that is not a PreferencesMgrProxy.
     */
    private PreferencesMgr()
    {
        try
        {
            // Calls the implementation's static no-argument instance(). The null receiver is
            // accepted only because the method is static. The cast requires that class to
            // implement the nested PreferencesMgrProxy.
            proxy = (PreferencesMgrProxy) Class.forName("com.elranex.system.sdk.preferences.PreferencesMgrImpl").getDeclaredMethod("instance").invoke((Object[])null,(Object[])null);
        }
        catch (Exception e)
        {
            SysLog.log(Log.SYS_ERROR, e,
                    new IString(CLASS,
                            31818,
                    "\tError creating PreferencesMgr implementation class, preference system is uninitialize."
            ));
        }
    }

	/**
	 * Returns the singleton PreferencesMgr instance
	 */
	private synchronized static PreferencesMgr instance()
	{
		// Synchronized, so concurrent first calls build only one manager. A manager whose proxy
		// failed to load is still cached, and loading is never retried.
		if (instance == null)
		{
			instance = new PreferencesMgr();
		}
		return instance;
	}

    /**
     * Retrieve the user preferences corresponding to a particular subsystem.
     * @param subsystemName the name of the subsystem whose preferences
     * are desired.
     * @return the preferences whose subsystem matches <code>subsystemName</code> or null if 
     * no matching subsystem can be found.
     */
    public static PreferenceSet getPreferences(String subsystemName)
    {
    	// Returns null when no subsystem matches subsystemName.
    	return instance().proxy.getPreferences(subsystemName);
    }

	public Iterator getSubsystemIterator()
    {
		return proxy.getSubsystemIterator();
	}

    /**
	 * Place a key/value pair into the Preferences for a subsystem
	 * @param subsystem user preferences subsystem
	 * @param key the key part of a key/value pair to save in the preferences
	 * @param val the value part of a key/value pair to save in the preferences
	 */
	public static void put(String subsystem, String key, String val) throws IllegalArgumentException
	{
		instance().proxy.put(subsystem, key, val);
	}

	/**
	 * Retrieve a key/value pair into the Preferences for a subsystem
	 * @param subsystem user preferences subsystem
	 * @param key the key part of a key/value pair to retrieve from the preferences
	 * @param defaultVal the value to return if a preference cannot be found for subsystem/key
	 */
	public static String get(String subsystem, String key, String defaultVal)
	{
		// Returns defaultVal instead of null when the subsystem or key has no value.
		return instance().proxy.get(subsystem, key, defaultVal);
	}


	/**
	 * Returns the value for the key in the given subsystem.
	 * @param subsystem user preferences subsystem
	 * @param key the key of the preference to retrieve
	 * @return the preference value, null if key not found
	 */
	public static String get(String subsystem, String key)
	{
		// Unlike the three-argument form, returns null when the key is not found.
		return instance().proxy.get(subsystem, key);
	}


    /**
     * Save preferences to underlying persistent store.
     */
	public static void savePreferences()
	{
		instance().proxy.savePreferences();
	}

	/**
	 * Get a boolean value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param defaultVal is the default value
	 *
	 * @return the preference value. If the preference is not found,
	 *         the default will be returned
	 */
	public static boolean getBoolean(String subsystem, String key, boolean defaultVal)
	{
		return instance().proxy.getBoolean(subsystem, key, defaultVal);
	}

	/**
	 * Put a boolean value into the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param val is the value to be associated with the key
	 */
	public static void putBoolean(String subsystem, String key, boolean val)
	{
		instance().proxy.putBoolean(subsystem, key, val);
	}

	/**
	 * Get a integer value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param defaultVal is the default value
	 *
	 * @return the preference value. If the preference is not found,
	 *         the default will be returned
	 */
	public static int getInt(String subsystem, String key, int defaultVal)
	{
		return instance().proxy.getInt(subsystem, key, defaultVal);
	}

	/**
	 * Put a integer value into the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param val is the value to be associated with the key
	 */
	public static void putInt(String subsystem, String key, int val)
	{
		instance().proxy.putInt(subsystem, key, val);
	}

	/**
	 * Get a Point value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 *
	 * @return the preference value,<code>null</code> if
	 * the preference is not found
	 */
	public static Point getPoint(String subsystem, String key)
	{
		return instance().proxy.getPoint(subsystem, key);
	}

	/**
	 * Get a Point value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param defaultVal is the default value
	 * @return the preference value, <code>defaultVal</code> if
	 * the preference is not found
	 */
	public static Point getPoint(String subsystem, String key, Point defaultVal)
	{
		return instance().proxy.getPoint(subsystem, key, defaultVal);
	}

	/**
	 * Put a Point value into the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param val is the value to be associated with the key
	 */
	public static void putPoint(String subsystem, String key, Point val)
	{
		instance().proxy.putPoint(subsystem, key, val);
	}

	/**
	 * Get a Dimension value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 *
	 * @return the preference value,<code>null</code> if
	 * the preference is not found
	 */
	public static Dimension getDimension(String subsystem, String key)
	{
		return instance().proxy.getDimension(subsystem, key);
	}

	/**
	 * Get a Dimension value from the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param defaultVal is the default value
	 *
	 * @return the preference value, <code>defaultVal</code> if
	 * the preference is not found
	 */
	public static Dimension getDimension(String subsystem, String key, Dimension defaultVal)
	{
		return instance().proxy.getDimension(subsystem, key, defaultVal);
	}

	/**
	 * Put a Dimension value into the UserPrefs.
	 *
	 * @param subsystem is the UserPrefs sub-system
	 * @param key is the key into the UserPrefs value mapping
	 * @param val is the value to be associated with the key
	 */
	public static void putDimension(String subsystem, String key, Dimension val)
	{
		instance().proxy.putDimension(subsystem, key, val);
	}

	/**
	 * The contract the reflectively loaded implementation must satisfy. It adds getPreferences to
	 * the generic proxy's methods.
	 */
	public interface PreferencesMgrProxy extends GenericPreferencesMgr.PreferencesMgrProxy
	{
		PreferenceSet getPreferences(String subsystemName);

	}
}
