package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.common.id.UUIDGenerator;
import com.elranex.common.utils.ApplyToModelHierarchy;
import com.elranex.library.exception.AccessControlException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.frapi.FRAPIUtils;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.library.LibraryACLUtils;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelFetchFromLibraryException;
import com.elranex.sdk.model.exceptions.DtModelNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelSysErrException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationEventListener;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueMinMax;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;
import com.elranex.system.sdk.frapi.cache.ResultCache;
import com.elranex.system.sdk.model.ComponentJobViewDataNonSharableImpl;
import com.elranex.system.sdk.model.ComponentJobViewDataSharableImpl;
import com.elranex.system.sdk.model.ContentsSummaryImpl;
import com.elranex.system.sdk.model.DtAggregateVariableImpl;
import com.elranex.system.sdk.model.DtApproximationImpl;
import com.elranex.system.sdk.model.DtArrayVariableImpl;
import com.elranex.system.sdk.model.DtComponentImpl;
import com.elranex.system.sdk.model.DtExecutableImpl;
import com.elranex.system.sdk.model.DtModelElementImpl;
import com.elranex.system.sdk.model.DtModelFactory;
import com.elranex.system.sdk.model.DtScalarVariableImpl;
import com.elranex.system.sdk.model.DtVariableImpl;
import com.elranex.system.sdk.model.Encapsulator;
import com.elranex.system.sdk.model.JobViewDataImpl;
import com.elranex.system.sdk.model.ModelLoadOptionsImpl;
import com.elranex.system.sdk.model.ModelReader;
import com.elranex.system.sdk.model.ModelWriter;
import com.elranex.system.sdk.model.ParameterGroupImpl;
import com.elranex.system.sdk.model.ValidationEngine;
import com.elranex.system.sdk.model.VersionScopeImpl;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.SwingUtilities;

/**
 * Performs operations, including validation, on a given model.
 */
public class DtModelManager implements DtElementEventListener
{
    //    Class name needed for IString
    private static final transient Class CLASS = DtModelManager.class;

    /**
     * The version policy setting for version resolution that requires that all references to a given version get resolved consistently within the scope.
     * 
     * @see DtModelManager#getVersionPolicy()
     */
    public static final int VERSION_POLICY_RESOLVE_ONCE = 0;

    /**
     * The version policy setting for version resolution that allows references to a given version to get resolved to different version objects if an update to the library occurs during resolution.
     * 
     * @see DtModelManager#getVersionPolicy()
     */
    public static final int VERSION_POLICY_RESOLVE_ALWAYS = 1;

    /**
     * The preference subsystem for version resolution preference settings.
     * <br>See {@link PreferencesMgr} for details on user preferences.
     * 
     * @see DtModelManager#getVersionPolicy()
     */
    public static final String PREFERENCE_VERSION_SUBSYSTEM = "versioning";

    /**
     * The preference item name for version policy setting for version resolution.
     * <br>See {@link PreferencesMgr} for details on user preferences.
     * 
     * @see DtModelManager#getVersionPolicy()
     */
    public static final String PREFERENCE_VERSION_POLICY = "policy";

    // Characters that are illegal in a model name.
    protected static final char[] invalidModelNameChars = { '.', '*', '%', '"', '\'' };

    /**
     * Static and shared by all managers; each constructor overwrites both fields.
     */
    protected static Log debugLog;
    protected static boolean doDebugLogging = false;

    /**
     * Guards only the transaction nesting counter.
     */
    private Object transactionLock = new Object();

    /**
     * The JNDI context.
     */
    protected static Context jndiContext;

    protected ValidationEngine valEngine;
    protected DtComponent rootComponent;
    protected CopyOnWriteArrayList<DtModelEventListener> dtModelEventListenerList;
    protected CopyOnWriteArrayList<ModelSearchListener> dtModelSearchListenerList;
    /**
     * Keys are element IDs; tagged variables appear under their owner-prefixed IDs.
     */
    protected HashMap<String, DtModelElement> mCurrElemHash; // Model elements by ID
    /**
     * Depth of open transactions; model events are held while it is above zero.
     */
    protected int mTransCounter = 0;
    /**
     * Events held during a transaction; replaced with a fresh list when the outermost transaction
     * ends.
     */
    protected List<DtModelEvent> mAccumulatedEvents;
    /**
     * Null until startTransaction(ModelTransactionPostAction) is called; cleared when the
     * outermost transaction ends.
     */
    protected List<ModelTransactionPostAction> mTransactionPostActions;
    protected boolean readingModel = false;
    protected ModelProperties mModelProperties;
    protected boolean editable = true; // editable by default
    protected boolean modified = false; // not modified by default
    protected boolean hasDSComponent = false;
    protected boolean customized = false;
    protected File modelDirectory = null;

    /**
     * Lowest level custom model interface to be used (null if none).
     */
    protected ModelInterface customModelInterface;

    /**
     * Default model interface.
     */
    protected ModelInterface defaultModelInterface;

    /**
     * Contains loaded submodels associated with components in this model.
     */
    protected CopyOnWriteArraySet<DtComponent> subModelList = new CopyOnWriteArraySet<DtComponent>();

    /**
     * The scope used to resolve versions of sub-models when the model
     * was loaded/created via DtModelManager.createModel().
     */
    protected VersionScope loadedVersionScope = null;

    /**
     * A manager is its own root until setRootModelManager is called; getModelLoadOptions follows
     * this link.
     */
    protected DtModelManager rootModelManager = this;

    /**
     * The version policy value for this class for resolving versions when using the library.
     */
    protected static int versionResolutionPolicy = VERSION_POLICY_RESOLVE_ONCE;

    /**
     * The scope used for all nested sub-models while resolving versions when the version resolution policy is RESOLVE_ONCE.
     */
    protected static VersionScopeImpl singleVersionScope = new VersionScopeImpl(
            "DtModelManager resolve_once scope");

    /**
     * The script that is embedded with the model.
     */
    protected ModelScript customizationScript = null;

    /**
     * Returned only while this manager is its own root manager.
     */
    private ModelLoadOptions saveModelLoadOptions;

    // ===============================================================================
    /**
     * Tests a character string for a legal model name. This method is used internally by both isLegalModelName and isLegalModelPublicationName to determine legality of the character string.
     * 
     * @param name
     *            The model name string to be checked.
     * @param isPublication
     *            true - the name is to be saved in the library. 
     *            false - the name is not to be saved to the library.
     * @return     true - the name is legal. 
     *            false - the name is illegal.
     */
    private static boolean checkModelName(String name, boolean isPublication)
    {
        if (name == null)
        {
            return false;
        }
        if (!name.equals(name.trim()))
        {
            return false; // Leading/trailing blanks not allowed
        }
        // Publication names may contain '.', the first invalid character
        int first_ch = isPublication ? 1 : 0;
        // Starting at index 1 skips '.', which therefore has to stay the first entry of
        // invalidModelNameChars. The do-while checks at least one character before testing the
        // bound.
        do
        {
            if (name.indexOf(invalidModelNameChars[first_ch]) >= 0)
            {
                return false;
            }
        } while (++first_ch < invalidModelNameChars.length);

        // Check for correct formatting of namespace package path, if applicable
        // Valid namespaces have format FLD1.FLD2...FLDN, where each FLDx is non-blank
        // and has no leading/trailing blanks.
        if (isPublication && name.indexOf('.') >= 0)
        { // Model namespace defined, e.g. mName.mName2, check format
            // The limit of -1 keeps trailing empty strings, so "a.b." splits into "a", "b" and ""
            // and is rejected below. With the default limit the trailing empty folder would be
            // dropped and the name would pass. "a..b" gives an empty middle folder and "a. b" a
            // folder with a leading blank; both fail.
            String[] namespaceArray = name.split("\\.", -1); // Split namespace
            // Test that each namespace folder has no leading/trailing blanks and is a non-blank string
            for (String folderName: namespaceArray)
            {
                String trimmedName = folderName.trim();
                if (trimmedName.length() < 1 || !trimmedName.equals(folderName))
                    return false;
            }
        }
        return true;
    }

    /**
     * @return true if the given model name is a legal model name, for objects of type MODEL. Leading, trailing blanks are disallowed.
     * @see com.elranex.sdk.library.SysLibrary
     */
    public static boolean isLegalModelName(String name)
    {
        return checkModelName(name, false);
    }

    /**
     * @return true if the given model name is a legal model name for purposes of saving a model to the shared library. In addition to legal model names, Publication model names can have
     * namespace path prefixes. 
     * Note that model publication names with a "." separator to indicate hierarchical sub-folder
     * publication upon save are allowed the same characters in each of the folder levels as a normal publication name.
     * Note also that leading and/or trailing blanks are disallowed.
     * @see com.elranex.sdk.library.SysLibrary
     */
    public static boolean isLegalModelPublicationName(String name)
    {
        return checkModelName(name, true);
    }

    /**
     * Modifies the provided String, replacing any characters not legal for model names with underscores. Leading, trailing
     * blanks are removed.
     *
     * @return a String which may be used as a model name.  If the value null is passed as "name", An empty string is returned.
     */
    public static String makeLegalModelName(String name)
    {
       if (name == null)
          return "";
       String result = name.trim();
       // Every entry is replaced, '.' included, so the result is legal as a plain model name: "
       // my.model* " becomes "my_model_". A name that was legal only as a publication name loses
       // its namespace dots.
       int i = invalidModelNameChars.length;
       while (--i >= 0)
          result = result.replace(invalidModelNameChars[i], '_');
       return result;
    }


    // ===============================================================================
    protected DtModelManager(DtComponent root, String id, VersionScope scope) throws DtModelException
    {
        // debugLog and doDebugLogging are static. Every construction re-reads the system log and
        // switches debug logging for all managers and for the static factory methods. Before the
        // first construction logging is off. It is on when the log level is 0 or lower.
        debugLog = SysLog.getSystemLog();
        doDebugLogging = debugLog != null && debugLog.getLevel() <= 0;
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager : Begin trace log"));
        loadedVersionScope = scope;

        dtModelEventListenerList = new CopyOnWriteArrayList<DtModelEventListener>();
        dtModelSearchListenerList = new CopyOnWriteArrayList<ModelSearchListener>();
        valEngine = new ValidationEngine();

        // make container for model elements
        mCurrElemHash = new HashMap<String, DtModelElement>(0);
        mAccumulatedEvents = new ArrayList<DtModelEvent>(0);

        // construct ModelProperties object, which also manages the object ID so that it is non-null
        mModelProperties = new ModelProperties(this);
        // A null id gets a fresh UUID, so the model id is never null after construction.
        if (id != null)
            mModelProperties.setModelId(id);
        else
            mModelProperties.setModelId(UUIDGenerator.getUUIDAsString());
        // Set the version of the model.
        mModelProperties.setModelVersion(Version.INITIAL);
        // The validation engine listens to model property changes from the start. It joins the
        // model event listener list only through addValListener or doWithValidationSuspended.
        mModelProperties.addModelEventListener(valEngine);
        if (root != null)
        {
            // The root is attached last, so that the element map, event lists and properties are
            // all in place when the component connects to this manager.
            rootComponent = root;

            // allow the component to connect to the manager
            ((DtComponentImpl) rootComponent).addedToModel(this);
        }
    }

    /**
     * Logs the exception if debug logging is on and then returns the exception object. For code that throws exceptions (or passes exceptions off to other code blocks for rethrowing), 
     * use this method to log the exception.
     * 
     * @param rtnExc
     *            The exception.
     * @return The exception.
     */
    protected static DtModelException logException(DtModelException rtnExc)
    {
        if (doDebugLogging)
            debugLog.logDebug(rtnExc);
        return rtnExc;
    }

    // ===============================================================================
    // ====================== Creating new models ====================================
    // ===============================================================================

    /**
     * Creates an empty model, with only a model identifier assigned to it.
     * @param modelId the model id, can be null in which case it is assigned automatically
     * @param scope the scope used for resolving versions of submodels
     * @return the new model
     * @throws DtModelException
     */
    public static DtModelManager createEmptyModel(String modelId, VersionScope scope) throws DtModelException
    {
        // A null scope resolves through the current version policy. The constructor,
        // createModelForReader and createModel(DtComponent, ...) store the given scope as is, so
        // those managers can report a null loaded scope.
        if(scope == null)
        {
            scope = DtModelManager.getVersionScopeByPolicy();
        }
        DtModelManager manager = new DtModelManager(null, modelId, scope);

        ModelProperties prop = manager.getModelProperties();
        prop.setModelVersion(Version.INITIAL);

        // Set modelrundir to modeldir if the Fiper_Local preference asks for it
        if (PreferencesMgr.getBoolean("Fiper_Local", "useModelDir", false))
            prop.setModelRunDir("{modeldir}");

        return manager;
    }

    /**
     * Creates an empty model using a default version scope and model identifier (same as createEmptyModel(null, null)).
     * @return the new model
     * @throws DtModelException
     */
    public static DtModelManager createEmptyModel() throws DtModelException
    {
        return createEmptyModel(null, null);
    }

    /**
     * Creates an empty model, marked as being read, with the given version scope.
     * @param scope version scope
     * @return the new DtModelManager
     * @throws DtModelException
     */
    public static DtModelManager createModelForReader(VersionScope scope) throws DtModelException
    {
        DtModelManager manager = new DtModelManager(null, null, scope);
        // While readingModel is true, element changes still update the element map but are not
        // turned into model events. setLoadedModelRootComponent clears it. The scope is stored as
        // given, even when null.
        manager.readingModel = true;
        return manager;
    }

    /**
     * Create a model from a root component.
     * 
     * @param root
     *            The model's root component.
     * @param scope
     *            The version scope.
     * @return A DtModelManager for the specified root component.
     * @throws DtModelException
     */
    public static DtModelManager createModel(DtComponent root, VersionScope scope) throws DtModelException
    {
        return new DtModelManager(root, null, scope);
    }

    /**
     * Create a model from a root component.
     * 
     * @param root
     *            The model's root component.
     * @return A DtModelManager for the specified root component.
     * @throws DtModelException
     */
    public static DtModelManager createModel(DtComponent root) throws DtModelException
    {
        // No version scope is passed, so getLoadedVersionScope returns null for this model.
        return new DtModelManager(root, null, null);
    }

    /**
     * Loads the specified XML string into a model manager.
     * 
     * @param in
     *            The model XML string.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel(String in, VersionScope scope) throws DtModelException
    {
        return createModel(new StringReader(in), scope);
    }

    /**
     * Loads the specified XML into a model manager. Closes the reader.
     * @deprecated see createModel(String, VersionScope) instead.
     * 
     * @param in
     *            The model XML reader.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    @Deprecated
    private static DtModelManager createModel(Reader in, VersionScope scope) throws DtModelException
    {
        DtModelManager rtn;
        if (scope == null)
        {
            scope = getVersionScopeByPolicy();
        }

        try
        {
            rtn = new ModelReader(scope).readModel(in);
            // Building the model can fire model events, and each one marks it modified. A freshly
            // loaded model starts out unmodified.
            rtn.setModified(false);
            return rtn;
        }
        catch (DtModelException e)
        {
            // Rethrown unchanged, so that only other throwables are wrapped. The Throwable clause
            // below would otherwise wrap it a second time.
            throw e;
        }
        catch (Throwable t)
        {
            throw new DtModelException(t, new IString(CLASS, 40475, "Failed to create model."));
        }
        finally
        {
            // The reader is closed on every path. A failure to close is ignored, so it never
            // replaces the load result or the load exception.
            try
            {
                in.close();
            }
            catch (Throwable ignore)
            {
            }
        }
    }

    /**
     * Loads the specified zipped model byte array into a model manager.
     * @param inzip
     *            The byte[] for a zipped model file.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel( byte[] inzip, VersionScope scope )
            throws DtModelException
    {
        return createModel(inzip, scope, null);
    }

    public static DtModelManager createModel( byte[] inzip, VersionScope scope, ModelLoadOptions options )
            throws DtModelException
    {
        // When the fiper.debug.modelapi.threads property is set and the call is not on the Swing
        // event dispatch thread, a stack trace is printed for diagnosis. The load still goes
        // ahead.
        if (SysFiper.getFiperConfig().getProperty("fiper.debug.modelapi.threads", null) != null &&
            !SwingUtilities.isEventDispatchThread())
        {
            (new Exception("This is the call stacktrace of an illegal call to createModel off the SwingThread")).printStackTrace();
        }

        ByteArrayInputStream in = new ByteArrayInputStream(inzip);
        try
        {
            // The stream overload closes the stream itself. The close below is a second close of
            // an in-memory stream.
            return createModel(in, scope, options);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Throwable ignore)
            {
            }
        }
    }

    /**
     * Loads the specified zipped model byte array into a model manager using the default version scope. This is the same as:
     * <pre>
     *    <code>
     *       DtModelManager manager = DtModelManager.createModel(inzip, null);
     *    </code>
     * </pre>
     * @param inzip
     *            The byte[] for a zipped model file.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel( byte[] inzip )
            throws DtModelException
    {
        // The cast selects the VersionScope overload. A bare null would be ambiguous with
        // createModel(byte[], ModelLoadOptions).
        return createModel(inzip, (VersionScope) null);
    }

    public static DtModelManager createModel( byte[] inzip, ModelLoadOptions options )
            throws DtModelException
    {
        return createModel(inzip, null, options);
    }

    /**
     * Loads the specified XML file into a model manager using the default version scope. This is the same as:
     * <pre>
     *    <code>
     *       DtModelManager manager = DtModelManager.createModel(in, null);
     *    </code>
     * </pre>
     * @param in
     *            The input stream to read model.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel( InputStream in )
            throws DtModelException
    {
        return createModel(in, null);
    }

    /**
     * Loads the specified model stream into a model manager. Closes the input stream.
     * 
     * @param in
     *            The input stream to read model.
     * @param scope
     *            The version scope.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel( InputStream in, VersionScope scope )
            throws DtModelException
    {
        return createModel(in, scope, null);
    }

    /**
     * Creates an empty ModelLoadOptions.
     * 
     * @throws DtModelException
     * @see ModelLoadOptions
     */
    public static ModelLoadOptions createModelLoadOptions() throws DtModelException
    {
        return new ModelLoadOptionsImpl();
    }

    /**
     * Loads the specified model stream into a model manager. Closes the input stream.
     * 
     * @param in
     *            The input stream to read model.
     * @param scope
     *            The version scope.
     * @return A DtModelManager for the specified XML file.
     * @throws DtModelException
     */
    public static DtModelManager createModel( InputStream in, VersionScope scope, ModelLoadOptions options )
            throws DtModelException
    {
        DtModelManager rtn;
        if (scope == null)
        {
            scope = getVersionScopeByPolicy();
        }

        ModelReader reader = new ModelReader(scope, options);
        try
        {
            rtn = reader.readModel(in);
            // As with the reader overload, a freshly loaded model starts out unmodified.
            rtn.setModified(false);
            if (options != null)
            {
                String jobId = options.getJobId();
                if (jobId != null && (jobId.indexOf("_LOCAL") != 0 && jobId.indexOf("_MEM") != 0))
                {
                    JobViewData jvd = options.getJobViewData();
                    if (jvd != null)
                    {
                        // This restores the directory that getJobViewData records. A directory the
                        // reader already set is never overridden.
                        String savedModelDir = jvd.getModelDir();
                        if (savedModelDir != null)
                        {
                            // use the saved model directory if none is set yet
                            if (rtn.getModelDirectory() == null)
                                rtn.setModelDirectory(new File(savedModelDir));
                        }
                    }
                }
            }
            return rtn;
        }
        catch (DtModelException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new DtModelException(t, new IString(CLASS, 5074, "Failed to load model."));
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Throwable ignore)
            {
            }
        }
    }

    /**
     * RESOLVE_ONCE returns the one static scope shared by every model loaded without an explicit
     * scope, so all of them resolve a given version the same way. RESOLVE_ALWAYS gives each load a
     * new scope named with the current time. Any other value is accepted by setVersionPolicy but
     * makes every such load fail here.
     */
    private static VersionScope getVersionScopeByPolicy() throws DtModelException
    {
        VersionScope scope;

        // Get version resolution policy
        switch (versionResolutionPolicy)
        {
        case VERSION_POLICY_RESOLVE_ONCE:
            scope = singleVersionScope;
            break;
        case VERSION_POLICY_RESOLVE_ALWAYS:
            scope = new VersionScopeImpl("DtModelManager resolve_always scope " + (new Date()).toString());
            break;
        default:
            throw new DtModelException(new IString(CLASS, 67462,
                    "Invalid version resolution scope value \"{0}\".", Integer.valueOf(versionResolutionPolicy)));
        }
        return scope;
    }

    /**
     * Create a model from a model in the shared library.
     * 
     * @param folderPathAndObjectName
     *            A string identifying the location of the model. This string includes the folder (name space) in the <em>folder path and object name format</em>.
     * @param mbpc
     *            The model version.
     * @return A DtModelManager for the specified model.
     * @throws DtModelException
     */
    public static DtModelManager createModel( String folderPathAndObjectName, Version mbpc )
            throws DtModelException
    {
        return createModel(folderPathAndObjectName, mbpc, null);
    }

    /**
     * Create a model from the shared library.
     * 
     * @param folderPathAndObjectName
     *            A string identifying the location of the model. This string includes the folder (name space) in the <em>folder path and object name format</em>.
     * @param mbpc
     *            The model version.
     * @param options
     *            A ModelLoadOptions.
     * @return A DtModelManager for the specified model.
     * @throws DtModelException
     */
    public static DtModelManager createModel( String folderPathAndObjectName, Version mbpc,
            ModelLoadOptions options ) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createModel({0},{1})",
                    folderPathAndObjectName, mbpc.toString()));

        // Null and empty names are rejected before any library access.
        if (folderPathAndObjectName == null || folderPathAndObjectName.length() == 0)
        {
            throw new DtIllegalArgumentException(new IString(CLASS, 34472, "No model name specified."));
        }

        // A version that Version.isLegalVersion rejects is replaced with the latest version
        // instead of failing.
        if (!Version.isLegalVersion(mbpc))
            mbpc = Version.LATEST;

        try
        {
            LibraryRecord rec = SysLibrary.getLibrary().fetch(folderPathAndObjectName, mbpc, true);
            // A null record is treated as a system error here, whereas createModelProperties
            // returns null in the same case.
            if (rec == null) throw logException(new DtModelSysErrException(new IString(CLASS, 52987,
                    "Library fetch returned null object reference.")));

            // Rights are checked against the version actually fetched. That differs from mbpc when
            // the latest version was requested.
            String permissions = SysLibrary.getLibrary().checkAccessRights(folderPathAndObjectName, rec.getVersion());
            // The permission must compare strictly greater than "RF"; an equal result is refused
            // as well.
            if (LibraryACLUtils.aclCompare(permissions, "RF") <= 0) throw new DtAccessControlException(
                    new IString(CLASS, 66096, "User does not have permission to create an instance of model \"{0}\".",
                            folderPathAndObjectName));

            InputStream in = rec.getInputStream();
            try
            {
                // The model is read with the default policy scope and the given load options.
                return createModel(in, null, options);
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (IOException ignore)
                {
                }
            }
        }
        catch (LibraryObjectNotFoundException e)
        {
            throw logException(new DtModelNotFoundException(e, new IString(CLASS, 34947,
                    "Model \"{0}\" version \"{1}\" not found in library", folderPathAndObjectName, mbpc.toString())));
        }
        catch (AccessControlException e)
        {
            throw logException(new DtAccessControlException(e, new IString(CLASS, 66096,
                    "User does not have permission to create an instance of model \"{0}\".", folderPathAndObjectName)));
        }
        catch (DtAccessControlException ace)
        {
            // This clause must stay ahead of the general Exception clause. Otherwise the refusal
            // thrown above would be rewrapped as a fetch error.
            throw logException(ace);
        }
        catch (Exception e)
        {
            // Everything else, including load failures from createModel, surfaces as a
            // fetch-from-library error.
            throw logException(new DtModelFetchFromLibraryException(e, new IString(CLASS, 15260,
                    "Error fetching model from library.")));
        }
    }

    /**
     * Creates a model interface with the specified name and collection of variables. The collection of variables does not have to contain all of the variables for a particular component. 
     * 
     * @param name
     *            Name of the model interface.
     * @param varCollection
     *            Collection of Dt<type>Variables that will be in the model interface.
     */
    public static ModelInterface createModelInterface( String name, VariableCollection varCollection )
            throws DtModelException
    {
        return createModelInterface(name, varCollection, false);
    }

    /**
     * Creates a model interface with the specified name and collection of variables.
     * 
     * @param name
     *            Name of the model interface.
     * @param varCollection
     *            Collection of Dt<type>Variables that will be in the model interface.
     * @param isNoQueuing
     *            is the no-queue flag to set
     */
    protected static ModelInterface createModelInterface( String name, VariableCollection varCollection,
            boolean isNoQueuing ) throws DtModelException
    {
        return DtModelFactory.createModelInterface(name, varCollection, isNoQueuing);
    }

    /**
     * Returns a model constructed with the given model representation as the root and the specified model representations as submodels.<br>
     * <br>
     * The submodelsMap maps byte arrays representing submodels to their reference ID paths from the root model's perspective,
     * for example "compA.submodel". Each part of the path is used to place the submodel.
     * 
     * @param rootModelSrc
     *            zipped model byte array
     * @param submodelsMap
     *            map of (byte[], String) pairs identifying submodel byte arrays and their reference ID paths
     * @param scope
     *            The version scope.
     * @param options
     *            model load options
     * @param valResultColl
     *            collection to receive validation errors, or null
     * @return model
     * @throws DtModelException
     */
    public static DtModelManager createModelAndAttachSubModels( byte[] rootModelSrc,
            Map<byte[], String> submodelsMap, VersionScope scope, ModelLoadOptions options,
            Collection<ValidationResult> valResultColl ) throws DtModelException, VariableException
    {
        // Create the root model
        DtModelManager manager = DtModelManager.createModel(rootModelSrc, scope, options);
        // Validation runs only when a collection is supplied. Only events whose highest severity
        // is 3 or more contribute, and from such an event every result is copied, whatever its own
        // severity.
        if (valResultColl != null)
        {
            ValidationEvent valEvent = manager.validateModel();
            if (valEvent != null && valEvent.getHighestSeverity() >= 3)
                valResultColl.addAll(valEvent.getValidationResultList());
        }

        // Attach the submodels
        manager.attachSubModels(submodelsMap, scope, options, valResultColl);
        if (options != null)
        {
            String jobId = options.getJobId();
            if (jobId != null && (jobId.indexOf("_LOCAL") != 0 && jobId.indexOf("_MEM") != 0))
            {
                JobViewData jvd = options.getJobViewData();
                if (jvd != null)
                {
                    String savedModelDir = jvd.getModelDir();
                    if (savedModelDir != null)
                    {
                        // use the saved model directory if none is set yet
                        if (manager.getModelDirectory() == null)
                            manager.setModelDirectory(new File(savedModelDir));
                    }
                }
            }
        }
        return manager;
    }

    /**
     * Attaches the additional submodels to this model.
     * 
     * @param submodelsMap
     *            a map of (byte[], String) pairs identifying submodel byte arrays and their reference ID paths (where the reference ID path is a string reference to the server component ID path
     *            without reference to the root component. For example, "parentComp.childComp_Ref".), or null if none
     * @param scope
     *            The version scope.
     * @param options
     *            model load options
     * @param valResultColl
     *            collection to receive validation results
     * @throws DtModelException
     */
    public void attachSubModels( Map<byte[], String> submodelsMap, VersionScope scope, ModelLoadOptions options, 
            Collection<ValidationResult> valResultColl) throws DtModelException, VariableException
    {
        // A map of component IDs from the reference paths to their submodels
        Map<String, DtModelManager> refCompIdToSubmodelMap = new HashMap<String, DtModelManager>();

        // A null map still runs the traversal below, which then attaches nothing.
        if (submodelsMap != null)
        {
            // Load each submodel and map each part of its reference ID path to it
            for (Map.Entry<byte[], String> entry : submodelsMap.entrySet())
            {
                byte[] submodelSrc = entry.getKey();
                DtModelManager refModelMgr = createModel(submodelSrc, scope, options);
                // Attached submodels are made read-only.
                refModelMgr.setEditable(false);

                if (valResultColl != null)
                {
                    ValidationEvent valEvent = refModelMgr.validateModel();
                    if (valEvent != null && valEvent.getHighestSeverity() >= 3)
                        valResultColl.addAll(valEvent.getValidationResultList());
                }

                String refID = entry.getValue();
                int start = 0, splitIdx = 0;
                // Every dot-separated part of the reference path is mapped to the same submodel:
                // "parentComp.childComp_Ref" yields the keys "parentComp" and "childComp_Ref". A
                // part shared by two entries keeps the submodel of whichever entry the map
                // iterates last.
                while ((splitIdx = refID.indexOf('.', start)) >= 0)
                {
                    String parPart = refID.substring(start, splitIdx);
                    refCompIdToSubmodelMap.put(parPart, refModelMgr);
                    start = splitIdx + 1;
                }
                // Put in last component part of ref ID
                refCompIdToSubmodelMap.put(refID.substring(start), refModelMgr);
            }
        }

        new AssembleSubModels(refCompIdToSubmodelMap).traverse(this);

    }

    /**
     * Traverser that associates the loaded submodels with the referencing components in the model.
     */
    private final static class AssembleSubModels extends ApplyToModelHierarchy
    {
        private Map<String, DtModelManager> refCompIdToSubmodelMap;

        private AssembleSubModels(Map<String, DtModelManager> refCompIdToSubmodelMap)
        {
            this.refCompIdToSubmodelMap = refCompIdToSubmodelMap;
            doTraverseLibraryModels();
            doVisitOnlyWorkflowChildren();
        }

        /**
         * Associates the submodels by reference ID.
         */
        protected boolean preRecursionAction(DtComponent component)
                throws DtModelException, VariableException
        {
            if (component.isReference())
            {
                ReferenceLocation loc = component.getReferenceLocation();
                // Only references with location type 1 are matched against the submodel map. Other
                // references and non-reference components are descended into normally.
                if (loc != null && loc.getType() == ReferenceLocation.TYPE_LIBRARY)
                {
                    String compId = component.getID();
                    if (refCompIdToSubmodelMap.containsKey(compId))
                    {
                        LibraryRecord refModel = loc.getModelDetails();
                        try
                        {
                            String permissions = SysLibrary.getLibrary().checkAccessRights(
                                    refModel.getFolderPathAndObjectName(), refModel.getVersion());
                            // The permission must compare at least equal to "RE". A lower
                            // permission, or any error during the check, leaves the reference
                            // without a cached submodel and stops descent below it.
                            if (LibraryACLUtils.aclCompare(permissions, "RE") < 0) return false;
                            ((DtComponentImpl) component).setRefCacheModel(refCompIdToSubmodelMap.get(compId));
                            return true;
                        }
                        catch (Exception e)
                        {
                            return false;
                        }
                    }
                    // A type-1 reference whose ID is not in the map is not descended into either.
                    return false;
                }
            }
            return true;
        }

        protected void postRecursionAction(DtComponent component)
                throws DtModelException, VariableException
        {
            // Nothing to do here
        }

    }

    /**
     * Generates an XML string in memory for the whole model.
     * @deprecated see getZippedModelXml() instead
     * @return the model XML
     * @throws DtModelException
     * @throws VariableException
     */
    @Deprecated
    public String getModelXml() throws DtModelException, VariableException
    {
        return getModelXml(rootComponent);
    }

    /**
     * Generates an XML string in memory for the specified component.
     * @param startingComponent
     *            Component at which model XML will be generated
     * @return the model XML
     * @throws DtModelException
     * @throws VariableException
     */
    public String getModelXml(DtComponent startingComponent) throws DtModelException, VariableException
    {
        DtComponent currentComponent = null;
        currentComponent = startingComponent;

        if (currentComponent != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.saveModel({0})",
                        new Object[]
                        { rootComponent.getName() }));
            return new ModelWriter().getModelXml(currentComponent);
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }

    /**
     * Creates a 'zipped' model (gzip compression) byte array.
     * @return a 'zipped' model byte array
     * @throws DtModelException
     * @throws VariableException
     */
    public byte[] getZippedModelXml() throws DtModelException, VariableException
    {
        return this.getZippedModelXml(rootComponent);
    }
    /**
     * Creates a gzipped XML model (compressed) as a byte array.
     * @param startingComponent
     *            Component, and its children, that will be output as the model XML.
     * @return a byte[]
     * @throws DtModelException
     * @throws VariableException
     */
    public byte[] getZippedModelXml(DtComponent startingComponent) throws DtModelException, VariableException
    {
        DtComponent currentComponent = null;
        currentComponent = startingComponent;

        if (currentComponent != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.saveModel({0})",
                        new Object[]
                        { rootComponent.getName() }));

            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            // saveZippedModel clears the modified flag, so producing these bytes marks the model
            // unmodified. getModelXml(DtComponent) writes without touching the flag.
            this.saveZippedModel(fos, currentComponent);
            return fos.toByteArray();
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }
    /**
     * Get this model manager's model directory.
     * 
     * @return A directory location, or null.
     */
    public File getModelDirectory()
    {
        return modelDirectory;
    }

    /**
     * Sets the model directory associated with this model.
     * 
     * @param dir
     *            The model directory.
     */
    public void setModelDirectory(File dir)
    {
        this.modelDirectory = dir;
    }

    /**
     * Writes this entire model to a stream.
     * 
     * @param os
     *            an open output stream to receive the model XML.
     * @throws DtModelException
     * @throws VariableException
     */
    public void saveModel(OutputStream os) throws DtModelException, VariableException
    {
        saveModel(os, rootComponent);
    }

    /**
     * Writes the input component XML to the specified stream.
     * 
     * @param os
     *            an open output stream to receive the XML for the component and its children.
     * @param component
     *            The startpoint for XML output of the model tree (the component and its children will be output to the XML).
     * @throws DtModelException
     * @throws VariableException
     */
    public void saveModel(OutputStream os, DtComponent component) throws DtModelException,
            VariableException
    {

        if (component != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.saveModel({0})",
                        new Object[]
                        { rootComponent.getName() }));
            // Writing any component, not only the root, clears the modified flag of the whole
            // model.
            new ModelWriter().writeModel(os, component);

            // the model has just been written
            setModified(false);
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }
    
    /**
     * Writes the whole model as a compressed (gzip) model to the stream.
     * @param os
     *            an open output stream to be filled with the zipped model content.
     * @throws DtModelException
     * @throws VariableException
     */
    public void saveZippedModel(OutputStream os) throws DtModelException, VariableException
    {
        saveZippedModel(os, rootComponent);
    }
    
    /**
     * Writes a compressed (gzip) XML model for the specified component as the root component of the model to an output stream.
     * 
     * @param os
     *            an open output stream to receive the XML for the component and its children.
     * @param component
     *            The startpoint for XML output of the model tree (the component and its children will be output to the XML).
     * @throws DtModelException
     * @throws VariableException
     */
    public void saveZippedModel(OutputStream os, DtComponent component) throws DtModelException,
            VariableException
    {
        if (component != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.saveZippedModel({0})",
                        new Object[]
                        { rootComponent.getName() }));
            new ModelWriter().writeZippedModel(os, component);
            // the model has just been written
            setModified(false);
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }
    
    /**
     * Writes this entire model to an XML string.
     * @deprecated see getZippedModelXml(...) instead
     * @return the String containing the new model.
     * @throws DtModelException
     * @throws VariableException
     */
    @Deprecated
    public String saveModel() throws DtModelException, VariableException
    {
        return getModelXml(rootComponent);
    }

    /**
     * Writes this entire model to a writer.
     * @deprecated see getZippedModelXml(...) instead
     * @param out
     *            an open writer to receive the model XML.
     * @throws DtModelException
     * @throws VariableException
     */
    @Deprecated
    public void saveModel(Writer out) throws DtModelException, VariableException
    {
        saveModel(out, getRootComponent());
    }

    /**
     * Writes the input component XML to the specified writer.
     * @deprecated see getZippedModelXml(...) instead
     * @param out
     *            an open writer to receive the XML for the component and its children.
     * @param startingComponent
     *            The component at which the XML for the model tree will be generated.
     * @throws DtModelException
     * @throws VariableException
     */
    @Deprecated
    public void saveModel(Writer out, DtComponent startingComponent) throws DtModelException,
            VariableException
    {
        DtComponent currentComponent = null;
        currentComponent = startingComponent;

        if (currentComponent != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.saveModel({0},{1})",
                        new Object[]
                        { out.toString(), currentComponent.getName() }));
            new ModelWriter().writeModel(out, currentComponent);
            // the model has just been written
            setModified(false);
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }

    /**
     * Writes the input component XML to the specified stream.
     * @deprecated see getZippedModelXml(...) instead
     * @param os
     *            an open OutputStream to receive the XML for the component and its children.
     * @param cloneOfRoot
     *            Component that is the root of a model to be saved.
     * @param modifySubmodelInlineFlag
     *            Flag indicating whether to modify submodels and references from library-references to in-model references.
     * @param extractRootFlag
     *            Flag passed on to the model writer.
     * @throws DtModelException
     * @throws VariableException
     */
    @Deprecated
    public void saveModel(OutputStream os, DtComponent cloneOfRoot, boolean modifySubmodelInlineFlag,
            boolean extractRootFlag) throws DtModelException, VariableException
    {
        if (cloneOfRoot != null)
        {
            if (doDebugLogging)
                debugLog.logDebug(new IString(CLASS, -1,
                        "DtModelManager.saveModel({0},{1},{2},{3})", new Object[]
                        { os.toString(), cloneOfRoot.getName(),
                                modifySubmodelInlineFlag ? "true" : "false",
                                extractRootFlag ? "true" : "false" }));
            new ModelWriter().writeModel(os, cloneOfRoot, modifySubmodelInlineFlag, extractRootFlag);
            // the model has just been written
            setModified(false);
        }
        else
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 63403,
                    "Cannot save model - model has no root component.")));
        }
    }

    // ===============================================================================
    // ===================== Factory methods to create elements =======================
    // ===============================================================================
    public static DtApproximation createApproximation(String type) throws DtModelException
    {
        return DtModelFactory.createApproximation(type);
    }

    public static Attr createAttr(String name, String id, Value value, int role)
            throws VariableException
    {
        return DtModelFactory.createAttr(name, id, value, role);
    }

    public static AssocParm createAssocParm(VariableReference variableRef) throws DtModelException
    {
        return DtModelFactory.createAssocParm(variableRef);
    }

    /**
     * Creates a config list with the given ID, NO parameters in it.
     */
    public static AssocList createAssocList(String id) throws DtModelException
    {
        return DtModelFactory.createAssocList(id);
    }

    /**
     * Creates a new component.
     * 
     * @param mm
     *            The metamodel to use to create the new component.
     * @param id
     *            A system-wide unique component id; cannot be null and cannot be blank or empty.
     * @return a DtComponent of type mm with an id of id.
     * @throws DtModelException
     */
    public static DtComponent createComponent(MetaModel mm, String id) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createComponent({0},{1})",
                    mm.getName(), id));
        return DtModelFactory.createComponent(mm, id);
    }

    /**
     * Creates a new component.
     * 
     * @param mmName
     *            The name of the metamodel to use to create the new component.
     * @param id
     *            A system-wide unique component id; cannot be null and cannot be blank or empty.
     * @return a DtComponent of type mmName with an id of id.
     * @throws DtModelException
     */
    public static DtComponent createComponent(String mmName, String id) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createComponent({0},{1})",
                    mmName, id));
        return DtModelFactory.createComponent(MetaModelManager.instance().lookupMetaModel(mmName), id);
    }

    /**
     * Creates a component
     * suitable for attaching additional custom elements
     * 
     * @param mm
     *            The metamodel to use for creating the new component.
     * @param compID
     *            The component id.
     * @return the new component
     * @throws DtModelException
     */
    public static DtComponent createBareComponent(MetaModel mm, String compID) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createBareComponent({0},{1})",
                    mm.getName(), compID));
        return DtModelFactory.createBareComponent(mm, compID);
    }

    /**
     * Creates a new plug-in.
     * 
     * @param mm
     *            A metamodel of category Plugin
     * @param id
     *            A system-wide unique component id; cannot be null and cannot be blank or empty.
     * @return a DtPlugin of type mm with an id of id.
     * @throws DtModelException
     */
    public static DtPlugin createPlugin(MetaModel mm, String id) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createPlugin({0},{1})",
                    mm.getName(), id));
        // The metamodel must be of the Plugin type according to isOfType. createBarePlugin does
        // not check this.
        if (!mm.isOfType("com.elranex.system.component.Plugin"))
            throw new DtModelException(new IString(CLASS, 91628,
                    "Cannot create plug-in - metamodel \"{0}\" is not of type \"{1}\".", mm.getName(),
                    "com.elranex.system.component.Plugin"));
        return DtModelFactory.createPlugin(mm, id);
    }

    /**
     * Creates a barebones plug-in. As compared to a plug-in created by DtModelManager.createPlugin these bare plug-ins are more limited.
     * 
     * @param mm
     *            A metamodel of category Plugin
     * @param id
     *            A system-wide unique component id; cannot be null and cannot be blank or empty.
     * @return a DtPlugin of type mm with an id of id.
     * @see DtModelManager#createPlugin(MetaModel, String)
     */
    public static DtPlugin createBarePlugin(MetaModel mm, String id) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createBarePlugin({0},{1})",
                    mm.getName(), id));
        return DtModelFactory.createBarePlugin(mm, id);
    }

    /**
     * Creates a new, empty data flow connecting the two given variables.
     * 
     * @param source
     *            The data flow source variable.
     * @param target
     *            The data flow target variable.
     * @return the new data flow data structure.
     * @throws DtModelException
     * @throws VariableException
     */
    public static DtDataFlow createDataFlow(DtVariable source, DtVariable target) throws DtModelException,
            VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createDataflow({0},{1})",
                    source != null ? source.getName() : "null", target != null ? target.getName() : "null"));
        return DtModelFactory.createDataFlow(source, target);
    }

    /**
     * Creates a new, empty data flow connecting the two given variables.
     * 
     * @param source
     *            The data flow source variable.
     * @param target
     *            The data flow target variable.
     */
    public static DtDataFlow createDataFlow(DtVariable source, DtVariable target, int[] source_idx,
            int[] target_idx) throws DtModelException, VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createDataflow({0},{1},[{2}],[{3}])",
                    source != null ? source.getName() : "null", target != null ? target.getName() : "null",
                    VariableUtil.indexesToString(source_idx), VariableUtil.indexesToString(target_idx)));
        return DtModelFactory.createDataFlow(source, target, source_idx, target_idx);
    }

    /**
     * Creates a new, empty data flow connecting the two given variables.
     * 
     * @param source
     *            The data flow source variable.
     * @param target
     *            The data flow target variable.
     */
    public static DtDataFlow createDataFlow(DataFlowVariableReference source,
            DataFlowVariableReference target) throws DtModelException, VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.createDataflow({0},{1},{2},{3})",
                    (source != null && (source instanceof VariableReference)) ? (((VariableReference) source)
                            .getVariable().getName()) : ("null"), (target != null && (target instanceof VariableReference)) ? (((VariableReference) target)
                            .getVariable().getName()) : ("null"), source != null ? source.toString() : "null",
                    target != null ? target.toString() : "null"));
        return DtModelFactory.createDataFlow(source, target);
    }

    /**
     * Creates a new, empty control flow connecting the two given components.
     * 
     * @param source
     *            The control flow source component.
     * @param target
     *            The control flow target component.
     */
    public static DtControlFlow createControlFlow(DtComponent source, DtComponent target)
            throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createControlflow({0},{1})", source != null ? source.getName() : "null", target != null ? target.getName() : "null"));
        return DtModelFactory.createControlFlow(source, target);
    }

    /**
     * Creates a new scalar variable.
     * 
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param unitType
     *            The variable's unit type.
     * @param limitType
     *            The variable's limit type, or null for no limit.
     * @return A DtScalarVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtScalarVariable createScalarVariable(String name, String dataType,
            int role, int mode, String unitType, String limitType) throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(
                    CLASS,
                    -1,
                    "DtModelManager.createScalarVariable({0},{1},{2},{3},{4},{5})",
                    name, dataType, String.valueOf(role),
                    String.valueOf(mode), unitType,
                    limitType));
        return DtModelFactory.createScalarVariable(name, dataType, role, mode, unitType, limitType);
    }

    /**
     * Creates a new empty Limit.
     */
    public static Limit createLimit(String componentId) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createLimit({0})", componentId));
        return DtModelFactory.createLimit(componentId);
    }

    /**
     * Creates a new scalar variable with "by tag" property set.
     *
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param unitType
     *            The variable's unit type.
     * @param limitType
     *            The variable's limit type, or null for no limit.
     * @return A DtScalarVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtScalarVariable createScalarVariableByTag(String name, String dataType,
            int role, int mode, String unitType, String limitType) throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(
                    CLASS,
                    -1,
                    "DtModelManager.createScalarVariableByTag({0},{1},{2},{3},{4},{5})",
                    name, dataType, String.valueOf(role),
                    String.valueOf(mode), unitType,
                    limitType));
        // The ':' + name ID is provisional. When the variable is added under an executable,
        // getCheckHashElemID prefixes the executable's ID, so "flow" under an executable with ID
        // "E1" ends up as "E1:flow".
        DtScalarVariableImpl variable = (DtScalarVariableImpl) DtModelFactory.createScalarVariable(name,
                dataType, role, mode, unitType, limitType);
        // by-tag variable IDs start with ':'
        variable.setID(":" + name);
        return variable;
    }

    /**
     * Creates a new array variable using the unitless unit.
     * 
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param sizes
     *            Array dimensions, with the length of the array representing the array's dimension and each value representing the size of the array along the corresponding dimension.
     * @return A DtArrayVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtArrayVariable createArrayVariable(String name, String dataType, int role,
            int mode, int[] sizes) throws VariableException
    {
        return createArrayVariable(name, dataType, role, mode, 
                "com.elranex.unit.defaults.unitless.Unitless", sizes);
    }

    /**
     * Creates a new array variable with "by tag" property set, using the unitless unit.
     * 
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param sizes
     *            Array dimensions, with the length of the array representing the array's dimension and each value representing the size of the array along the corresponding dimension.
     * @return A DtArrayVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtArrayVariable createArrayVariableByTag(String name, String dataType,
            int role, int mode, int[] sizes) throws VariableException
    {
        return createArrayVariableByTag(name, dataType, role, mode, 
                "com.elranex.unit.defaults.unitless.Unitless", sizes);
    }

    /**
     * Creates a new array variable.
     * 
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param unitType
     *            The variable's unit type.
     * @param sizes
     *            Array dimensions, with the length of the array representing the array's dimension and each value representing the size of the array along the corresponding dimension.
     * @return A DtArrayVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtArrayVariable createArrayVariable(String name, String dataType, int role,
            int mode, String unitType, int[] sizes) throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createArrayVariable({0},{1},{2},{3},{4},[{5}])",
                    name, dataType, String.valueOf(role), String.valueOf(mode),
                    String.valueOf(unitType), VariableUtil.indexesToString(sizes)));
        return DtModelFactory.createArrayVariable(name, dataType, role, mode, unitType, sizes);
    }

    /**
     * Creates a new array variable with "by tag" property set.
     *
     * @param name
     *            The variable's name.
     * @param dataType
     *            The variable's data type.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @param unitType
     *            The variable's unit type.
     * @param sizes
     *            Array dimensions, with the length of the array representing the array's dimension and each value representing the size of the array along the corresponding dimension.
     * @return A DtArrayVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtArrayVariable createArrayVariableByTag(String name, String dataType,
            int role, int mode, String unitType, int[] sizes) throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createArrayVariableByTag({0},{1},{2},{3},{4},[{5}])",
                    name, dataType, String.valueOf(role), String.valueOf(mode),
                    String.valueOf(unitType), VariableUtil.indexesToString(sizes)));
        DtArrayVariableImpl variable = (DtArrayVariableImpl) DtModelFactory.createArrayVariable(name,
                dataType, role, mode, unitType, sizes);
        // by-tag variable IDs start with ':'
        variable.setID(":" + name);
        return variable;

    }

    /**
     * Creates a new aggregate variable.
     * 
     * @param name
     *            The variable's name.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @return A DtAggregateVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtAggregateVariable createAggregateVariable(String name, int role, int mode)
            throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createAggregateVariable({0},{1},{2})",
                    name, String.valueOf(role), String.valueOf(mode)));
        return DtModelFactory.createAggregateVariable(name, role, mode);
    }

    /**
     * Creates a new aggregate variable with "by tag" property set.
     * 
     * @param name
     *            The variable's name.
     * @param role
     *            The variable's role.
     * @param mode
     *            The variable's mode.
     * @return A DtAggregateVariable with user-specified characteristics.
     * @throws VariableException
     */
    public static DtAggregateVariable createAggregateVariableByTag(String name, int role, int mode)
            throws VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createAggregateVariableByTag({0},{1},{2})",
                    name, String.valueOf(role), String.valueOf(mode)));
        DtAggregateVariableImpl variable = (DtAggregateVariableImpl) DtModelFactory.createAggregateVariable(
                name, role, mode);
        // by-tag variable IDs start with ':'
        variable.setID(":" + name);
        return variable;
    }

    /**
     * Creates and returns a new DtVariable of the correct type.
     * 
     * @param var
     *            The runtime variable from which to this new variable is built.
     * @return the new DtVariable
     * @throws VariableException
     */
    public static DtVariable createVariable(Variable var) throws VariableException
    {
        return DtModelFactory.createVariable(var);
    }

    /**
     * Creates and returns a new DtVariable of the correct type, with "by tag" property set.
     * 
     * @param var
     *            The runtime variable from which to this new variable is built.
     * @return the new DtVariable
     * @throws VariableException
     */
    public static DtVariable createVariableByTag(Variable var) throws VariableException
    {
        DtVariableImpl variable = (DtVariableImpl)createVariable(var);
        // by-tag variable IDs start with ':'
        variable.setID(":" + var.getName());
        return variable;
    }

    /**
     * Creates a new parameter group for a component.
     * @param component
     *            The component.
     * @param groupKey
     *            The parameter group's key.
     * @param groupName
     *            The parameter group's name.
     */
    public static ParameterGroup createParameterGroup(DtComponent component, String groupKey,
            String groupName) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.createParameterGroup({0},{1},{2})",
                    component.getName(), groupKey, groupName));
        return new ParameterGroupImpl((DtComponentImpl) component, groupKey, groupName);
    }

    /**
     * Creates a new copy of the input component.
     * 
     * @param inClone
     *            Component, for which a copy is created, and which defines a the top of a sub-tree for which XML will be generated as the XML to define the clone
     * @param inModel
     *            if true, the clone becomes the root of its own model
     * @param keepIds
     *            if true, keep all component and param IDs when creating the clone
     * @return a new component, which has all the same property as the original component.
     * @throws DtModelException
     */
    public static DtComponent cloneComponent(DtComponent inClone, boolean inModel, boolean keepIds)
            throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.cloneComponent({0})",
                    new Object[]
                    { inClone.getName() }));
        // Keeping IDs while also making the clone the root of its own model is refused.
        if (inModel && keepIds)
            throw new DtIllegalArgumentException(new IString(CLASS, 9970,
                    "Cannot clone component in-model and keeping the same IDs."));
        // cloning by writing the compressed model and reading it back
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        try
        {
            DtModelManager mgr = inClone.getModelManager();
            ModelWriter writer = new ModelWriter();
            writer.writeRootOnly();
            writer.writeZippedModel(fos, inClone);
            // The copy is read back with the default version-policy scope.
            DtModelManager compMan = createModel(fos.toByteArray());
            // give the new model the directory of the original model
            compMan.setModelDirectory(mgr.getModelDirectory());
            if (keepIds)
            {
                // With keepIds the clone is returned still attached to the temporary model, with
                // the same element IDs as the original.
                return compMan.getRootComponent();
            }
            else
            {// create the component from the clone model
                // A null target always remaps. Every element except tagged variables gets a new
                // UUID, and the root comes back detached.
                DtComponent component = compMan.removeRootForPaste(null);
                // With inModel the detached root becomes the root of the temporary model again,
                // now under its new IDs.
                if (inModel)
                    compMan.setRootComponent(component, true);
                return component;
            }
        }
        catch (DtModelException me)
        {
            throw me;
        }
        catch (Throwable t)
        {
            throw new DtModelException(t, new IString(CLASS, 87312, "Failed to clone component."));
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Throwable ignore)
            {
            }
        }
    }

    /**
     * Creates a new component, clone.
     * 
     * @param inClone
     *            Component for which a copy is created.
     * @return a new component, which has all the same property as the original component.
     * @throws DtModelException
     * @throws VariableException
     */
    public static DtComponent cloneComponent(DtComponent inClone) throws DtModelException,
            VariableException
    {
        return DtModelManager.cloneComponent(inClone, false, false);
    }

    /**
     * Creates a new copy of the input component and its subcomponents.
     * 
     * @param inClone
     *            Component, for which a copy is created, and which defines a the top of a sub-tree for which XML will be generated as the XML to define the clone
     * @return a new component, which has all the same property as the original component.
     * @throws DtModelException
     * @throws VariableException
     */
    public static DtComponent cloneComponentSubHierarchy(DtComponent inClone) throws DtModelException,
            VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.cloneComponentSubHierarchy({0})",
                    new Object[]
                    { inClone.getName() }));
        // cloning by writing the compressed model and reading it back
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            DtModelManager mgr = inClone.getModelManager();
            // This goes through the source manager's saveZippedModel, which clears the source
            // model's modified flag. The clone keeps the original IDs.
            mgr.saveZippedModel(os, inClone);
            DtModelManager compMan = createModel(os.toByteArray());
            // give the new model the directory of the original model
            compMan.setModelDirectory(mgr.getModelDirectory());
            return compMan.getRootComponent();
        }
        catch (DtModelException me)
        {
            throw me;
        }
        catch (Throwable t)
        {
            throw new DtModelException(t, new IString(CLASS, 74163,
                    "Failed to clone component sub-hierarchy."));
        }
        finally
        {
            try
            {
                os.close();
            }
            catch (Throwable ignore)
            {

            }
        }
    }

    // ===============================================================================
    // ===================== Component Manipulation Methods ==========================
    // ===============================================================================
    /**
     * Gets the ModelProperties object of this model.
     * 
     * @return The ModelProperties object for this model.
     */
    public ModelProperties getModelProperties()
    {
        return mModelProperties;
    }

    /**
     * Returns the root component of this model.
     * @throws DtModelException
     */
    public DtComponent getRootComponent() throws DtModelException
    {
        return rootComponent;
    }

    /**
     * Sets the root component, removing the listeners of the existing root.
     * Same as setRootComponent(newRootComponent, true).
     * @param newRootComponent the component that will replace the original root component
     */
    public void setRootComponent(DtComponent newRootComponent) throws DtModelException
    {
        setRootComponent(newRootComponent, true);
    }

    /**
     * Sets the root component and fires a model refresh event.
     * <p>
     * <b>Warning: </b> this is different than the method that is called
     * internally during model loading (setLoadedModelRootComponent).
     * <p>
     * Revalidation of the model may be necessary after using this
     * method.
     **/
    public void setRootComponent(DtComponent newRootComponent, boolean removeExisting)
            throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.setRootComponent({0})",
                    new Object[]
                    { newRootComponent.getName() }));
        // With removeExisting false the old root keeps its listeners, and its elements stay in the
        // element map next to those of the new root.
        if (rootComponent != null && removeExisting)
        {
            // must remove the listeners from the old root
            rootComponent.removeAllListeners();
            mCurrElemHash.clear();
            rootComponent.setModelManager(null);
        }

        rootComponent = newRootComponent;

        // A component already managed by this manager is not connected a second time.
        if (rootComponent.getModelManager() != this)
        {
            // allow the component to connect to the manager
            ((DtComponentImpl) rootComponent).addedToModel(this);
        }

        // send a model refresh event for the new root component
        DtModelEvent refreshEvent = new DtModelEvent(rootComponent, 10, this);
        // Refresh events always carry a non-null, empty accumulated-event list.
        refreshEvent.setAccumulatedEvents(new ArrayList<DtModelEvent>(0));
        fireModelEvent(refreshEvent); // calls setModifiedTrue

    }

    /**
     * Sets the root component of a loaded model and ends the reading state.
     */
    public void setLoadedModelRootComponent(DtComponent root) throws DtModelException
    {
        // setRootComponent fires its refresh event even while reading. readingModel is cleared
        // only afterwards, so element events raised while attaching the root still produce no
        // model events.
        setRootComponent(root, true);
        readingModel = false;
    }

    /**
     * Returns a hash map of the current element IDs and their elements.
     */
    public HashMap<String, DtModelElement> getElementIdMap()
    {
        // A shallow copy. Changes to the returned map do not affect the manager, but the elements
        // themselves are shared.
        return (HashMap<String, DtModelElement>) mCurrElemHash.clone();
    }

    public DtModelElement getModelElement(String elementID) throws DtElementNotFoundException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.getModelElement({0})",
                    elementID));

        DtModelElement modelElement = mCurrElemHash.get(elementID);
        if (modelElement == null)
            throw (DtElementNotFoundException) logException(new DtElementNotFoundException(new IString(
                    CLASS, 75586, "Element ID {0} not found.", elementID)));
        return modelElement;
    }

    /**
     * Determines if the model element is in this element hash list.
     * 
     * It is the responsibility of the caller to enforce any synchronization needed with the hashmap
     * 
     * @param elementID
     *            The ID of the element to search for
     * @return True if the element is in this element ID list.
     */
    public boolean hasModelElement(String elementID)
    {
        return mCurrElemHash.containsKey(elementID);
    }

    /**
     * @return True if the model contains a data structures component.
     */
    public boolean containsDSComponent()
    {
        return hasDSComponent;
    }

    /**
     * Add a ValidationListener.
     * 
     * @param listener
     *            The ValidationListener to add.
     */
    public void addValListener(ValidationEventListener listener)
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.addValListener({0})",
                    new Object[]
                    { listener.toString() }));
        // The engine joins the listener list only with its first validation listener.
        // addModelEventListener then appends it at the end.
        if (!valEngine.hasValListeners())
            addModelEventListener(valEngine);
        valEngine.addValidationListener(listener);
    }

    /**
     * Remove a ValidationListener.
     * 
     * @param listener
     *            The ValidationListener to remove.
     */
    public void removeValListener(ValidationEventListener listener) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.removeValListener({0})",
                    new Object[]
                    { listener.toString() }));
        valEngine.removeValidationListener(listener);
        // The engine leaves the list once its last validation listener is removed. It keeps
        // listening to model properties.
        if (!valEngine.hasValListeners())
            removeModelEventListener(valEngine);
    }

    /**
     * Manually validates the model.
     * 
     * @return the validation event, or the most recent one if the validation failed
     */
    public ValidationEvent validateModel()
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.validateModel()"));
        try
        {
            return valEngine.validateModel(getRootComponent());
        }
        catch (DtModelException e)
        {
            logException(e);
            // If validation throws, the previous validation event is returned instead, and that
            // can be null.
            return valEngine.getMostRecentModelValidationEvent();
        }
    }

    /**
     * Gets the most recent validation event generated by this model.
     * 
     * @return The ValidationEvent object used to fire the last validation event for a model, or null if there are no validation messages in the model.
     */
    public ValidationEvent getMostRecentModelValidationEvent()
    {
        return valEngine.getMostRecentModelValidationEvent();
    }

    /**
     * Validates the model and fires the validation event.
     */
    @Deprecated
    public void validateModelAndFireEvent()
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.validateModelAndFireEvent()"));
        try
        {
            valEngine.validateModelAndFireEvent(getRootComponent());
        }
        catch (DtModelException e)
        {
            logException(e);
        }
    }

    /**
     * Gets a DtComponent from a given path.
     * 
     * @param path
     *            The path to the DtComponent.
     * @return DtComponent
     */
    public DtComponent findByPath(DtComponentPath path) throws DtModelException
    {
        DtComponent component = null;

        if (path != null)
            component = path.getLastPathComponent();

        return component;
    }

    /**
     * Gets a DtComponent from a given component path.
     * 
     * @param path
     *            The component path to the DtComponent.
     * @return DtComponent
     */
    public DtComponent findByFullPath(String path) throws DtModelException
    {
        DtComponent component = null;
        DtComponentPath dtComponentPath = findPathByPathString(path);

        if (dtComponentPath != null)
            component = dtComponentPath.getLastPathComponent();

        return component;
    }

    /**
     * Gets the path to a component from its fully-qualified path string.
     * 
     * @param pathString
     *            The fully-qualified path string.
     * @return the component path
     * @throws DtModelException
     */
    public DtComponentPath findPathByPathString(String pathString) throws DtModelException
    {
        if (pathString == null) // fail fast
            throw new DtModelException(new IString(CLASS, 13386, "Cannot find component by path, when path is null."));

        String componentName; // set the current component name (_not_ the current component)
        DtComponent[] path = null;
        DtComponent component = null;

        try
        {
            // StringTokenizer skips empty tokens, so "Root..A" is read as "Root.A". An empty
            // string yields an empty path.
            StringTokenizer fieldsToken = new StringTokenizer(pathString, ".");
            int numTokens = fieldsToken.countTokens();

            // 
            // Fill the path
            // 
            path = new DtComponent[numTokens];
            int pathIndex = 0; // current index for the path array building

            if (fieldsToken.hasMoreTokens())
            {
                componentName = fieldsToken.nextToken();
                // the first name must match the root component
                component = getRootComponent();
                path[pathIndex++] = component;

                // The first token is compared with the root's name, ignoring case. The root is
                // stored first, so a returned path always starts with it.
                if (!(component.getName().equalsIgnoreCase(componentName)))
                    throw new DtModelException(new IString(CLASS, 87098, "Path to component {0} not found in the model.", componentName));
            }

            // for each token, check to see if the current component is a reference. If yes, step into its
            // reference root. If not, find the next component in the current context.
            while (fieldsToken.hasMoreTokens())
            {
                componentName = fieldsToken.nextToken();

                // A token that follows a reference component steps into that reference's root and
                // is not compared with any name. For "Root.Ref.Sub.X", "Sub" selects Ref's
                // reference root whatever it is called, and "X" is then looked up inside that
                // root.
                if (component.isReference())
                {
                    component = component.getReferenceRoot();
                    if (component == null)
                        throw new DtModelException(new IString(CLASS, 88929, "Unable to load referenced model for path \"{0}\".",
                            pathString));

                    path[pathIndex++] = component;
                    continue;
                }

                // look for the next component
                component = component.getComponent(componentName);
                path[pathIndex++] = component;
            }

        }
        catch (DtModelException de)
        {
            throw de;
        }
        catch (Throwable t)
        {
            throw new DtModelException(t, new IString(CLASS, 55552, "Failed to find component by path \"{0}\".",
                pathString));
        }
        DtComponentPath result = null;
        if (path != null)
            result = new DtComponentPath(path);
        return result;
    }

    /**
     * Detaches the root component from this model so that it can be pasted into the same model or another, giving elements new IDs where needed.
     * @param targetModel
     *            Target model the object is being pasted into, or null.
     * @return the detached root component.
     */
    public DtComponent removeRootForPaste(DtModelManager targetModel) throws DtModelException
    {
        // Walk through model element hash and
        // switch element ids (hash key values itself doesn't change).
        try
        {

        // With no target, or a target that is a different model, every element is remapped. When
        // pasting into the same model, remapping happens only while the copied root's ID is still
        // in that model's element map, as it is for a copy. A root that is no longer present keeps
        // its IDs.
        boolean needs_remap = true;
        if (targetModel != null
                && mModelProperties.getModelId().equals(targetModel.mModelProperties.getModelId()))
        {
            // paste in same model - remap only if the copied root is in the target model
            needs_remap = targetModel.mCurrElemHash.containsKey(rootComponent.getID());
        }
        if (needs_remap)
        {
            // A map of all 'old' elements to their newly generated unique ids.
            Map<DtModelElement, String> oldNewIdMap = new HashMap<DtModelElement, String>();
            Map<DtComponent, DtComponent> compCompMap = new HashMap<DtComponent, DtComponent>();
            Map<DtScalarVariable, DtComponent> var_pageDtCompMap = new HashMap<DtScalarVariable, DtComponent>();
            ArrayList<DtComponent> compList = new ArrayList<DtComponent>();
            // map of old variable IDs to the variables
            HashMap<String, DtVariable> oldIdVarMap = new HashMap<String, DtVariable>();
            // This pass only gathers data. New IDs, inline reference roots, task links and
            // components needing fix-ups are all read while every element still carries its old ID
            // and is still attached.
            for (Map.Entry<String, DtModelElement> ent : mCurrElemHash.entrySet())
            {
                DtModelElement elem = ent.getValue();
                if (elem instanceof DtVariable)
                {
                    DtVariable var = ((DtVariable) elem);
                    // Every variable, tagged or not, is recorded under its old ID.
                    // Associated-variable lists and visual parameters can then translate stored
                    // IDs into the variables' current IDs later.
                    oldIdVarMap.put(ent.getKey(), var);
                    // no new IDs for variables that have the "by tag" property set
                    if (var.getTag() == null)
                        oldNewIdMap.put(elem, UUIDGenerator.getUUIDAsString());
                }
                else
                {
                    // Every non-variable element gets a new UUID. In the second pass only
                    // DtExecutableImpl and DtApproximationImpl instances among them actually
                    // receive it.
                    String newId = UUIDGenerator.getUUIDAsString();
                    oldNewIdMap.put(elem, newId);
                    if (elem instanceof DtComponent)
                    {
                        DtComponent comp = (DtComponent) elem;
                        if (comp.isReference())
                        {
                            ReferenceLocation refLoc = comp.getReferenceLocation();
                            // The reference root is captured as an object here, so the link can be
                            // restored after the IDs change below.
                            if (refLoc != null && refLoc.getType() == ReferenceLocation.TYPE_SUBMODEL)
                                compCompMap.put(comp, comp.getReferenceRoot());
                        }
                        else if ("com.elranex.component.Task"
                                .equals(comp.getMetaModel().getName()))
                        {
                            // Task properties that link to model components
                            addProperty(var_pageDtCompMap, comp, "analysis task");
                            addProperty(var_pageDtCompMap, comp, "active task plan");
                            addProperty(var_pageDtCompMap, comp, "task plan");
                        }
                        // components whose associated variable list and visual parameter IDs must be updated
                        if(comp.hasProperty("$AssocList") || !comp.getVPageNames().isEmpty())
                        {
                            compList.add(comp);
                        }
                    }
                }
            }
            // detach from model
            rootComponent.setModelManager(null);

            // Detach submodels from model before actual replacement of ids
            for (DtComponent submodelRoot : subModelList)
                submodelRoot.setModelManager(null);

            // go through data structures again, this time to replace element ids
            // only do this after detached hierarchy from old model
            for (DtModelElement elem : mCurrElemHash.values())
            {
                // Only the elements' own IDs change. The keys of mCurrElemHash stay the old IDs,
                // so after this loop the keys no longer match the elements' IDs.
                if (oldNewIdMap.containsKey(elem))
                {
                    String newId = oldNewIdMap.get(elem);
                    if (elem instanceof DtVariableImpl)
                        ((DtVariableImpl) elem).setID(newId);
                    else if (elem instanceof DtExecutableImpl)
                        ((DtExecutableImpl) elem).setID(newId);
                    else if (elem instanceof DtApproximationImpl)
                        ((DtApproximationImpl) elem).setID(newId);
                }
            }

            // redirect inline references to their reference roots
            for (Map.Entry<DtComponent, DtComponent> e : compCompMap.entrySet())
            {
                DtComponent comp = e.getKey();
                DtComponent redirect = e.getValue();
                // Inline references are pointed back at the reference root objects captured in the
                // first pass.
                comp.getReferenceLocation().setSubmodelLocation(redirect);
            }
            // point task properties at the new IDs of the linked components
            for (Map.Entry<DtScalarVariable, DtComponent> e : var_pageDtCompMap.entrySet())
            {
                DtScalarVariable var = e.getKey();
                DtComponent redirect = e.getValue();
                // This must run after the ID replacement, so that getID returns the linked
                // component's new ID.
                var.getValueObj().setValue(redirect.getID()); // redirect ID
            }
            // This also runs after the ID replacement, because the components look up variables by
            // old ID and then use the variables' new IDs. targetModel may be null here.
            for (DtComponent comp : compList)
            {
                // Update associated variable list and visual parameter ref ids with new variable ids
                if (comp instanceof DtComponentImpl)
                {
                    ((DtComponentImpl) comp).replaceAssocVarRefIDs(oldIdVarMap);
                    ((DtComponentImpl) comp).replaceVisualParameterIDs(targetModel, oldIdVarMap);
                }
                else
                    SysLog.logSysError(ResMgr.getMessage(CLASS, 66290,
                            "The component {0} is not of type DtComponentImpl", comp.getName()));
            }
        }
        else
        { // only detach from the source hierarchy
            // No remapping in this branch: only the links from the root and the submodel roots to
            // this manager are cut, and every element keeps its ID.
            rootComponent.setModelManager(null);

            // Detach submodels from model
            for (DtComponent submodelRoot : subModelList)
                submodelRoot.setModelManager(null);
        }
        }
        catch(VariableException ve)
        {
            throw new DtModelException(ve, new IString(CLASS, 55444, "Unable to remove root for paste."));
        }
        // Return root component - detached from this model
        return rootComponent;
    }
    // Maps the property to the model component whose ID it holds, or clears the property if there is none
    private void addProperty(Map<DtScalarVariable, DtComponent> map, DtComponent comp, String propName)
        throws DtModelException, VariableException
    {
        if(comp.hasProperty(propName))
        {
            // The property holds a component ID as a string. It is kept and redirected only if
            // that ID names an element of this model; otherwise it is cleared to "".
            DtScalarVariable var = (DtScalarVariable) comp.getProperty(propName);
            String id = var.getValueObj().getAsString();
            DtComponent val = (DtComponent) mCurrElemHash.get(id);
            if(val != null)
            {
                map.put(var, val);
            }
            else
                var.getValueObj().setValue("");
        }
    }

    /**
     * Encapsulate the given component list into a new component in the current model.
     * 
     * @return null
     * @throws DtModelException
     */
    public List<?> encapsulate(DtComponent newComp, List<DtComponent> componentsToEncapsulate)
            throws DtModelException
    {

        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.encapsulate({0},{1})",
                    newComp.getName(), componentsToEncapsulate.toString()));

        if (rootComponent == null)
        {
            throw logException(new DtModelSysErrException(new IString(CLASS, 20841,
                    "Cannot encapsulate - model has no root component.")));
        }
        new Encapsulator(newComp, componentsToEncapsulate, rootComponent, this).encapsulate();
        // Always returns null.
        return null;
    }

    // ===============================================================================
    // ========================== Model Events & Listeners ===========================
    // ===============================================================================
    /**
     * Forwards element events as model events to the model event listeners.
     */
    @Override
    public void modelElementChanged(DtElementEvent dee) throws DtModelException, VariableException
    {
        DtModelEvent localevt = null; // created only when needed

        DtModelElement localElement = dee.getModelElement();

        switch (dee.getEventType())
        {
        case 1: // element added
            // Elements enter the element map even while reading, so duplicate IDs are rejected
            // during loading too. Only the model event is suppressed.
            checkHashAndAdd(localElement);
            if (!readingModel)
            {
                localevt = new DtModelEvent(localElement, 1,
                        1, null, null, this);
            }
            // flag whether or not the model contains a
            // data structures component
            if (!hasDSComponent && localElement instanceof DtComponent)
            {
                DtComponent localCmp = (DtComponent) localElement;
                // The flag is set once and is never cleared in this class, even when that
                // component is removed.
                if (localCmp.hasProperty("ds_license"))
                    hasDSComponent = true;
            }

            break;
        case 2: // element removed
            checkHashAndRemove(localElement);
            if (!readingModel)
            {
                localevt = new DtModelEvent(dee.getModelElement(), 2, dee
                        .getChangeType(), dee.getOldValue(), dee.getChangeDetails(), this);
            }
            break;
        case 3: // element changed
            if (!readingModel)
            {
                localevt = new DtModelEvent(dee.getModelElement(), 3, dee
                        .getChangeType(), dee.getOldValue(), dee.getChangeDetails(), this);
            }
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if (!readingModel)
            {
                // Events of types 4 to 8 are built without the manager reference that the other
                // types carry.
                localevt = new DtModelEvent(localElement, dee.getEventType(), dee.getChangeType(), dee.getOldValue(), dee.getChangeDetails());
            }
            break;
        default:
            // Unknown event types are dropped without marking the model modified.
            return;
        }
        if (localevt != null)
        {
            localevt.setParentCompForEvent(dee.getParentCompForEvent());
            fireModelEvent(localevt);
        }
    }

    /**
     * Fires a model event, or accumulates it while in a transaction.
     * @param dme
     * @throws DtModelException
     */
    private void fireModelEvent(DtModelEvent dme) throws DtModelException
    {
        // change type 46 (job view data change) does not mark the model as modified
        if (dme == null || dme.getChangeType() != DtModelEvent.CHANGED_JOB_VIEWDATA)
            setModified(true);

        DtModelEventListener listener;
        synchronized (this)
        {
            if (isInTransaction())
            {
                // The modified flag is set before the event is held back. isModified therefore
                // turns true inside a transaction even though listeners hear nothing until it
                // ends.
                mAccumulatedEvents.add(dme);
                return;
            }
        }
        try
        {
            Iterator<DtModelEventListener> it = dtModelEventListenerList.iterator();
            while (it.hasNext())
            {
                // Listeners are walked over a copy-on-write snapshot, so a listener may add or
                // remove listeners during dispatch. A VariableException from one listener stops
                // delivery to the rest.
                listener = it.next();
                listener.modelChanged(dme);
            }
        }
        catch (VariableException ve)
        {
            throw logException(new DtModelException(ve));
        }
    }

    private void fireAccumulatedModelEvents(boolean fireIndividually) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.fireAccumulatedModelEvents({0})", new Object[]
                    { String.valueOf(fireIndividually) }));

        List<DtModelEvent> events;

        // swap out the accumulated events so new transactions can accumulate while firing
        events = mAccumulatedEvents;
        mAccumulatedEvents = new ArrayList<DtModelEvent>();

        List<ModelTransactionPostAction> postActions = null;
        synchronized (this)
        {
            postActions = mTransactionPostActions; // swap this in/out as well
            mTransactionPostActions = null;
        }
        if (postActions != null)
        {
            Iterator<ModelTransactionPostAction> pit = postActions.iterator();
            while (pit.hasNext())
            {
                ModelTransactionPostAction preAction = pit.next();
                // Every registered action's pre step runs before any event is fired, in
                // registration order.
                preAction.preEventHandlingAction();
            }
        }

        if (!fireIndividually)
        {
            if (events != null)
            {
                int size = events.size();
                // In aggregated mode an empty transaction fires nothing. A non-empty one fires a
                // single type-10 event on the root that carries all held events.
                if (size > 0)
                {
                    DtModelEvent summary = new DtModelEvent(rootComponent,
                            10, this);
                    summary.setAccumulatedEvents(events);
                    fireModelEvent(summary);
                }
            }
        }
        else
        {
            // In individual mode each held event goes through fireModelEvent again. Since the
            // counter is back at zero, they reach listeners unless a listener opens a new
            // transaction.
            for (int i = 0, size = events.size(); i < size; i++)
            {
                DtModelEvent evt = events.get(i);
                fireModelEvent(evt); // each event flips model modified on
            }
        }

        // now do all the post actions
        if (postActions != null)
        {
            Iterator pit = postActions.iterator();
            while (pit.hasNext())
            {
                ModelTransactionPostAction postAction = (ModelTransactionPostAction) pit.next();
                // Post steps run after all events. The action list was taken before firing, so
                // actions registered during firing wait for the next outermost end.
                postAction.postEventHandlingAction();
            }
        }
    }

    /**
     * Add a listener for model change events.
     * 
     * @param dtModelEventListener
     *            The listener that is to be added.
     */
    public void addModelEventListener(DtModelEventListener dtModelEventListener)
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.addModelEventListener({0})", new Object[]
                    { dtModelEventListener.toString() }));
        // check if listener is already registered
        if (dtModelEventListenerList.contains(dtModelEventListener))
            return;
        // Insert before the validation engine so that it stays last
        int i = dtModelEventListenerList.lastIndexOf(valEngine);
        // The validation engine is kept last. With [A, valEngine], adding B gives [A, B,
        // valEngine], so validation sees each change after the other listeners. Adding a listener
        // that is already present does nothing.
        if (i >= 0)
            dtModelEventListenerList.add(i, dtModelEventListener);
        else
            dtModelEventListenerList.add(dtModelEventListener);
    }

    /**
     * Remove a listener for model change events.
     * 
     * @param dtModelEventListener
     *            The listener that is to be removed.
     */
    public void removeModelEventListener(DtModelEventListener dtModelEventListener)
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.removeModelEventListener({0})", new Object[]
                    { dtModelEventListener.toString() }));
        // the listener may already have been removed
        if (dtModelEventListenerList.indexOf(dtModelEventListener) >= 0)
            dtModelEventListenerList.remove(dtModelEventListener);
    }

    /**
     * Adds a listener for model search events.
     */
    public void addModelSearchListener(ModelSearchListener modelSearchListener)
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.addModelSearchListener({0})", new Object[]
                    { modelSearchListener.toString() }));
        // check if listener is already registered
        if (dtModelSearchListenerList.contains(modelSearchListener))
            return;

        dtModelSearchListenerList.add(modelSearchListener);
    }

    /**
     * Removes a listener for model search events.
     */
    public void removeModelSearchListener(ModelSearchListener modelSearchListener)
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.removeModelSearchListener({0})", new Object[]
                    { modelSearchListener.toString() }));
        // Checks to see if the listener is in the list.
        // If it is, it removes the listener.
        if (dtModelSearchListenerList.contains(modelSearchListener))
            dtModelSearchListenerList.remove(modelSearchListener);
    }

    public boolean isUndoReady()
    {
        // Always false.
        return false;
    }

    public boolean isRedoReady()
    {
        return false;
    }

    /**
     * Starts (or adds to) a transaction block that does not fire model events in the model change listener list until the last transaction is completed.
     * 
     * <p>
     * NOTE: you can use the following pattern to avoid un-terminated transaction leaks
     * 
     * <pre>
     * try
     * { mgr.startTransaction();
     *   dotransacted operation
     * }
     * finally
     * { mgr.endTransaction();
     * }
     * </pre>
     * 
     */
    public void startTransaction()
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1, "DtModelManager.startTransaction()"));
        synchronized (transactionLock)
        {
            // Each call adds one nesting level. Only the endTransaction that brings the counter
            // back to zero fires the held events.
            mTransCounter++;
        }
    }

    /**
     * Starts (or adds to) a transaction block that does not fire model events in the model change listener list until the last transaction is completed.
     * 
     * <p>
     * The given action is run before and after the accumulated events are fired when the outermost transaction ends.
     * 
     * @param mid
     *            Action to perform around the firing of the accumulated events
     */
    public void startTransaction(ModelTransactionPostAction mid)
    {
        synchronized (this)
        {
            if (mTransactionPostActions == null)
                mTransactionPostActions = new ArrayList<ModelTransactionPostAction>();
            // Actions from every nested start are kept. All of them run once, when the outermost
            // transaction ends.
            mTransactionPostActions.add(mid);
        }
        startTransaction();
    }

    /**
     * Removes one level from the transaction block and, at the end, fires the accumulated model events as one aggregated event.
     * 
     * <pre>
     * try
     * { mgr.startTransaction();
     *   dotransacted operation
     * }
     * finally
     * { mgr.endTransaction();
     * }
     * </pre>
     */
    public void endTransaction() throws DtModelException
    {
        // same as endTransaction(false);
        endTransaction(false);
    }

    /**
     * Removes one level from the transaction block and, at the end, fires the accumulated model events.
     * 
     * @param fireIndividually
     *            Flag indicating the events should be fired one at a time instead of as an aggregated event.
     * @see DtModelEvent#getAccumulatedEvents
     */
    public void endTransaction(boolean fireIndividually) throws DtModelException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.endTransaction({0})", new Object[]
                    { String.valueOf(fireIndividually) }));
        boolean lastTrans = false;
        synchronized (transactionLock)
        {
            mTransCounter--;
            // The counter never goes below zero. An endTransaction without a matching start acts
            // as an outermost end and fires whatever has accumulated. Example: start, start, end
            // leaves the counter at 1 and fires nothing; the next end brings it to 0 and fires.
            if (mTransCounter <= 0)
            {
                lastTrans = true;
                mTransCounter = 0;
            }
        }
        // Is this the end of the outermost transaction?
        if (lastTrans)
        {
            // Validation is postponed while the accumulated events are delivered and resumed once
            // they have all been fired.
            valEngine.postponeValidation();
            this.fireAccumulatedModelEvents(fireIndividually);
            valEngine.resumeValidation();
        }
    }

    /**
     * Returns true if the model is in a transaction sequence.
     */
    public boolean isInTransaction()
    {
        return mTransCounter > 0;
    }

    /**
     * Runs the Runnable without the validation engine listening to the model, then validates the model and fires the validation event.
     * 
     * @param run
     *            The code to be run.
     */
    public void doWithValidationSuspended(Runnable run)
    {
        // The engine is added back in finally even if it was not a listener before, so afterwards
        // it always is one. Validation also runs when run throws.
        removeModelEventListener(valEngine);
        try
        {
            run.run();
        }
        finally
        {
            addModelEventListener(valEngine);
            valEngine.validateModelAndFireEvent(rootComponent);
        }
    }

    // =======================================================================
    // private methods to support operation
    // =======================================================================
    /**
     * Adds the model element to the hash list if it is not there yet.
     * 
     * @param modelElem
     *            The model element to either add or not add.
     */
    private void checkHashAndAdd(DtModelElement modelElem) throws DtModelException, VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.checkHashAndAdd({0})", new Object[]
                    { modelElem.toString() }));
        String elemID = getCheckHashElemID(modelElem);

        // elemID is null for vars using tags
        if (elemID != null)
        {
            // check if element being added already exists
            DtModelElement currentElement = mCurrElemHash.get(elemID);
            // Adding the same element again leaves the map unchanged. A different element under
            // the same ID is rejected.
            if (currentElement != modelElem)
            {
                if (currentElement != null)
                { // a different element already has this ID
                    throw logException(new DtIllegalArgumentException(new IString(CLASS, 10001,
                            "element \"{0}\" already resides in model", elemID)));
                }
                mCurrElemHash.put(elemID, modelElem);
            }
        }
        // The manager is set even for elements that stay out of the map, such as tagged variables
        // without an executable owner.
        modelElem.setModelManager(this);
    }

    /**
     * Removes the model element from the hash list.
     * 
     * @param modelElem
     *            The model element to remove.
     */
    public void checkHashAndRemove(DtModelElement modelElem) throws DtModelException,
            VariableException
    {
        if (doDebugLogging)
            debugLog.logDebug(new IString(CLASS, -1,
                    "DtModelManager.checkHashAndRemove({0})", new Object[]
                    { modelElem.toString() }));

        String elemID = null;
        // Unlike getCheckHashElemID, this uses the variable's ID as stored. For a tracked tagged
        // variable that is already the owner-prefixed form.
        if (modelElem != null)
        {
            if (modelElem instanceof DtExecutable)
                elemID = ((DtExecutable) modelElem).getID();
            else if (modelElem instanceof Variable)
                elemID = ((Variable) modelElem).getID();
            else if (modelElem instanceof DtApproximation)
                elemID = ((DtApproximation) modelElem).getID();
        }

        if (elemID != null)
        {
            // check if element being removed actually exists
            DtModelElement currentElement = mCurrElemHash.get(elemID);
            if (modelElem != currentElement)
                throw logException(new DtIllegalArgumentException(new IString(CLASS, 10002,
                        "element does not reside in model")));
            mCurrElemHash.remove(elemID);
        }
        // Removal also stops this manager from listening to the element's events.
        modelElem.removeElementEventListener(this);
    }

    /**
     * Find the element id of the model element used for hashtable tracking (or null)
     * 
     * @param modelElem
     *            the element in question
     * @return returns the element's id for hashtable membership tracking
     */
    private String getCheckHashElemID(DtModelElement modelElem) throws DtModelException,
            VariableException
    {
        String elemID = null;

        if (modelElem != null)
        {
            if (modelElem instanceof DtExecutable)
                elemID = ((DtExecutable) modelElem).getID();
            else if (modelElem instanceof DtVariableImpl)
            {
                DtVariableImpl var = (DtVariableImpl) modelElem;
                elemID = var.getID();
                // IDs starting with ':' are prefixed with the ID of the owning executable
                if (elemID != null && elemID.startsWith(":"))
                {
                    // if a var has by tag property, it is expected to be created with ID = ':' + <var name>
                    String ownerDt = null;
                    // The nearest executable ancestor supplies the prefix, even through nested
                    // aggregates. For example, ":flow" under an executable with ID "E1" becomes
                    // "E1:flow".
                    DtModelElement currElem = modelElem;
                    while ((currElem = currElem.getParent()) != null)
                    {
                        // Could be nested in aggregate - locate the owning executable
                        if (currElem instanceof DtExecutable)
                        {
                            ownerDt = ((DtExecutable) currElem).getID();
                            break;
                        }
                    }
                    if (ownerDt != null)
                        elemID = ownerDt + elemID;
                    // With no executable ancestor the ID still starts with ':'. Such a variable is
                    // not tracked in the element map, and this method returns null for it.
                    if (elemID.startsWith(":"))
                    {
                        return null;
                    }
                    // The prefixed ID is written back into the variable, so the prefix is added
                    // only once. Later lookups and removal use "E1:flow".
                    var.setID(elemID);
                }
            }
            else if (modelElem instanceof DtApproximation)
                elemID = ((DtApproximation) modelElem).getID();
        }

        return elemID;
    }

    /**
     * Closes the model, destroying component extensions and disposing all model elements.
     * 
     * @throws DtModelException
     */
    public void closeModel() throws DtModelException
    {

        // remove the validation engine from the model properties listeners
        if (valEngine != null)
            mModelProperties.removeModelEventListener(valEngine);

        // The close event goes out before any extension is destroyed, while listeners are still
        // intact. Like other events, it marks the model modified.
        DtModelEvent refreshEvent = new DtModelEvent(rootComponent,
                40, this);
        refreshEvent.setAccumulatedEvents(new ArrayList<DtModelEvent>(0));
        fireModelEvent(refreshEvent); // calls setModifiedTrue

        try
        {
            // Extensions are destroyed children first. Then every element in the element map is
            // disposed; elements not in the map, such as untracked tagged variables, are not.
            destroyComponentExtensions(rootComponent);
        }
        catch (SDKException sdke)
        {
            throw new DtModelException(sdke, new IString(CLASS, 31346,
                    "Component extension failed to close."));
        }
        for (DtModelElement e: mCurrElemHash.values())
        {
            ((DtModelElementImpl)e).disposeNow();
        }
    }

    /**
     * destroy the editors and handlers of the component and its sub components
     * 
     * @param parent
     * @throws SDKException
     * @throws DtModelException
     */
    private void destroyComponentExtensions(DtComponent parent) throws DtModelException, SDKException
    {
        // do all the component's children
        for (Iterator i = parent.getComponentIterator(); i.hasNext();)
        {
            destroyComponentExtensions((DtComponent) i.next());
        }

        if (parent.getEditor() != null)
            parent.getEditor().destroy(null);

        // The handler stops receiving model events before it is destroyed. The editor is optional;
        // the handler is used without a null check.
        removeModelEventListener(parent.getHandler());
        parent.getHandler().destroy(null);
    }

    /**
     * Gets editable flag.
     * 
     * @return Returns the editable flag for this model manager.
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Sets editable flag for this model manager.
     * 
     * @param editable
     *            Sets editable flag.
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * Sets the customized flag to indicate that the model has a custom model interface.
     * 
     * @param customized
     *            true if the model has a custom model interface.
     */
    public void setCustomized(boolean customized)
    {
        this.customized = customized;
    }

    /**
     * Gets modified flag.
     * 
     * @return The modified flag for this model manager.
     */
    public boolean isModified()
    {
        return modified;
    }

    /**
     * Sets modified flag.
     * 
     * @param modified
     *            The flag that indicates if the model has been modified.
     */
    private void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Gets customized boolean value for this model manager.
     * 
     * @return Whether the model contains a customized model interface.
     */
    public boolean isCustomized()
    {
        return customized;
    }

    /**
     * Sets the load version of every component in the model.
     * 
     * @param useExactVersion
     *            true to use the metamodel's version, false to use the latest minor version of its major version.
     */
    public void setComponentLoadVersions(boolean useExactVersion) throws DtModelException, VersionException
    {
        for (DtModelElement elem : mCurrElemHash.values())
        {
            if (elem instanceof DtComponentImpl)
            {
                DtComponentImpl comp = (DtComponentImpl) elem;
                Version v = comp.getMetaModel().getVersion();
                // For example, a metamodel at a 3.x version with useExactVersion false loads as
                // the latest minor version of major 3.
                if (!useExactVersion)
                    v = Version.makeLatestMinor(v.getMajorVersionNumber());
                comp.setLoadVersion(v);
            }
        }

        // The flag is set even when the model has no components.
        setModified(true);
    }

    /**
     * Creates a ModelProperties from the latest version of a library model.
     * 
     * @param folderPathAndObjectName
     *            A string identifying the location of the model. This string includes the folder (name space) in the <em>folder path and object name format</em>.
     * @return ModelProperties instance
     * @throws DtModelException
     *             when model properties can't be fetched
     */
    public static ModelProperties createModelProperties(String folderPathAndObjectName) throws DtModelException
    {
        return createModelProperties(folderPathAndObjectName, Version.LATEST);
    }

    /**
     * Creates a ModelProperties from a library model with a specified version.
     * 
     * @param folderPathAndObjectName
     *            A string identifying the location of the model. This string includes the folder (name space) in the <em>folder path and object name format</em>.
     * @param version
     *            version
     * @return ModelProperties instance, or null if the library returned no record
     * @throws DtModelException
     *             when model properties can't be fetched
     */
    public static ModelProperties createModelProperties(String folderPathAndObjectName, Version version)
            throws DtModelException
    {
        try
        {
            // A missing record returns null here instead of throwing.
            LibraryRecord rec = SysLibrary.getLibrary().fetch(folderPathAndObjectName, version, false);
            if (rec == null)
            {
                return null;
            }
            // get properties from the model
            return ModelProperties.getModelProperties(rec);
        }
        catch (LibraryObjectNotFoundException exc)
        {
            throw logException(new DtModelNotFoundException(exc, new IString(CLASS, 75838,
                    "Model \"{0}\" version {1} not found in library", folderPathAndObjectName, version)));
        }
        catch (AccessControlException exc)
        {
            throw logException(new DtAccessControlException(exc, new IString(CLASS, 51547,
                    "User does not have permission to view the properties of model \"{0}\".",
                    folderPathAndObjectName)));
        }
        catch (Exception exc)
        {
            throw logException(new DtModelFetchFromLibraryException(exc, new IString(CLASS, 15260,
                    "Error fetching model from library.")));
        }
    }

    /**
     * Gets ModelProperties from a stream.
     * 
     * @param stream
     *            the stream from which to get the model properties
     * @return ModelProperties instance
     */
    public static ModelProperties createModelProperties(InputStream stream) throws DtModelException
    {
        return ModelProperties.getModelProperties(stream);
    }

    /**
     * Retrieves the custom or default model interface associated with the given component.
     * The custom model interface is only returned for the root component.
     * 
     * @param component component for which to return the model interface
     */
    public ModelInterface getModelInterface(DtComponent component) throws DtModelException
    {
        try
        {
            // The custom interface applies only to the root. Other components get a freshly
            // generated interface on each call.
            if (component == getRootComponent() && customModelInterface != null)
                return customModelInterface;
            return generateModelInterface(component);
        }
        catch (DtModelException e)
        {
            throw e;
        }
        catch (VariableException e)
        {
            throw new DtModelException(new IString(CLASS, 8321,
                    "VariableException thrown in creation of default model interface."));
        }
    }

    /**
     * Generates a default model interface from the component's parameters.
     */
    private ModelInterface generateModelInterface(DtComponent component) throws DtModelException,
            VariableException
    {
        // Keep only parameters with role 1 whose mode is neither 0 nor 4
        ArrayList<Variable> paramList = new ArrayList<Variable>( component.getParameterList());
        // A copy is filtered, so the component's own parameter list is untouched. Mode 1 with role
        // 1 is kept, mode 4 is dropped, and mode 2 with role 0 is dropped.
        Iterator<Variable> iter = paramList.iterator();
        while (iter.hasNext())
        {
            Variable param = iter.next();
            int mode = param.getMode();
            if (mode != 4 && mode != 0)
            {
                if (param.getRole() != Variable.ROLE_PARAMETER)
                    iter.remove();
                continue;
            }
            iter.remove();
        }
        
        // The no-queuing flag is set only for the root's interface.
        return createModelInterface("", new DefaultVariableCollection(paramList),
                component == getRootComponent());
    }
    
    public ModelInterface getModelInterface() throws DtModelException
    {
        return getModelInterface(getRootComponent());
    }

    /**
     * Sets the custom model interface of this model and fires a model interface changed event.
     * 
     * @param modelInterface
     *            The custom model interface, or null for the default one.
     */
    public void setModelInterface(ModelInterface modelInterface) throws DtModelException
    {
        // The old custom interface stops listening before the new one starts. Null reverts to the
        // default interface.
        if (customModelInterface != null)
            this.removeModelEventListener(customModelInterface);

        customModelInterface = modelInterface;

        if (customModelInterface != null)
            this.addModelEventListener(customModelInterface);

        // Without a root no event fires, and the modified flag is left unchanged.
        if (rootComponent != null)
        {
            DtModelEvent refreshEvent = new DtModelEvent(rootComponent,
                    13, this);
            fireModelEvent(refreshEvent); // calls setModifiedTrue

        }
    }

    /**
     * Returns true if the current model interface is the default model interface.
     * 
     * @return TRUE if model interface is the default; FALSE if not.
     */
    public boolean isDefaultModelInterface() throws DtModelException
    {
        return (customModelInterface == null);
    }

    /**
     * Gets the model interface from a model.
     * 
     * @param modelIn
     *            byte[] type model data.
     * @return the model interface
     * @throws DtModelException
     */
    public static ModelInterface extractModelInterface(byte[] modelIn) throws DtModelException
    {
        return DtModelFactory.extractModelInterface(modelIn);
    }

    /**
     * Gets the model interface data from a model.
     * 
     * @param modelIn
     *            byte array containing model XML
     * @return byte array containing zipped model interface data
     * @throws DtModelException
     */
    public static byte[] extractZippedModelInterface(byte[] modelIn) throws DtModelException
    {
        return DtModelFactory.extractZippedModelInterface(modelIn);
    }

    // ===============================================================================
    // ===================== Submodel/reference management methods ===================
    // ===============================================================================
    /**
     * Removes a component from the list of active submodels.
     * @param submodelRoot
     *            The component that is currently the root of a submodel in this model.
     */
    public void removeComponentAsSubmodel(DtComponent submodelRoot) throws DtModelException
    {
        if (submodelRoot == null) throw new DtModelException(new IString(CLASS, 15217,
                "Component argument cannot be null."));
        
        // remove or throw exception
        if (!subModelList.remove(submodelRoot))
        {
            throw new DtModelException(new IString(CLASS, 89274, "Component does not exist as a submodel."));
        }
        ((DtComponentImpl)submodelRoot).removedFromModel();
    }

    /**
     * Adds a component as a submodel/reference root.
     * @param submodelRoot
     *            Root component of submodel.
     */
    public void addComponentAsSubmodel(DtComponent submodelRoot) throws DtModelException
    {
        if (submodelRoot == null) throw new DtModelException(new IString(CLASS, 15217,
                "Component argument cannot be null."));
        
        // add or throw exception
        boolean added = subModelList.add(submodelRoot);
        // If the component is already a submodel, nothing is detached or changed.
        if (!added)
        {
            throw new DtModelException(new IString(CLASS, 39470, "Component already exists as a submodel."));
        }

        DtComponentImpl cImpl = (DtComponentImpl) submodelRoot;
        // The new submodel root is removed from its former parent before this manager takes it
        // over.
        DtComponent compParentForSubmodelRoot = cImpl.getParentComponent();
        // the submodel must detach from its former parent
        if (compParentForSubmodelRoot != null)
        {
            ((DtComponentImpl) compParentForSubmodelRoot).removeComponent(cImpl, true, false);
        }
        cImpl.setModelManager(this);
        cImpl.addedToModel(this, null);
    }

    /**
     * Returns the loaded submodels.
     */
    public Collection<DtComponent> getSubmodelList() throws DtModelException
    {
        // An unmodifiable view: later additions and removals show through it.
        return Collections.unmodifiableSet(subModelList);
    }

    /**
     * Returns the loaded submodels, excluding design plans and design plan analyses.
     */
    public Collection<DtComponent> getUserDefinedSubmodelList() throws DtModelException
    {
        Collection<DtComponent> submodelList = new ArrayList<DtComponent>();
        Iterator<DtComponent> iter = subModelList.iterator();
        while (iter.hasNext())
        {
            DtComponent subModelComponent = iter.next();
            if (!DtDesignPlan.isDesignPlan(subModelComponent)
                    && !DtDesignPlan.isDesignPlanAnalysis(subModelComponent))
                submodelList.add(subModelComponent);
        }
        return submodelList;
    }

    /**
     * Adds a collection of components as submodels.
     * @param components
     *            List of all components to be assigned as submodel roots.
     * @throws DtModelException
     */
    public void addAllComponentsAsSubmodels(List<DtComponent> components) throws DtModelException
    {
        if (components == null) throw new DtModelException(new IString(CLASS, 41840,
                "Component list argument cannot be null."));
        if (components.size() == 0)
        {
            throw new DtModelException(new IString(CLASS, 16909,
                    "Component list argument does not contain any components."));
        }
        
        // Components are added one at a time. A failure stops the loop and leaves the earlier ones
        // added.
        Iterator<DtComponent> iter = components.iterator();
        while (iter.hasNext())
        {
            addComponentAsSubmodel(iter.next());
        }
    }

    /**
     * Remove all active submodels.
     * 
     * @throws DtModelException
     *             if a component does not exist as a submodel
     */
    public void clearSubmodelList() throws DtModelException
    {
        // The copy-on-write set iterates over a snapshot, so removing inside the loop is allowed.
        for (DtComponent submodelComp: subModelList) 
        {
            removeComponentAsSubmodel(submodelComp);
        }
    }

    /**
     * Gets the reference components, among the model event listeners, whose reference root is the given submodel root.
     * 
     * @param submodelRoot
     *            The root of a submodel in this model.
     * @return The list of components that have the input component as a reference root.
     * @throws DtModelException
     *             if the component is not the root of a submodel in this model
     */
    public Collection<DtComponent> getReferencesToSubmodel(DtComponent submodelRoot)
            throws DtModelException
    {
        if (subModelList.contains(submodelRoot))
        {
            ArrayList<DtComponent> parentComponents = new ArrayList<DtComponent>();
            Iterator<DtModelEventListener> listeners = dtModelEventListenerList.iterator();
            while (listeners.hasNext())
            {
                DtModelEventListener listener = listeners.next();
                // Only references that are registered model event listeners and whose location
                // type is 2 are found.
                if ((listener instanceof DtComponent) && ((DtComponent) listener).isReference())
                {
                    ReferenceLocation loc = ((DtComponent) listener).getReferenceLocation();
                    if (loc != null && loc.getType() == ReferenceLocation.TYPE_SUBMODEL)
                    {
                        if (((DtComponent) listener).getReferenceRoot() == submodelRoot)
                            parentComponents.add((DtComponent) listener);
                    }
                }
            }
            return parentComponents;
        }
        else
        // The component isn't the root of a submodel in this model.
        {
            throw new DtModelException(new IString(CLASS, 55838,
                    "Component is not the root of a submodel in this model: {0}",
                    submodelRoot.getName()));
        }
    }

    /**
     * Gets the runtime variables of the root component parameters with role 1 and mode 3 or 1, merged into a Context.
     * 
     * @return a context with the input variables.
     * @deprecated use getModelInputList instead
     */
    @Deprecated
    public Context getModelInputs() throws DtModelException, VariableException
    {
        DtComponent comp = getRootComponent();
        Context inputValue = new ContextImpl("");

        Iterator<DtVariable> iter = comp.getParameterList().iterator();
        while (iter.hasNext())
        {
            DtVariable e = iter.next();
            int mode = e.getMode();
            // This requires role 1 and mode 3 or 1. getModelInputList ignores the role and also
            // accepts mode 4.
            if (e.getRole() == Variable.ROLE_PARAMETER)
            {
                if (mode == 3 || mode == 1)
                {
                    inputValue.mergeVariable(e.getRuntimeVariable());
                }
            }
        }

        return inputValue;
    }

    /**
     * Gets the runtime variables of the root component parameters with mode 3, 1 or 4.
     * 
     * @return the collection of input variables.
     */
    public VariableCollection getModelInputList() throws DtModelException, VariableException
    {
        DtComponent comp = getRootComponent();

        RtVariableCollection input = new RtVariableCollection();
        Iterator<DtVariable> iter = comp.getParameterList().iterator();
        while (iter.hasNext())
        {
            DtVariable e = iter.next();
            int mode = e.getMode();
            if (mode == 3 || mode == 1
                    || mode == 4)
            {
                Variable v = e.getRuntimeVariable();

                input.addMember(v);
            }
        }
        return input;
    }

    /**
     * Sets the version resolution policy and resets the resolve-once scope.
     * @param policy
     *            VERSION_POLICY_RESOLVE_ONCE or VERSION_POLICY_RESOLVE_ALWAYS.
     */
    public static void setVersionPolicy(int policy)
    {
        // The value is not checked; an unknown policy makes later loads without a scope fail. The
        // shared scope is replaced even when the policy is unchanged, so later models do not share
        // resolutions with earlier ones. Both settings are static and apply to every manager.
        versionResolutionPolicy = policy;
        singleVersionScope = new VersionScopeImpl("DtModelManager resolve_once scope");
    }

    /**
     * @return the current version resolution policy.
     * @see com.elranex.sdk.model.DtModelManager#setVersionPolicy(int)
     */
    public static int getVersionPolicy()
    {
        return versionResolutionPolicy;
    }

    /**
     * Creates a new version scope to be used for version resolution during model creation. <br>
     * See {@link VersionScope} and {@link #getVersionPolicy()} for more information on version scopes.
     * 
     * @param scopeName
     *            A name or other label to allow the user to identify this scope.
     * @return A non-null instance of VersionScope.
     */
    public static VersionScope createVersionScope(String scopeName)
    {
        return new VersionScopeImpl(scopeName);
    }

    /**
     * Gets the version scope that was used when the model was loaded/created.
     * @return The scope used to resolve a load, or null.
     */
    public VersionScope getLoadedVersionScope()
    {
        return loadedVersionScope;
    }

    // ===============================================================================
    // ===================== Search Methods and objects  =============================
    // ===============================================================================
    /**
     * Performs the specified query with the specified search terms on a background thread and returns an id that identifies the search. Caller can use {@link DtModelManager#addModelSearchListener} to be
     * notified when objects matching the query are found.
     * 
     * @param criteriaList
     *            The list of search criteria.
     * @param searchTerm
     *            The term that matches the search criteria.
     * @param isRuntime
     *            True if the search is done in run mode.
     * 
     * @return long The ID that identifies this search task.
     * 
     */
    public long searchModel(List<ModelSearchCriteria> criteriaList, String searchTerm, boolean isRuntime)
    {
        ModelSearchThread search = new ModelSearchThread(rootComponent, isRuntime, criteriaList, searchTerm);
        // The search runs at minimum priority, and listeners are called on this background thread,
        // not on the caller's.
        Thread searchThread = new Thread(search, "Model Search Thread");
        searchThread.setPriority(Thread.MIN_PRIORITY);
        // Listeners tell searches apart by this ID, which is the construction time in
        // milliseconds.
        long id = search.getSearchId();

        searchThread.start();

        return id;
    }

    /**
     * fires the model search event to all the search listeners.
     * @param evt
     *            The event that will be distributed.
     */
    private void fireSearchEvent(ModelSearchEvent evt)
    {
        for (ModelSearchListener listener : dtModelSearchListenerList)
        {
            listener.foundElements(evt);
        }
    }

    /**
     * Checks if the component should be searched. Analysis references, components inside design plans, design plans outside run mode,
     * children of analysis references in run mode and single run design plan analyses in run mode are skipped.
     * 
     * @param comp
     *            The component that is to be checked.
     * @param runMode
     *            A boolean specifying whether the method is being called in Run Mode.
     */
    private static boolean isValidForRecursionAction(DtComponent comp, boolean runMode)
    {
        boolean isReference;
        boolean isDesignPlan;
        boolean isDesignPlanAnalysis;

        isReference = DtDesignPlan.isAnalysisReference(comp);
        isDesignPlan = DtDesignPlan.isDesignPlan(comp);
        isDesignPlanAnalysis = DtDesignPlan.isDesignPlanAnalysis(comp);

        boolean isDPSingleRun = false;
        if (isDesignPlanAnalysis)
        {
            try
            {
                isDPSingleRun = DtDesignPlan.getParentTaskPlan(comp).isSingleRun();
            }
            catch (DtModelException e)
            {
                // treat as not single run
            }

        }
        boolean isParentDesignPlan = false;
        boolean isParentReference = false;
        try
        {
            DtComponent parent = comp.getParentComponent();
            if (parent != null)
            {
                isParentDesignPlan = DtDesignPlan.isDesignPlan(parent);
                isParentReference = DtDesignPlan.isAnalysisReference(parent);
            }
        }
        catch (DtModelException e)
        {
            // keep the flags computed so far
        }

        // With runMode false, design plans are skipped and children of analysis references are
        // searched. With runMode true it is the reverse, and single-run design plan analyses are
        // skipped too. Analysis references and direct children of design plans are never searched.
        return !isReference && (!isDesignPlan || runMode) && (!isParentDesignPlan)
                && (!isParentReference || !runMode) && (!isDesignPlanAnalysis || !isDPSingleRun || !runMode);
    }

    /**
     * Performs a model search on a background thread. For each searched component with matches, and always for the root, a ModelSearchEvent is fired to the search listeners.
     */
    private class ModelSearchThread extends ApplyToModelHierarchy implements Runnable
    {

        private DtComponent rootComponent;
        private List<ModelSearchCriteria> criteriaList;
        private String searchTerm;
        private long searchId;
        private boolean isRuntime;

        public ModelSearchThread(DtComponent root, boolean isRuntime, List<ModelSearchCriteria> criteriaList, String searchTerm)
        {
            rootComponent = root;
            this.isRuntime = isRuntime;
            this.criteriaList = criteriaList;
            this.searchTerm = searchTerm;
            
            if (isRuntime)
            {
                // In run mode only workflow children are visited.
                doVisitOnlyWorkflowChildren();
            }
            searchId = System.currentTimeMillis();
        }

        public long getSearchId()
        {
            return searchId;
        }

        /**
         * Performs the search on its own thread.
         */
        @Override
        public void run()
        {
            try
            {
                traverse(rootComponent);
            }
            catch (Exception e)
            {
                SysLog.log(Log.ERROR, e, 
                        ResMgr.getMessage(DtModelManager.CLASS, 68415, "An error occurred while executing the search \"{0}\" with id {1}", searchTerm, Long.toString(searchId)));
            }
        }

        /** Performs no action. */
        protected boolean preRecursionAction(DtComponent comp) throws DtModelException, VariableException
        {
            return true; // Nothing to do here
        }

        /**
         * Searches the component and fires a search event if there are results or the component is the root.
         */
        protected void postRecursionAction(DtComponent comp) throws DtModelException, VariableException
        {
            if (comp == null)
            {
                return;
            }

            // Components rejected here are still traversed through; they are only not searched
            // themselves.
            if (!isValidForRecursionAction(comp, isRuntime))
                return;

            List<DtElementPath> searchResults = new ArrayList<DtElementPath>();

            searchResults.addAll(searchApprox(comp));
            searchResults.addAll(searchControlFlow(comp));
            searchResults.addAll(searchDataFlow(comp));
            searchResults.addAll(searchComponent(comp));
            searchResults.addAll(searchParameters(comp));

            boolean isRoot = comp == rootComponent;

            // Post-recursion reaches the root after its descendants. Its event, sent even without
            // matches, is the last one of the search.
            if (searchResults.size() > 0 || isRoot)
            { // Always fire event for root component!!
                ModelSearchEvent evt = new ModelSearchEvent(searchResults, searchId, isRoot);

                fireSearchEvent(evt);
            }
        }

        /**
         * Searches the active approximation of the component.
         * 
         * @param comp
         *            The component that is used to search its approximations.
         * @return A list that contains all the DtElementPaths that had a match to a search criteria.
         */
        private List<DtElementPath> searchApprox(DtComponent comp)
        {
            List<DtElementPath> returnList = new ArrayList<DtElementPath>();

            try
            {

                // Only the first path to the component is used as the base path.
                DtComponent[] pathToComp = comp.getPathList().get(0).getPath();
                DtApproximation approx = comp.getActiveApproximation();

                for (ModelSearchCriteria criteria : criteriaList)
                {
                    // The first matching criterion adds the element once, and the remaining
                    // criteria are not checked.
                    if (criteria.isMatch(approx, searchTerm))
                    {
                        returnList.addAll(getCompleteList(new DtElementPath(pathToComp, approx)));
                        break;
                    }
                }
            }
            catch (DtModelException e)
            {
                SysLog.log(Log.ERROR, e,
                        ResMgr.getMessage(CLASS, 56672, "An error occurred while executing the search \"{0}\" with id {1} for Approximations", searchTerm, Long.toString(searchId)));

            }

            return returnList;
        }

        /*
         * Searches the control flows of the component and returns the full paths of the matching flows.
         */
        private List<DtElementPath> searchControlFlow(DtComponent comp)
        {
            List<DtElementPath> returnList = new ArrayList<DtElementPath>();
            try
            {
                DtComponent[] pathToComp = comp.getPathList().get(0).getPath();
                Iterator flowIter = comp.getControlFlowIterator();
                while (flowIter.hasNext())
                {
                    DtControlFlow flow = (DtControlFlow) flowIter.next();
                    for (ModelSearchCriteria criteria : criteriaList)
                    {
                        if (criteria.isMatch(flow, searchTerm))
                        {
                            returnList.addAll(getCompleteList(new DtElementPath(pathToComp, flow)));
                            break;
                        }
                    }
                }

            }
            catch (DtModelException e)
            {

                SysLog.log(Log.ERROR, e,
                        ResMgr.getMessage(CLASS, 30549, "An error occurred while executing the search \"{0}\" with id {1} for Control Flows", searchTerm, Long.toString(searchId)));

            }
            return returnList;
        }

        /*
         * Searches the data flows of the component and returns the full paths of the matching flows.
         */
        private List<DtElementPath> searchDataFlow(DtComponent comp)
        {
            List<DtElementPath> returnList = new ArrayList<DtElementPath>();
            try
            {
                DtComponent[] pathToComp = comp.getPathList().get(0).getPath();
                Iterator flowIter = comp.getDataFlowIterator();
                while (flowIter.hasNext())
                {
                    DtDataFlow flow = (DtDataFlow) flowIter.next();
                    for (ModelSearchCriteria criteria : criteriaList)
                    {
                        if (criteria.isMatch(flow, searchTerm))
                        {
                            returnList.addAll(getCompleteList(new DtElementPath(pathToComp, flow)));
                            break;
                        }
                    }
                }

            }
            catch (DtModelException e)
            {

                SysLog.log(Log.ERROR, e,
                        ResMgr.getMessage(CLASS, 95836, "An error occurred while executing the search \"{0}\" with id {1} for Data Flows", searchTerm, Long.toString(searchId)));

            }
            return returnList;
        }

        /*
         * Matches the component itself against the criteria and returns its full path if it matches.
         */
        private List<DtElementPath> searchComponent(DtComponent comp)
        {
            List<DtElementPath> returnList = new ArrayList<DtElementPath>();
            try
            {

                for (ModelSearchCriteria criteria : criteriaList)
                {
                    if (criteria.isMatch(comp, searchTerm))
                    {
                        DtComponentPath path = comp.getPathList().get(0);
                        returnList.addAll(getCompleteList(new DtElementPath(path)));
                        break;
                    }
                }

            }
            catch (DtModelException e)
            {

                SysLog.log(Log.ERROR, e,
                        ResMgr.getMessage(CLASS, 60804, "An error occurred while executing the search \"{0}\" with id {1} for Component", searchTerm, Long.toString(searchId)));

            }
            return returnList;
        }

        /*
         * Searches the parameters of the component, including the members of aggregates, and returns the full paths of the matches.
         */
        private List<DtElementPath> searchParameters(DtComponent comp)
        {
            List<DtElementPath> returnList = new ArrayList<DtElementPath>();

            try
            {
                DtComponent[] pathToComp = comp.getPathList().get(0).getPath();
                List<DtComponent> pathToCompList = Arrays.asList(pathToComp);
                Iterator paramIter = comp.getParameterIterator();

                while (paramIter.hasNext())
                {
                    DtVariable param = (DtVariable) paramIter.next();
                    boolean isAgg = param.getStructure() == Variable.STRUCT_AGGREGATE;

                    // For aggregates, gatherAggregates adds references to the nested aggregate
                    // members themselves.
                    List<VariableReference> flatParamList = VariableUtil.flattenVariableToVariableReferenceList(param, true);
                    if (isAgg)
                    {
                        flatParamList.addAll(gatherAggregates((DtAggregateVariable) param));
                    }

                    for (VariableReference var : flatParamList)
                    {
                        DtVariable var1 = (DtVariable) var.getVariable();
                        int[] idx = var.getIndexes();
                        for (ModelSearchCriteria criteria : criteriaList)
                        {
                            if (criteria.isMatch(var1, idx, searchTerm))
                            {
                                DtModelElement[] path = null;
                                if (isAgg)
                                {
                                    // For aggregate parameters the path runs through the member's
                                    // variable path, not only the component path.
                                    List<DtModelElement> fullPathList = new ArrayList<DtModelElement>();
                                    fullPathList.addAll(pathToCompList);
                                    fullPathList.addAll(VariableUtil.getVariablePath(var1));
                                    path = fullPathList.toArray(new DtModelElement[fullPathList.size()]);
                                    returnList.addAll(getCompleteList(new DtElementPath(path, idx)));
                                }
                                else
                                {
                                    returnList.addAll(getCompleteList(new DtElementPath(pathToComp, var1, idx)));
                                }
                                break;
                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {

                SysLog.log(Log.ERROR, e,
                        ResMgr.getMessage(CLASS, 94476, "An error occurred while executing the search \"{0}\" with id {1} for Parameters", searchTerm, Long.toString(searchId)));

            }
            return returnList;
        }

        /**
         * Collects references to all nested aggregate members of the aggregate, recursively.
         */
        private List<VariableReference> gatherAggregates(DtAggregateVariable param)
        {
            List<VariableReference> aggregateList = new ArrayList<VariableReference>();
            try
            {
                Iterator<DtVariable> subParam = param.getMemberList().iterator();
                while (subParam.hasNext())
                {
                    try
                    {
                        DtVariable var2 = subParam.next();
                        if (var2.getStructure() == Variable.STRUCT_AGGREGATE)
                        {
                            // Depth-first: each nested aggregate is listed before its own nested
                            // members, so A{B{C}} gives B then C. Non-aggregate members are not
                            // added here.
                            aggregateList.add(new VariableReference(var2));
                            aggregateList.addAll(gatherAggregates((DtAggregateVariable) var2));
                        }

                    }
                    catch (VariableException e)
                    {
                        SysLog.log(Log.ERROR, e, ResMgr.getMessage(CLASS, 44861, ""));

                    }
                }

            }
            catch (VariableException e)
            {
                SysLog.log(Log.ERROR, e, ResMgr.getMessage(CLASS, 44861, ""));
            }

            return aggregateList;

        }

        // Expands the path through design plan analyses into the full paths of the matched element
        private List<DtElementPath> getCompleteList(DtElementPath path)
        {
            // Starts with one empty partial path. Each component of the original path is appended
            // to every partial path in turn. Design plan analyses first add extra steps, and in
            // run mode they multiply the number of paths.
            List<List<DtModelElement>> elemToApendList = new ArrayList<List<DtModelElement>>();

            elemToApendList.add(new ArrayList<DtModelElement>()); // start with one empty path
            DtComponent[] oldPath = path.getComponentPath().getPath();
            DtModelElement[] newPath = path.getPath();
            // remIndex counts the elements of the element path that lie beyond its component path.
            // For a parameter v of component C under root R, the component path is [R, C] and the
            // element path is [R, C, v]. So remIndex is 1, and v is copied onto the end of every
            // expanded path.
            int remIndex = newPath.length - oldPath.length;
            for (int i = 0; i < oldPath.length; i++)
            {
                if (DtDesignPlan.isDesignPlanAnalysis(oldPath[i]))
                {
                    try
                    {
                        DtDesignPlan dp = DtDesignPlan.getDesignPlan(oldPath[i]);
                        DtComponent root = dp.getRootTask();

                        if (isRuntime)
                        {// in run mode the paths go through the active design plan
                            DtComponent activeDP = dp.getActiveDesignPlan();

                            DtComponent[] components = DtUtils.orderChildComponentsByWorkflow(activeDP, false);

                            // Every partial path is multiplied by the active design plan's
                            // workflow children. With 2 partial paths and 3 children this gives 6
                            // paths. Each is extended by four elements: the root task, the active
                            // design plan, the child and the child's first component.
                            List<List<DtModelElement>> newElemAppendList = new ArrayList<List<DtModelElement>>();

                            for (List<DtModelElement> elemToAppend : elemToApendList)
                            {
                                for (int j = 0; j < components.length; j++)
                                {
                                    List<DtModelElement> reallyNewList = new ArrayList<DtModelElement>();
                                    // get first subtask
                                    DtComponent firstSubtask = components[j];
                                    // A child with no components throws here. newElemAppendList is
                                    // then discarded, and the partial paths stay as they were
                                    // before this analysis.
                                    DtComponent fltfSubtask = firstSubtask
                                            .getComponentList().get(0);
                                    reallyNewList.addAll(elemToAppend);

                                    reallyNewList.add(root);
                                    reallyNewList.add(activeDP);
                                    reallyNewList.add(components[j]);
                                    reallyNewList.add(fltfSubtask);
                                    newElemAppendList.add(reallyNewList);
                                }
                            }
                            elemToApendList = newElemAppendList;
                        }
                        else
                        {
                            // Analysis mode so add on the root task and the analysis reference
                            DtComponent dpRef = dp.getAnalysisReference();
                            // In analysis mode the number of paths stays the same. Each partial
                            // path gains the root task and the analysis reference.
                            for (List<DtModelElement> elemToAppend : elemToApendList)
                            {
                                elemToAppend.add(root);
                                elemToAppend.add(dpRef);
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        // On any failure the analysis component is still appended below, only
                        // without the extra steps.
                        SysLog.log(Log.ERROR, e, ResMgr.getMessage(CLASS, 93751, "Failed to construct the full path"));
                    }

                }
                // append normal path
                for (List<DtModelElement> elemToAppend : elemToApendList)
                {
                    // The original component always follows whatever steps were inserted for it,
                    // so the original order of the path is kept.
                    elemToAppend.add(oldPath[i]);
                }
            }
            // now append the last part
            List<DtElementPath> completePathList = new ArrayList<DtElementPath>();
            for (List<DtModelElement> elemToAppend : elemToApendList)
            {
                // The array is sized for the expanded partial path plus the remIndex tail
                // elements.
                DtModelElement[] completePath = new DtModelElement[elemToAppend.size() + remIndex];
                // List.toArray fills the front of the larger array and sets the slot right after
                // the list to null. The loop below overwrites that slot and the remaining ones
                // with the tail elements.
                elemToAppend.toArray(completePath);
                // add on the rest
                for (int i = 0; i < remIndex; i++)
                {
                    completePath[completePath.length - remIndex + i] = newPath[newPath.length - remIndex + i];
                }
                // Every expanded path carries the same array indexes as the original match.
                int[] indexes = path.getIndexes();
                DtElementPath newPath1 = new DtElementPath(completePath, indexes);

                completePathList.add(newPath1);
            }

            return completePathList;

        }

    }

    // ===============================================================================
    // ================== Statistics methods to support GUI ========================
    // ===============================================================================
    /**
     * Gets the content summary for the model.
     * 
     * @throws DtModelException
     */
    public ContentsSummary getModelContentsSummary() throws DtModelException, VariableException
    {
        return new TraverseModelForSummary().getModelContentsSummary(rootComponent);
    }

    /**
     * An ApplyToModelHierarchy subclass traverser that counts up the # of components, # of parameters and # of files for the model hierarchy.
     */
    private static class TraverseModelForSummary extends ApplyToModelHierarchy
    {
        private static final int INVALID = 0;
        private static final int VALID_EXPLORATION = 1;
        private static final int VALID_OTHER = 2;
        private int numComps = 0;
        private int numHiddenComps = 0;
        private int numParams = 0;
        private int numScalarParams = 0;
        private int numArrayParams = 0;
        private int numArrayElems = 0;
        private int numAggParams = 0;
        private int numFiles = 0;
        private int numInternalFiles = 0;
        private int numExternalFiles = 0;

        public TraverseModelForSummary()
        {
            doTraverseSurrogates();
            doVisitOnlyWorkflowChildren();
        }

        protected boolean preRecursionAction(DtComponent comp) throws DtModelException,
                VariableException
        {
            if (comp == null)
                return false;

            int valid = 0;
            // Components classified INVALID add nothing but are still recursed into.
            if ((valid = isValidForContentsSummary(comp)) == INVALID)
                return true; // not counted, but still recursed into

            // Surrogates and VALID_EXPLORATION components count as hidden, the rest as visible.
            // All of them add their parameters and files.
            if (comp.getSurrogateOf() != null)
            {
                numHiddenComps++;
            }
            else if (valid == VALID_EXPLORATION)
                numHiddenComps++;
            else
            {
                numComps++;
            }
            ContentsSummary summary = comp.getComponentContentsSummary();
            numParams += summary.getNumParameters();
            numScalarParams += summary.getNumScalarParameters();
            numArrayParams += summary.getNumArrayParameters();
            numArrayElems += summary.getNumArrayElements();
            numAggParams += summary.getNumAggregateParameters();
            numFiles += summary.getNumFiles();
            numInternalFiles += summary.getNumInternalFiles();
            numExternalFiles += summary.getNumExternalFiles();

            return true;
        }

        /*
         * Classifies the component for the contents summary.
         * 
         * @param comp
         *            Component to be validated
         * @return INVALID if the component is not counted, VALID_EXPLORATION if it is counted as hidden, VALID_OTHER otherwise
         */
        private int isValidForContentsSummary(DtComponent comp)
        {
            if (DtDesignPlan.isAnalysisReference(comp))
                return INVALID;

            boolean isDesignPlanAnalysis = DtDesignPlan.isDesignPlanAnalysis(comp);
            if (isDesignPlanAnalysis)
            {
                return INVALID;
            }

            boolean isDesignPlan = DtDesignPlan.isDesignPlan(comp);
            boolean isParentDesignPlan = false;
            boolean isParentReference = false;
            boolean isGrandParentDesignPlan = false;
            boolean isGrandParentReference = false;
            try
            {
                DtComponent compParent = comp.getParentComponent();
                if (compParent != null)
                {
                    isParentDesignPlan = DtDesignPlan.isDesignPlan(compParent);
                    isParentReference = DtDesignPlan.isAnalysisReference(compParent);
                    DtComponent compGrandParent = compParent.getParentComponent();
                    if(compGrandParent != null)
                    {
                        isGrandParentDesignPlan = DtDesignPlan.isDesignPlan(compGrandParent);
                        isGrandParentReference = DtDesignPlan.isAnalysisReference(compGrandParent);
                    }
                }
            }
            catch (DtModelException e)
            {
                // keep the flags computed so far
            }
            
            // A component directly under a design plan is not counted unless it is itself a design
            // plan or that parent is an analysis reference. A component one level further down,
            // whose parent is not a design plan but whose grandparent is a non-reference design
            // plan, is counted as hidden.
            if(!isDesignPlan && isParentDesignPlan && !isParentReference)
                return INVALID;
            else if (!isParentDesignPlan && isGrandParentDesignPlan && !isGrandParentReference) 
                return VALID_EXPLORATION;
            else
            return VALID_OTHER;
        }

        protected void postRecursionAction(DtComponent comp) throws DtModelException,
                VariableException
        {
        }

        public ContentsSummary getModelContentsSummary(DtComponent comp) throws DtModelException,
                VariableException
        {
            traverse(comp);

            ContentsSummaryImpl summary = new ContentsSummaryImpl();
            summary.setNumComponents(numComps);
            summary.setNumHiddenComponents(numHiddenComps);
            summary.setNumParameters(numParams);
            summary.setNumScalarParameters(numScalarParams);
            summary.setNumArrayParameters(numArrayParams);
            summary.setNumArrayElements(numArrayElems);
            summary.setNumAggParameters(numAggParams);
            summary.setNumFiles(numFiles);
            summary.setNumInternalFiles(numInternalFiles);
            summary.setNumExternalFiles(numExternalFiles);

            return (ContentsSummary) summary;
        }
    }

    /**
     * Returns the root DtModelManager.
     */
    public DtModelManager getRootModelManager()
    {
        return rootModelManager;
    }

    /**
     * Sets the root DtModelManager.
     * 
     * @param manager
     *            the root model manager
     */
    public void setRootModelManager(DtModelManager manager)
    {
        rootModelManager = manager;
    }

    /**
     * Gets the script that is embedded into the model
     * @return ModelScript
     */
    public ModelScript getCustomizationScript()
    {
        return customizationScript;
    }

    /**
     * Sets the script that is embedded into the model.
     * @param script
     */
    public void setCustomizationScript(ModelScript script)
    {
        this.customizationScript = script;
    }

    /*
     * A class that traverses the model and creates JobViewData for the entire model
     */
    private static class GetJobViewDataForAllComponents extends ApplyToModelHierarchy
    {
        // the complete jobViewData Object
        private JobViewDataImpl jobViewData = new JobViewDataImpl();

        public GetJobViewDataForAllComponents()
        {
            doTraverseLibraryModels();
            doVisitEveryPathToSubModelRoot();
            doTraverseSurrogates();
        }

        /**
         * Adds the sharable and non-sharable job view data of the component to the jobViewData object.
         * Does not recurse into references whose library fetch mode is not 0.
         */
        protected boolean preRecursionAction(DtComponent comp) throws DtModelException, VariableException
        {
            try
            {
                String model_id = comp.getID(); 
                String comp_path = getCompPath();                 
                ResultsDataFilter filter = FRAPIUtils.getResultsDataFilter(getDtComponentPath());

                // Filter values are stored per component path and are shared by all jobs created
                // at that location.
                ComponentJobViewDataSharableImpl jobDataSharable = ((DtComponentImpl) comp).getJobViewData(comp_path);
                // Setting the filter values shared by all jobs created
                // at this location in the model hierarchy.
                jobDataSharable.setShowParetoPointsOnly(filter.isShowParetoPointsOnly());
                jobDataSharable.setShowExactRunsOnly(filter.isShowExactRunsOnly());
                jobDataSharable.setFeasibilityGradeFilter(filter.getGradeFilter());
                
                // The minMax filter values keyed by the variables' full path names
                Map minMaxMap = new HashMap();
                for (Iterator i = filter.getMinMaxHash().entrySet().iterator(); i.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) i.next();
                    String fullPathName = ((VariableDescriptor) entry.getKey()).getVariableMetaData().getFullPathName();
                    ValueMinMax minMaxValue = ((ValueMinMax) entry.getValue());
                    // Null min/max values are skipped. Keys are the variables' full path names.
                    if (minMaxValue != null)
                        minMaxMap.put(fullPathName, minMaxValue);
                }
                jobDataSharable.setMinMaxMap(minMaxMap);

                // Map of the parameters' full paths to their ProblemInfo
                Map formulationMap = new HashMap();
                Collection flattenParams = VariableUtil.flattenVariableCollectionToVariableReferenceList(comp.getParameterList(), true);
                for (Iterator i=flattenParams.iterator(); i.hasNext();)
                {
                    VariableReference vRef = (VariableReference) i.next();
                    ProblemInfo problem_data = vRef.getProblemInfo();
                    if (problem_data != null)
                        formulationMap.put(vRef.getFullPathName(), problem_data);
                }
                jobDataSharable.setFormulationMap(formulationMap);
                
                this.jobViewData.add(model_id, comp_path, jobDataSharable);

                // The iteration path strings of the points excluded by the filter
                ResultCache rsCache = ResultCache.getInstance(SysPSE.getPSE().getUserId());
                List excludePoints = new ArrayList();
                List tempList = filter.getExcludePoints();
                for (int i=0; i<tempList.size(); i++)
                {
                    long[] intList = (long[]) tempList.get(i);
                    if (intList != null)
                    {
                        for (long pointId : intList)
                        {
                            RowDescriptor row = rsCache.getRowDescriptorByRowId(pointId);
                            if (row != null)
                                excludePoints.add(row.getPathDescriptor().getIterPathString());
                        }
                    }
                }
                ComponentJobViewDataNonSharableImpl nonSharable = new ComponentJobViewDataNonSharableImpl(model_id, comp_path, excludePoints);
                this.jobViewData.add(model_id, comp_path, nonSharable);

            }
            catch (PSEException e)
            {
                throw new DtModelException(e, new IString(CLASS, 40228, "Error traversing model."));
            }
            catch (ResultException e)
            {
                throw new DtModelException(e, new IString(CLASS, 40228, "Error traversing model."));
            }

            if (comp.isReference())
            {
                ReferenceLocation refLoc = comp.getReferenceLocation();
                // Descent stops below references whose library fetch mode is not 0, after their
                // own data has been recorded.
                if (refLoc != null && refLoc.getLibraryFetchMode() != ReferenceLocation.FETCH_BEFORE_RUN)
                    return false;
            }

            return true;
        }

        public JobViewData getJobViewData()
        {
            return this.jobViewData;
        }

        protected void postRecursionAction(DtComponent comp) throws DtModelException, VariableException
        {
            // Nothing to do here
        }

    }

    /**
     * Returns a JobViewData object for the entire model
     * @return JobViewData
     * @throws DtModelException
     */
    public JobViewData getJobViewData() throws DtModelException
    {
        GetJobViewDataForAllComponents traverser = new GetJobViewDataForAllComponents();

        try
        {
            traverser.traverse(this);
        }
        catch (VariableException e)
        {
            throw new DtModelException(e, new IString(CLASS, 69992, "Failed to create JobViewData for model."));
        }
        JobViewData jobViewData = traverser.getJobViewData();
        
        // save the model directory as well
        File modelDir = this.getModelDirectory();
        // The stored directory is what createModel restores when the model is loaded with this job
        // view data.
        if (modelDir != null)
            jobViewData.setModelDir(modelDir.getPath());
        return jobViewData;
    }

    public ModelLoadOptions getModelLoadOptions() throws DtModelException
    {
        // A manager whose root manager is another instance always answers with the root's options.
        // Its own setModelLoadOptions value is then never returned.
        if (rootModelManager != null && rootModelManager != this) return rootModelManager.getModelLoadOptions();

        return saveModelLoadOptions;
    }

    public void setModelLoadOptions(ModelLoadOptions options) throws DtModelException
    {
        this.saveModelLoadOptions = options;
    }

    /**
     * Fires a model event signalling that the job view data of the component changed.
     */
    public static void setJobViewDataChanged(DtComponent cmp) throws DtModelException {
        // Change type 46 leaves the modified flag as it is. During a transaction the event is held
        // back like any other.
        cmp.getModelManager().fireModelEvent(
            new DtModelEvent(cmp, 3, 46, null, null)
        );
    }
}
