package com.elranex.sdk.preferences;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.Dimension;
import java.awt.Point;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 *  This class contains a collection of static string constants, which are the names for various preference entries,
 *  and static access to the preference system implementation.
 */

public class GenericPreferencesMgr {

	/**
	 * Class key for localized log messages.
	 */
	private static final transient Class<?> CLASS = GenericPreferencesMgr.class;

	/** Boolean flag to suppress the license pop up window.*/
	public static final String SUPPRESS_LICENSE_WARNING = "SUPPRESS_LICENSE_WARNING";

	/** Name of the default config. */
	public static final String FIPER_VIEW_NAME = "FIPER_DEFAULT";

	/**
	 * These strings are the stored keys. Changing one means previously saved entries are no longer
	 * found under it.
	 */
	public static final String DEFAULT_DIRECTORY = "defaultDirectory";
	public static final String USE_MODEL_DIR = "useModelDir";

	/**  Round edges flag.*/
	public static final String ROUND_EDGES = "RoundEdges";


	/**
            Flags for saving new parameter and file entries to the DB.
        */
	public static final String NEW_PARM_SAVE_TO_DB = "NEW_PARM_SAVE_TO_DB";


	/**
	 * Companion flag to NEW_PARM_SAVE_TO_DB, for file entries.
	 */
	public static final String NEW_FILE_SAVE_TO_DB = "NEW_FILE_SAVE_TO_DB";


	public static final String FILE_MAPPING_NAME = "FIPER_FILE_MAPPING";
	public static final String FILE_COMMAND_NAME = "FIPER_FILE_COMMAND";


	/** Preferences associated with the email (notification) mechanism.*/
	public static final String MAIL_VIEW_NAME = "FIPER_Mail";
	/**
	 * Entry names read together with MAIL_VIEW_NAME.
	 */
	public static final String MAIL_HOST = "host";
	public static final String MAIL_USERNAME = "userName";
	public static final String MAIL_ADDRESS = "address"; 



	/* Indicates whether filters should be applied to post-processors.
        */
	public static final String APPLY_FILTERS_TO_POST_PROCESSORS = "APPLY_FILTERS_TO_POST_PROCESSORS";


	
	 public static final String SHOW_IMPLICIT_MAPPINGS = "SHOW_IMPLICIT_MAPPINGS";


        /**
        *  Flag to control whether the mapping tab sorts mappings alphabetically.
        *  "true" means sort them alphabetically
        */

       public static final String SORT_MAPPING_TAB_ALPHABETICALLY = "SORT_MAPPING_TAB_ALPHABETICALLY";


	


	/** Preferences associated with the schema utility.*/
	public static final String SCHEMA_VIEW_NAME = "FIPER_Schema";
	/**
	 * Entry names read together with SCHEMA_VIEW_NAME.
	 */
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


	// Embedded DB preferences
	public static final String EMBEDDED_DB_SUBSYS = "EmbeddedDB";


	/**
	 * Short entry names used under EMBEDDED_DB_SUBSYS. On their own, names like "Port" are not
	 * distinctive.
	 */
	public static final String EMBEDDED_DB_DATADIR = "DataDir";


	public static final String EMBEDDED_DB_PORT = "Port";


	public static final String EMBEDDED_DB_USE_DEFAULT_PORT = "UseDefaultPort";


	public static final String EMBEDDED_DB_MIGRATE_AT_STARTUP = "MigAtStartup";


	/**
        *  Field display parameters in property editor and tables.
        */
	public static final String SEPERATOR_DEFAULT = "SEPERATOR_DEFAULT";


	/**
	 * The key strings keep the "SEPERATOR" spelling; existing stored entries depend on it.
	 */
	public static final String SEPERATOR_DOT = "SEPERATOR_DOT";


	public static final String SEPERATOR_COMMA = "SEPERATOR_COMMA";


	public static final String SHOWN_NAME = "SHOWN_NAME";


	/**
	 * The constant name and the stored key differ. Code refers to the constant, while storage sees
	 * "FULL_NAME".
	 */
	public static final String SHOW_FULL_NAME = "FULL_NAME";


	public static final String SHOW_DISPLAY_NAME = "DISPLAY_NAME";


	/**
            Local preferences view name.
        */
	public static final String LOCAL_VIEW_NAME = "Fiper_Local";



	/**
        * Runtime preferences view name
        */
	public static final String RUNTIME_VIEW_NAME = "FIPER_RUNTIME";


	/**
            Runtime logging level
        */
	public static final String RUNTIME_LOGGING_LEVEL = "logLevel";
	/**
	 * Runtime entries, read together with RUNTIME_VIEW_NAME.
	 */
	public static final String RUNTIME_LOCAL_CONCURRENCY = "RUNTIME_LOCAL_CONCURRENCY";
	public static final String RUNTIME_MAX_RUNS_PER_DATASET =
        "RUNTIME_MAX_RUNS_PER_DATASET";


        /**
        * Previous max runs per dataset value
        */
	public static final String RUNTIME_PREV_MAX_RUNS_PER_DATASET =
	    "RUNTIME_PREV_MAX_RUNS_PER_DATASET";


	/**
	 * Counterpart to the per-dataset limit, applied per graph.
	 */
	public static final String RUNTIME_MAX_RUNS_PER_GRAPH = "RUNTIME_MAX_RUNS_PER_GRAPH";
	public static final String RUNTIME_SAVE_RESULTS_DIR = "saveResultsDir";


	// Global preferences for the "Parameters" panel in the model editor
	public static final String RUNTIME_PARAM_SHOWFILES = "RUNTIME_PARAM_SHOWFILES";
	public static final String RUNTIME_PARAM_SHOWSCALARS = "RUNTIME_PARAM_SHOWSCALARS";
	public static final String RUNTIME_PARAM_SHOWARRAYS = "RUNTIME_PARAM_SHOWARRAYS";
	public static final String RUNTIME_PARAM_SHOWAGGREGATES =
	    "RUNTIME_PARAM_SHOWAGGREGATES";
	/**
	 * Entries for the model editor's "Parameters" panel.
	 */
	public static final String RUNTIME_PARAM_SCALARCOUNT = "RUNTIME_PARAM_SCALARCOUNT";


	/**
        *  Indicates whether to provide a file encoding option when opening/saving files
        */
	public static final String SHOW_FILE_ENCODING_CHOICE = "SHOW_FILE_ENCODING_CHOICE";




	/**
        *  The last connection profile and user used to connect.
        */
	public static final String LAST_CONNECTION_PROFILE = "Last_Connection_Profile";
	/**
	 * Saved alongside LAST_CONNECTION_PROFILE.
	 */
	public static final String LAST_CONNECTION_USER = "Last_Connection_User";


        /**
        *  Indicate whether the user wants to use default profile/user and thus bypass the connection
        *  dialog upon launching the GUI.
        */

       public static final String PROMPTLESS_CONNECTION = "PROMPTLESS_CONNECTION";
           

        /**
        *  Default type of model component.
        */

       public static final String DEFAULT_MODEL_COMP_TYPE = "DEFAULT_MODEL_COMP_TYPE";
           

	/**
            Library related preferences
        */

	public static final String FIPER_LIBRARY = "FIPER_LIBRARY";


	public static final String LIBRARY_TREE_PATH = "LIBRARY_TREE_PATH";


	public static final String DEFAULT_BROWSER_PATH = "DEFAULT_BROWSER_PATH";


	public static final String WARN_BROWSER_PATH = "WARN_BROWSER_PATH";


	/**
        Access control section related Preference names
        */
	public static final String ACL_VIEW_NAME = "FIPER_ACL";


	public static final String ACL_PUBLISH_DEFAULT = "ACL_PUBLISH_DEFAULT";


	public static final String ACL_NEW_JOB_DEFAULT = "ACL_NEW_JOB_DEFAULT";


	/**
        Autoscale flag
        */
	public static final String USE_AUTOSCALING = "Use Autoscaling";


	/**  Decimal Precision   */
	public static final String RT_DECIMAL_PRECISION = "Decimal_Precision";


	/**
	 * Component display entries. The stored key equals the constant name.
	 */
	public static final String COMP_VISIBILITY = "COMP_VISIBILITY";


	public static final String COMP_EDITOR_TYPE = "COMP_EDITOR_TYPE";


	/**
        Preferences related to model properties.
        */

	public static final String MODEL_PROPERTIES = "Model_Properties";


	// Preferences under the Model_Properties section of preferences.
	public static final String MODEL_PROPERTY_IS_CREATE_SUBDIRS =
	    "modelCreateSubDirs";
	/**
	 * Entries under the MODEL_PROPERTIES section.
	 */
	public static final String MODEL_PROPERTY_USE_FIXED_SEED =
	    "modelUseFixedSeed";
	public static final String MODEL_PROPERTY_GENERATE_REPORT =
	    "modelGenerateReport";


	/**
	 * Globalization / Locale specific preferences
	 */
	

	public static final String DECIMAL_SEPERATOR = "DECIMAL_SEPERATOR";;

        /**
        * Autosave setting for the model
        */
       public static final String MODEL_AUTOSAVE = "modelautosave";

 	/**
	 * Flag for warning about local files.
	 */
	public static final String WARN_LOCAL_FILES = "warnLocalFiles";

	/**
	 * Flag for warning about DB lookups.
	 */
	public static final String WARN_DB_LOOKUP = "warnDBLookup";

	/**
	 * Flag to indicate user wants advanced LSF options available.
	 */
	public static final String ENABLE_ADVANCED_LSF_OPTIONS = "advancedLSFOptions";

	/**
	 * Flag to show the Getting Started guide.
	 */
	public static final String SHOW_GETTING_STARTED_GUIDE = "showGettingStartedGuide";

	/**
	 * Flag to show Non root execution message.
	 */
	public static final String SHOW_NON_ROOT_EXECUTION_MSG = "showNonRootExecutionMsg";
	
	/**
	 * Flag for clipping plot z values.
	 */
	public static final String CLIP_Z_VALUES = "clipZValues";

	/**
	 * The stored key differs in case from the constant name.
	 */
	public static final String PREFERRED_FIT_OPTION = "preferredFitOption";
	
	/**
	 * Flag to indicate whether the warning for dissimilar aggregates should be shown to the user.
	 */
	public static final String WARN_DISSIMILAR_AGGREGATES = "showDissimilarAggregateWarning";
	
	/**
	 * Shared instance, created lazily by instance() under its lock.
	 */
	private static GenericPreferencesMgr instance;
	/**
	 * Stays null if the implementation cannot be loaded. Every accessor then fails with
	 * NullPointerException.
	 */
	private PreferencesMgrProxy proxy;

	/** Loads the preference system implementation by reflection. */
	protected GenericPreferencesMgr() {
		// Loading by name keeps this class free of a compile-time dependency on the
		// implementation.
		super();
		try {
			Class<?> c = Class.forName("com.elranex.system.sdk.preferences.PreferencesMgrImpl");
			// The implementation class must declare a static, no-argument method named instance.
			Method m = c.getDeclaredMethod("instance", (Class[])null);
			// The receiver is null because the method is static. A result that does not implement
			// PreferencesMgrProxy throws ClassCastException, which is caught below.
			this.proxy = (PreferencesMgrProxy) m.invoke(null, (Object[])null);
		} catch (Exception e) {
			// The failure is only logged. The instance is still cached, so loading is never
			// retried.
			SysLog.log(Log.SYS_ERROR, e, new IString(CLASS, 46396, "\tError creating PreferencesMgr implementation class, preference system is uninitialize."));
		}
	}

	/** Factory method for singleton pattern. */
	private static synchronized GenericPreferencesMgr instance() {
		// Synchronized, so concurrent first calls create exactly one instance.
		if(instance == null)
			instance = new GenericPreferencesMgr();
		return instance;
	}


	/** Iterator of the subsystems preferences. */
	public Iterator getSubsystemIterator(){
		// Uses this object's own proxy, unlike the static methods, which go through the shared
		// instance.
		return proxy.getSubsystemIterator();
	}


        /** Method put.
         * @param view
        * @param name
        * @param value
        * @throws IllegalArgumentException
        */
       public static void put(String view, String name, String value)
               throws IllegalArgumentException {
               // An IllegalArgumentException from the implementation passes straight to the
               // caller.
               instance().proxy.put(view, name, value);
       }

	/** Method get.
	 * @param view
	 * @param name
	 * @param defaultValue
	 * @return String
	 */
	public static String get(String view, String name, String defaultValue) {
		return instance().proxy.get(view, name, defaultValue);
	}

	public static String get(String view, String name) {
		return instance().proxy.get(view, name);
	}


	/**
	 *  Method savePreferences
	 */
	public static void savePreferences() {
		instance().proxy.savePreferences();
	}


	/**
	 *  Method getBoolean
	 *@param  view          The preference view
	 *@param  name          The preference name
	 *@param  defaultValue  The default value
	 *@return               The boolean value
	 */
	public static boolean getBoolean(String view, String name, boolean defaultValue) {
		return instance().proxy.getBoolean(view, name, defaultValue);
	}


	/**
	 *  Method putBoolean
	 *@param  view   The preference view
	 *@param  name   The preference name
	 *@param  value  The value
	 */
	public static void putBoolean(String view, String name, boolean value) {
		instance().proxy.putBoolean(view, name, value);
	}


	
	/**
      *  Method getInt
      *@param  view          The preference view
      *@param  name          The preference name
      *@param  defaultValue  The default value
      *@return               The int value
      */
     public static int getInt(String view, String name, int defaultValue) {
             return instance().proxy.getInt(view, name, defaultValue);
     }


     /**
      *  Method putInt
      *@param  view   The preference view
      *@param  name   The preference name
      *@param  value  The value
      */
     public static void putInt(String view, String name, int value) {
         instance().proxy.putInt(view, name, value);
     }


	/**
	 * Method getPoint
	 * @param view
	 * @param name
	 * @return Point
	 */
	public static java.awt.Point getPoint(String view, String name) {
		return instance().proxy.getPoint(view, name);
	}

	/**
	 * Method getPoint
	 * @param view
	 * @param name
	 * @param defaultValue
	 * @return Point
	 */
	public static java.awt.Point getPoint(String view, String name, java.awt.Point defaultValue) {
	    return instance().proxy.getPoint(view, name, defaultValue);
	}

	public static void putPoint(String view, String name, java.awt.Point point) {
		instance().proxy.putPoint(view, name, point);
	}


	/**
	 * Method getDimension
	 * @param view
	 * @param name
	 * @return Dimension
	 */
	public static Dimension getDimension(String view, String name) {
		return instance().proxy.getDimension(view, name);
	}

	/**
	 * Method getDimension
	 * @param view
	 * @param name
	 * @param defaultValue
	 * @return Dimension
	 */
	public static Dimension getDimension(String view, String name, Dimension defaultValue) {
		return instance().proxy.getDimension(view, name,defaultValue);
	}

	public static void putDimension(String view, String name, Dimension dimension) {
		instance().proxy.putDimension(view, name, dimension);
	}

	/**
	 * The contract the reflectively loaded implementation must meet. Each static method above
	 * forwards to exactly one of these.
	 */
	public interface PreferencesMgrProxy {
		void put(String view, String name, String value) throws IllegalArgumentException;
		String get(String view, String name, String defaultValue);
		String get(String view, String name);
		Iterator getSubsystemIterator();
		void savePreferences();
		boolean getBoolean(String view, String name, boolean defaultValue);
		void putBoolean(String view, String name, boolean value);
		int getInt(String view, String name, int defaultValue);
		void putInt(String view, String name, int value);
		Point getPoint(String view, String name);
		Point getPoint(String view, String name, Point defaultValue);
		void putPoint(String view, String name, Point point);
		Dimension getDimension(String view, String name);
		Dimension getDimension(String view, String name, Dimension defaultValue);
		void putDimension(String view, String name, Dimension dimension);
	}
}
