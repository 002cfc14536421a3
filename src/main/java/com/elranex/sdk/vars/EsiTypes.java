package com.elranex.sdk.vars;

/**
 * Standard data IDs.
 */
public class EsiTypes {
    // data type constants
    
    /** Data type string for integer variables */
    public static final String INTEGER       = "com.elranex.datatype.Integer"; //$NON-NLS-1$
    /** Data type string for real number variables */
    public static final String REAL          = "com.elranex.datatype.Real"; //$NON-NLS-1$
    /** Data type string for string variables */
    public static final String STRING        = "com.elranex.datatype.String"; //$NON-NLS-1$
    /** Data type string for boolean variables */
    public static final String BOOLEAN       = "com.elranex.datatype.Bool"; //$NON-NLS-1$
    /** Data type string for file variables */
    public static final String FILE          = "com.elranex.datatype.File"; //$NON-NLS-1$
    /** Data type string for arbitrary Java object variables */
    public static final String OBJECT        = "com.elranex.datatype.Object"; //$NON-NLS-1$
	
    // standard data handler ids
    public static final String URL_HANDLER   = "com.elranex.plugin.DataHandlerURL"; //$NON-NLS-1$
    /**
     * These are identifier strings, not user text. The //$NON-NLS-1$ markers tell Eclipse string
     * externalization to leave them untranslated.
     */
    public static final String INLINE_HANDLER = "com.elranex.plugin.DataHandlerInline"; //$NON-NLS-1$
    public static final String FILE_HANDLER  = "com.elranex.plugin.DataHandlerFile"; //$NON-NLS-1$
    public static final String FILE_FILEMGR  = "com.elranex.plugin.DataHandlerFileMgr"; //$NON-NLS-1$
    
    // standard limit ids
    public static final String DISCRETE_LIMIT = "com.elranex.limit.Discrete"; //$NON-NLS-1$
    /**
     * These are string ids. They are separate from Limit.DISCRETE and Limit.RANGE, which are the
     * int categories returned by Limit.getCategory; the two sets are not interchangeable.
     */
    public static final String RANGE_LIMIT   = "com.elranex.limit.Range"; //$NON-NLS-1$
    
    // unit constants
    /** The ESI system unit category type. */
	public static final String SYSTEM_UNIT_CAT_TYPE = "com.elranex.unit.defaults.Defaults"; //$NON-NLS-1$

	/** The unitless type, which is the only handled internally, though always
	 * specified as the "default" type. */
	public static final String UNITLESS_TYPE        = "com.elranex.unit.defaults.unitless.Unitless"; //$NON-NLS-1$

	/** The unit not found type, which is used internally by the unit not found UnitFactory. */
	public static final String UNIT_NOT_FOUND_TYPE = "com.elranex.unit.defaults.not_found.NotFound"; //$NON-NLS-1$

    //
    // EsiTypes identifying the type of component contained in a file or model
	//
    
    /** Component type string for generic components */
    public static final String COMPONENT = "com.elranex.system.component.Component"; //$NON-NLS-1$
    
    /** Component type string for process components */
    public static final String PROCESS_COMPONENT = "com.elranex.system.component.Process"; //$NON-NLS-1$
    
    /** Component type string for activity components */
    public static final String ACTIVITY_COMPONENT = "com.elranex.system.component.Activity"; //$NON-NLS-1$
    
    
    // Higher level model identifiers
    
    /** Type string for limit (virtual for integration) */
    public static final String LIMIT = "com.elranex.system.limit.Limit"; //$NON-NLS-1$
    
    /** Type string for unit category (virtual for integration) */
    public static final String UNIT = "com.elranex.system.unit.UnitCategory"; //$NON-NLS-1$
    
    /** Type string for data type (virtual for integration) */
    public static final String VARIABLE = "com.elranex.system.datatype.Variable"; //$NON-NLS-1$

	/** Type string for component plugin definitions (virtual for integration). */
    public static final String PLUGIN = "com.elranex.system.component.Plugin"; //$NON-NLS-1$

	/** Type string for visual entities (virtual for integration). */
    public static final String VISUAL = "com.elranex.system.visual.Plugin"; //$NON-NLS-1$
    
    
    // Task, Loop and Special component interface type attribute
    
    /**  Task component */
    public static final String TASK_COMPONENT = "com.elranex.component.Task"; //$NON-NLS-1$
    
    /**  Loop component */
    public static final String LOOP_COMPONENT = "com.elranex.component.Loop"; //$NON-NLS-1$

    /**  Optimization component */
    public static final String OPTIMIZATION_COMPONENT = "com.elranex.component.Optimization"; //$NON-NLS-1$

    /**  Special Reference component */
    public static final String REFERENCE_COMPONENT = "com.elranex.component.Reference"; //$NON-NLS-1$

    /**  Approximation component */
    public static final String APPROX_COMPONENT = "com.elranex.component.Approximation"; //$NON-NLS-1$
    
    /**  DataImporter component */
    public static final String DATAIMPORTER_COMPONENT = "com.elranex.system.component.DataImporter"; //$NON-NLS-1$

    /** The type name for approximation plugins. */
    public static final String APPROX_PLUGIN_TYPENAME = "Approximation Technique"; //$NON-NLS-1$

    /** Editor type names */
    public static final String STANDARD_EDITOR          = "Standard"; //$NON-NLS-1$
    /**
     * These are plain words, yet still marked NON-NLS, so they stay untranslated like the ids
     * above.
     */
    public static final String WIZARD_EDITOR            = "Wizard"; //$NON-NLS-1$
    public static final String SIMPLE_EDITOR            = "Simple"; //$NON-NLS-1$
    /**
     * Desktop and web editors have separate type ids, and the web renderer has an id of its own
     * apart from the web editor.
     */
    public static final String EDITOR_TYPE_DESKTOP      = "com.elranex.desktop.sdk.DesktopEditor"; //$NON-NLS-1$
    public static final String EDITOR_TYPE_WEBTOP       = "com.elranex.sdk.webapi.component.WebComponentEditor"; //$NON-NLS-1$
    public static final String RENDERER_TYPE_WEBTOP     = "com.elranex.sdk.webapi.component.WebComponentRenderer"; //$NON-NLS-1$
    
}
