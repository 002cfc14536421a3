package com.elranex.sdk.model;

import com.elranex.common.IconUtils;
import com.elranex.common.i18n.IString;
import com.elranex.common.utils.IntegerFactory;
import com.elranex.library.exception.AccessControlException;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtModelConstraintException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelParseException;
import com.elranex.sdk.model.exceptions.DtNotAModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;
import com.elranex.system.sdk.model.ModelPropertiesSAXHandler;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Encapsulates Model properties, which are attributes that can only pertain to a model's
 * root (non-composite or composite) component. These include properties such
 * as <code>modelName</code>, <code>modelVersion</code>,
 * <code>modelSeedValue</code>, etc.  Properties non-component may not be
 * changed after the {@link DtModel} is constructed; only reading is
 * allowed.</p>
 * <br>
 * Model properties consist of the following:
 * <ol>
 * <li>ID</I> - A unique alphanumeric identifier for the Model.  The ID
 *            must be unique for all models in the Library.</li>
 * <li><I>Name</I> - A meaningful name for the Model.  The Model need
 *                   not have a unique name.</li>
 * <li><I>Version</I> - A version string of the model (OPTIONAL).  No
 *                      uniqueness is required.</li>
 * <li><I>Icon</I> - A small Image automatically attached to the
 *                   Model.  The image is used to help categorize the
 *                   Model in GUI applications.  The image consists
 *                   of a <code>modelIconStringSize</code> value and a
 *                   <code>modelIconString</code> value.  The first value,
 *                   <code>modelIconStringSize</code>, is the length of
 *                   the <code>modelIconString</code>.  The second value
 *                   is the array of bytes that make up the GIF image
 *                   which is converted to a String.  A program like
 *                   IXSetModelImage, can be used to read in a
 *                   GIF image and encode it as <code>modelIconString</code>.</li>
 * <li><i>Description</i> - A brief description of the Model (OPTIONAL).</li>
 * <li><I>Run Model Directory</I> - The directory that actually
 *                                  contains the Model code (OPTIONAL).  If
 *                                  this directory is left blank then no
 *                                  model (nor the directory itself) will
 *                                  be physically copied to runtime execution
 *                                  space.  (An execution or run time, dynamic,
 *                                  library directory, defined in the user's
 *                                  iGATE preferences configuration file, will
 *                                  be automatically entered into the  model's
 *                                  properties once it has been initiated in
 *                                  the runtime library.)</li>
 * <li><I>useSubdir</I> - A flag indicating whether the model
 *                        parameters will be saved to a subdirectory
 *                        <i>ModelID</i><code>.data</code>.  If
 *                        <code>Run Model Directory</code> is left blank
 *                        then <I>useSubdir</I> cannot be changed.</li>
 * <li><I>generateReport</I> - A flag indicating whether a
 *                        (HTML-formatted) report will be generated.</li>
 * <li><I>seedValue</I>- A long value that can be used to set the seed
 *                       value if <i>useFixedSeed</i> is set to be
 *                       <code>true</code>.  If <i>useFixedSeed</i>
 *                       is <code>false</code> then this seed value is ignored.</li>
 * <li><I>useFixedSeed</I> - A flag indicating whether a fixed seed
 *                           is being used for the seed of the random
 *                           number generator.</li>
 * <li><I>dbLookupMode</I> - A value indicating what mode should
 *                           be used for Database Lookup.  This can
 *                           be either OFF (0), THIS_JOB (1), or ALL_JOBS (2).</li>
 * <li><I>dbLookupIgnoreFiles</I> - A value indicating whether DB Lookup should ignore
 *                                  model files when comparing jobs.  (Mostly used internally.)</li>
 * <li><I>saveResultsToDisk</I> - An event flag string indicating the events for which
 *                                a model will save its results to disk.</li>
 * </ol> <br>
 * <p>The model ID and a minimal model properties can be assigned either
 * from {@link DtModelBuilder}, when creating the model from scratch, or from the
 * constructor inside <code>DtModel.fetch()</code>.</p>
 */
public class ModelProperties implements DtModelEventListener {
    private final static transient Class CLASS = ModelProperties.class;
    
    // XML TAGS
    
    /** A set of model properties <code>{&lt;Properties&gt;}</code>. */
    public static final String MODEL_PROPERTIES             = "Properties";
    
    /** The model ID property <code>{&lt;modelId&gt;}</code>. */
    public static final String MODEL_PROPERTY_ID            = "modelId";
    /** The model name property <code>{&lt;modelName&gt;}</code>. */
    public static final String MODEL_PROPERTY_NAME          = "modelName";
    /** The model version property <code>{&lt;modelVersion&gt;}</code>. */
    public static final String MODEL_PROPERTY_VERSION       = "modelVersion";
    /** The model icon string property <code>{&lt;modelIcon&gt;}</code>. */
    public static final String MODEL_PROPERTY_ICON          = "modelIcon";
    /** The workflow icon string property if provided.*/
    public static final String MODEL_PROPERTY_WORKFLOW_ICON = "workflowIcon";
    /** The model description property <code>{&lt;modelDescription&gt;}</code>. */
    public static final String MODEL_PROPERTY_DESCRIPTION   = "modelDescription";
    /** The model run directory property <code>{&lt;modelRunDir&gt;}</code>. */
    public static final String MODEL_PROPERTY_RUN_MODEL_DIR = "modelRunDir";
    /** The model subdirs enabled property <code>{&lt;modelIsSubDirsEnabled&gt;}</code>. */
    public static final String MODEL_PROPERTY_IS_SUB_DIRECTORIES_ENABLED  = "modelIsSubDirsEnabled";
    /** The model seed value property <code>{&lt;modelSeedValue&gt;}</code>. */
    public static final String MODEL_PROPERTY_SEED_VALUE    = "modelSeedValue";
    /** The model uses a fixed seed value <code>{&lt;modelUseFixedSeed&gt;}</code>. */
    public static final String MODEL_PROPERTY_USE_FIXED_SEED= "modelUseFixedSeed";
    /** Whether to generate a report <code>{&lt;modelGenerateReport&gt;}</code>. */
    public static final String MODEL_PROPERTY_GENERATE_REPORT="modelGenerateReport";
    /** DB Lookup use setting, a lublMode value <code>{&lt;modelDBLookupMode&gt;}</code>. */
    public static final String MODEL_PROPERTY_DB_LOOKUP_MODE= "modelDBLookupMode";
    /** DB Lookup Ignore Files setting, a lublIgnoreFiles value <code>{&lt;modelDBLookupIgnoreFiles&gt;}</code>. */
    public static final String MODEL_PROPERTY_DB_LOOKUP_IGNORE_FILES= "modelDBLookupIgnoreFiles";
    /** saveResultsToDisk, an event flags string <code>{&lt;modelSaveResultsToDisk&gt;}</code>. */
    public static final String MODEL_PROPERTY_SAVE_RESULTS_TO_DISK= "modelSaveResultsToDisk";
    /** The model approximation state property <code>{&lt;modelApproxState&gt;}</code>. */
    public static final String MODEL_PROPERTY_APPROX_STATE = "modelApproxState";
    
    /** Model Approximation State: none */
    public static final int MODEL_APPROX_NONE     = 0;
    /** Model Approximation State: active */
    public static final int MODEL_APPROX_ACTIVE   = 1;
    /** Model Approximation State: inactive */
    public static final int MODEL_APPROX_INACTIVE = 2;
    
    /** DB Lookup setting, model property value: unset */
    public static final int MODEL_DBLUMODE_UNSET      = -1;
    /** DB Lookup setting, model property value: off */
    public static final int MODEL_DBLUMODE_OFF        = 0;
    /** DB Lookup setting, model property value: this job */
    public static final int MODEL_DBLUMODE_THIS_JOB   = 1;
    /** DB Lookup setting, model property value: all jobs */
    public static final int MODEL_DBLUMODE_ALL_JOBS   = 2;
    /** DB Lookup ignore files setting, model property value: unset */
    public static final int MODEL_DBLU_IGNORE_FILES_UNSET= 1<<24;
    /** DB Lookup ignore files setting, model property value: none/off (default) */
    public static final int MODEL_DBLU_IGNORE_FILES_NONE = 0;
    /** DB Lookup ignore files setting, model property value: all/on (internal only) */
    public static final int MODEL_DBLU_IGNORE_FILES_ALL  = -1;

    // Localized property names used in error messages
    private static final String mIDStr   = ResMgr.getMessage(CLASS, 44910, "ID");
    private static final String mNameStr = ResMgr.getMessage(CLASS, 27368, "name");

    /** Unique identifier that defines a model in a library. */
    private String modelID;
    /** Model name. */
    private String modelName = "";
    /** Model version. */
    private Version modelVersion = Version.UNKNOWN;
    /** Model icon. */
    private ImageIcon modelIcon = null;
    /** Model icon encoded as a string. */
    private String modelIconString = null;
    /** Workflow design icon. */
    private ImageIcon workflowIcon = null;
    /** Workflow icon encoded as a string. */
    private String workflowIconString = null;

    /** Model description. */
    private String modelDescription = "";
    /** User-specified directory name for runtime model location. */
    private String modelRunModelDir = "";
    /** Flag value indicating whether subdirectories are enabled or not.  DEFAULT: from preferences, true if unset.*/
    private boolean modelIsSubDirsEnabled =
        PreferencesMgr.getBoolean("Model_Properties", "modelCreateSubDirs", true);
    /** Flag value indicating whether a model's random # seed is set or not.  DEFAULT: false.*/
    private boolean modelUseFixedSeed =
        PreferencesMgr.getBoolean("Model_Properties", "modelUseFixedSeed", false);
    /** Flag value indicating whether the model generates a (HTML-formatted) report.  DEFAULT: false.*/
    private boolean modelGenerateReport =
        PreferencesMgr.getBoolean("Model_Properties", "modelGenerateReport", false);
    /** Saved results event flags string values.  Default:  "" (length 0). */
    private String modelSaveResultsToDisk = "";
    /** Model seed value:  If one wants to get repeated execution values of a model,
        this variable is there to set a particular seed value (given by the user).  The
        seed value for the random number generator is input with this variable.  (It will
        only be used if the random # seed is set.)*/
    private long modelSeedValue= System.currentTimeMillis();
    /** DB Lookup Use setting.  Use one of the MODEL_DBLUMODE_ constants.  DEFAULT: MODEL_DBLUMODE_OFF.*/
    private int modelDBLookupMode = MODEL_DBLUMODE_OFF;
    /** DB Lookup Ignore Files setting.  (Support for this model property value is for internal use only.)*/
    private int modelDBLookupIgnoreFiles = MODEL_DBLU_IGNORE_FILES_NONE;
    /** The model manager. */
    private DtModelManager manager = null;
    /** Flag indicating whether the model properties can be changed. */
    private boolean readonly = false;

    /** A hashtable of icons in various sizes that can be used in a model
     * tree, if so desired. */
    private HashMap<Integer, ImageIcon> iconHash = null;
    /** A hashtable of Workflow icons in various sizes that can be used in a model
     * tree, if so desired. */
    private HashMap<Integer, ImageIcon> workflowIconHash = null;
    
    /** Stores the state of approximation within the model */
    private int modelApproximationState = MODEL_APPROX_NONE;
    
    /** The list of listeners registered with this model. */
    private transient Vector listenerList;

    
    /**
     * Constructs an empty ModelProperties
     * (after the model has been created).
     */
    public ModelProperties(DtModelManager manager) {
        setModelManager(manager);
    }

    /**
     * Constructs a copy of ModelProperties, with model manager set.
     */
    public ModelProperties(ModelProperties p) {
        // Registers this copy as a listener on the same manager. The listeners, scaled-icon caches
        // and read-only flag are not copied, so the copy starts writable with no listeners.
        setModelManager(p.manager);
        
        modelID = p.modelID;
        modelName = p.modelName;
        modelVersion = p.modelVersion;
        modelIcon = p.modelIcon;
        modelIconString = p.modelIconString;
        workflowIcon = p.workflowIcon;
        workflowIconString = p.workflowIconString;
        modelDescription = p.modelDescription;
        modelRunModelDir = p.modelRunModelDir;
        modelIsSubDirsEnabled = p.modelIsSubDirsEnabled;
        modelUseFixedSeed = p.modelUseFixedSeed;
        modelGenerateReport = p.modelGenerateReport;
        modelSeedValue = p.modelSeedValue;
        modelDBLookupMode = p.modelDBLookupMode;
        modelDBLookupIgnoreFiles = p.modelDBLookupIgnoreFiles;
        modelSaveResultsToDisk = p.modelSaveResultsToDisk;
        modelApproximationState = p.modelApproximationState;
    }

    /**
     * Returns the model ID string. This property is mandatory.
     *
     * @return the model ID.
     * @throws DtModelException if the model ID is not set.
     */
    public String getModelId()
        throws DtModelException
    {
        // An ID of length 0 or 1 counts as undefined, so a single-character ID can be stored but
        // never read back.
        if (modelID == null || modelID.length() <= 1)
            throw new DtModelException(new IString(CLASS, 33173,
                                       "Model ID is not defined."));

        return modelID;
    }

    /**
     * Sets the <I>Model ID</I> property of the <code>ModelProperties</code>.
     * Model ID must be unique, for all models that will reside
     * in the same Library.  This method cannot be used if the model is locked.
     *
     * @param value the <I>Model ID</I> a new value for
     *        the <code>modelID</code> property.
     * @throws DtModelException the model is locked to changes.
     * @throws DtModelConstraintException if the model ID could not be
     *         set because the <var>value</var> is too long.
     */
    public void setModelId(String value)
        throws DtModelException
    {
        checkReadOnly();
        modelID = checkValue(mIDStr, 130, value);
    }

    /**
     * Returns the model name.
     *
     * @return the model name.
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Sets the model name.
     *
     * @param value the new model name.
     * @throws DtModelException if the name contains illegal
     *         characters, or the model is locked to changes.
     * @throws DtModelConstraintException if the <var>value</var>
     *         is longer than 130 bytes.
     */
    public void setModelName(String value)
        throws DtModelException
    {
        checkReadOnly();
        value = checkValue(mNameStr, 130, value);
        // An empty or null name is ignored silently, and the previous name stays in place.
        if (value.length() < 1) {
            // Do not allow to set an empty value
            return;
        }
        
        // Legality is checked after the length check, so an over-long name reports the length
        // error first.
        if (!DtModelManager.isLegalModelName(value)) {
            throw new DtModelException(new IString(CLASS, 3281,
              "Cannot set model name - \"{0}\" contains illegal characters.",
                                       value));
        }

        String oldModelName = modelName;
        modelName = value;
        fireEventIfObjectChanged(17, oldModelName, modelName);
    }

    /**
     * Returns the model version.
     *
     * @return the model version.
     */
    public Version getModelVersion() {
        return modelVersion;
    }

    /**
     * Sets the model version.
     *
     * @param modelVersion the new model version.
     * @throws DtModelException if the <var>modelVersion</var>
     *         is invalid or the model is locked to changes.
     */
    public void setModelVersion(Version modelVersion)
        throws DtModelException
    {
        checkReadOnly();

        if (!Version.isLegalVersion(modelVersion) || !modelVersion.isSpecific())
            throw new DtModelException(new IString(CLASS, 51133,
                                       "Cannot change model version - fully-specified version not given."));

        Version oldModelVersion = this.modelVersion;
        this.modelVersion = modelVersion;
        fireEventIfObjectChanged(18, oldModelVersion, this.modelVersion);
    }

    /**
     * Returns the model icon encoded as a string.
     *
     * @return the model icon as an encoded string.
     */
    public String getModelIconString() {
        return modelIconString;
    }

    /**
     * Returns the model icon as an image icon.
     *
     * @return the model icon converted to an image icon.
     * @throws DtModelException if the icon could not be
     *         converted to an image icon.
     */
    public ImageIcon getModelIcon()
        throws DtModelException
    {
        if (modelIcon == null && modelIconString != null)
            modelIcon = IconUtils.decodeStringAsIcon(modelIconString);

        return modelIcon;
    }

    /**
     * Returns the model icon as an image icon of the given size.
     *
     * @param size size of the icon in pixels
     * @return the model icon converted to an image icon.
     * @throws DtModelException if the icon could not be
     *         converted to an image icon.
     */
    public ImageIcon getModelIcon(int size)
        throws DtModelException
    {
        // This reads the field rather than calling getModelIcon(), so it returns null until the
        // icon has been decoded by getModelIcon() or a setter.
        ImageIcon icon = modelIcon;
        if (icon == null)
            return null;
        
        // If already same size, use base icon
        if (icon.getIconHeight() == size)
            return icon;

        if (iconHash == null)
            iconHash = new HashMap<Integer, ImageIcon>();

        // If the icon of this size does not yet exist, create and cache it.
        Integer key = new Integer(size);
        icon = iconHash.get(key);
        if (icon == null) {
            // modelIcon is non-null here, so getModelIcon() simply returns it without decoding
            // again.
            BufferedImage sbi = IconUtils.createBufferedImageFromImage(getModelIcon().getImage());
            BufferedImage scaledImg = IconUtils.scaleImageAndMakeRenderable(sbi, size, Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledImg);
            iconHash.put(key, icon);
        }
        
        return icon;
    }

    /**
     * Sets the model icon from a file.
     *
     * @param path the icon file path. If <code>null</code>, ignore.
     * @throws DtModelException if the operation fails or the model is locked to changes.
     */
    public void setModelIconFromFile(String path)
        throws DtModelException
    {
        checkReadOnly();
        
        if (path == null)
            return;

        // The file is encoded and then decoded, so modelIcon always matches modelIconString. This
        // path fires no change event.
        modelIconString = IconUtils.encodeIconFileAsString(new File(path));
        modelIcon = IconUtils.decodeStringAsIcon(modelIconString);
    }

    /**
     * Sets the model icon string property.
     *
     * @param value the model icon as an encoded string.
     * @throws DtModelException if the operation fails or the model is locked to changes.
     */
    public void setModelIconString(String value)
        throws DtModelException
    {
        checkReadOnly();

        // A change is detected by string equality, with null handled on both sides. Setting the
        // same string again does nothing.
        boolean changed = (value == null ? modelIconString != null : !value.equals(modelIconString)); 
        modelIconString = value;
        if (changed) {
            // Scaled icons cached from the old image are discarded so getModelIcon(int) rescales
            // the new one.
            if (iconHash != null) {
                // Clear out the hashtable of (previous) icon sizes.
                iconHash.clear();
                iconHash = null;
            }
            
            ImageIcon oldIcon = modelIcon;
            // If decoding fails, the new string is kept, modelIcon keeps the old image, and no
            // event fires. A DtModelException from a listener is swallowed here too.
            try {
                // Preset icon at this point; ensures model has a valid icon string
                modelIcon = IconUtils.decodeStringAsIcon(modelIconString);
                
                fireEvent(19, oldIcon, modelIcon);
            } catch( Throwable t ) {  
                // Ignore an undecodable icon string
            }
        }
    }

    /**
     * Sets the model icon as an image icon.
     *
     * @param icon the desired icon
     * @throws DtModelException the model is locked to changes.
     * @deprecated This method is no longer supported. Model icon is not set.
     */
    @Deprecated
    public void setModelIcon(ImageIcon icon)
        throws DtModelException
    {
        SysLog.log(Log.INFO, "Operation no longer supported: ModelProperties.setModelIcon(ImageIcon).");    
    }

    /**
     * Returns the model description.
     *
     * @return the model description.
     */
    public String getModelDescription() {
        return modelDescription;
    }

    /**
     * Sets the model description.
     *
     * @param description the new model description.
     * @throws DtModelException if the model is locked to changes.
     */
    public void setModelDescription(String description)
        throws DtModelException
    {
        checkReadOnly();
        if (description == null)
            description = "";

        String oldModelDescription = modelDescription;
        modelDescription = description;
        fireEventIfObjectChanged(20,
            oldModelDescription, modelDescription);
    }

    /**
     * Returns the path
     * in model library where the model's underlying Java source files reside.
     *
     * @return path to model directory.
     */
    public String getModelRunDir() {
        return modelRunModelDir;
    }

    /**
     * Sets the path in the model
     * library where the model's underlying Java source files reside.
     *
     * @param runModelDir (library-relative) path to the model directory.
     * @throws DtModelException if the model is locked to changes.
     */
    public void setModelRunDir(String runModelDir)
        throws DtModelException
    {
        checkReadOnly();
        if (runModelDir == null)
            runModelDir = "";

        String oldModelRunDir = modelRunModelDir;
        modelRunModelDir = runModelDir;
        fireEventIfObjectChanged(
            27,
            oldModelRunDir,
            modelRunModelDir);
    }

    /**
     * Checks whether subdirectories for the runtime library are enabled or not.
     *
     * @return <code>true</code> if subdirectories are enabled;
     *         <code>false</code> if not enabled.
     */
    public boolean isSubDirsEnabled() {
        return modelIsSubDirsEnabled;
    }

    /**
     * Allows user to change the value of the <i>useSubdir</i> flag.
     * Has no effect if the run model directory is not set.
     *
     * @param enabled new value of <i>useSubdir</i>.
     * @throws DtModelException if the model is locked to changes.
     */
    public void enableSubDirs(boolean enabled)
        throws DtModelException
    {
	checkReadOnly();
        
        // Don't enable subdirs if modelRunModelDir isn't set to
        // non-default directory.
        if ((modelRunModelDir == null) ||
            (modelRunModelDir.equals("")))
            return;

        boolean oldModelIsSubDirsEnabled = modelIsSubDirsEnabled;
        modelIsSubDirsEnabled = enabled;

        fireEventIfObjectChanged(28,
            oldModelIsSubDirsEnabled, modelIsSubDirsEnabled);
    }

    /**
     * Returns the seed value for the model.
     * For this seed value to be used, the method, setUseFixedSeed(),
     * must be invoked with its boolean parameter set to <code>true</code>.
     *
     * @return the seed value for model.
     * */
    public long getModelSeedValue() {
        return modelSeedValue;
    }

    /**
     * Sets the model seed value.
     *
     * @param value the new seed value.
     * @throws DtModelException if the model is locked to changes.
     */
    public void setModelSeedValue(long value)
        throws DtModelException
    {
	checkReadOnly();

        long oldModelSeedValue = modelSeedValue;
        modelSeedValue = value;
        fireEventIfObjectChanged(29, new Long(oldModelSeedValue), new Long(modelSeedValue));
    }

    /**
     * Checks whether fixed seed is used for the model.
     *
     * @return <code>true</code> if a  fixed seed value is used;
     *         <code>false</code> if not used.
     */
    public boolean isUseFixedSeedEnabled() {
        return modelUseFixedSeed;
    }

    /**
     * Allows user to change the seed used for the random number generator
     * during runtime analysis of the model.
     *
     * @param enabled if <code>true</code> use a fixed seed value for the
     *        random number generator during runtime analysis;
     *        if <code>false</code> allow seed value itself to vary.
     * @throws DtModelException the model is locked to changes.
     */
    public void setUseFixedSeed(boolean enabled)
        throws DtModelException
    {
	checkReadOnly();

	boolean oldModelUseFixedSeed = modelUseFixedSeed;
        modelUseFixedSeed = enabled;
        fireEventIfObjectChanged(30, oldModelUseFixedSeed, modelUseFixedSeed);
    }

    /**
     * Checks whether a report is to be generated to accompany the
     * model.
     *
     * @return <code>true</code> if a report will be formed after
     *         the model is analyzed;
     *         <code>false</code> if no report will be generated.
     */
    public boolean isGenerateReportEnabled() {
        return modelGenerateReport;
    }

    /**
     * Sets whether a report is generated for the model at its completion.
     *
     * @param enabled if <code>true</code> a report will
     *        be formed after a runtime analysis
     *        is complete;
     *        if <code>false</code> no report will be generated.
     * @throws DtModelException the model is locked to changes.
     */
    public void setGenerateReport(boolean enabled)
        throws DtModelException
    {
	checkReadOnly();

	boolean oldGenerateReport = modelGenerateReport;
        modelGenerateReport = enabled;
        fireEventIfObjectChanged(41, oldGenerateReport, modelGenerateReport);
    }

    /**
     * Returns the current setting of the modelSaveResultsToDisk setting.
     * 
     * @return current saved results event flags
     * */
    public String getSaveResultsToDisk() {
        return modelSaveResultsToDisk;
    }

    /**
     * Sets the Save Results To Disk (flags setting) using the given flags string.
     * 
     * @param eventFlags new save results to disk event flags value. (<code>null</code> is stored as "".)
     * @throws DtModelException the model is locked to changes.
     */
    public void setSaveResultsToDisk(String eventFlags)
        throws DtModelException
    {
	checkReadOnly();
	
	if (eventFlags == null) {
        eventFlags = "";
	}
	
    String oldEventFlags = modelSaveResultsToDisk;
    modelSaveResultsToDisk = eventFlags;
    
    fireEventIfObjectChanged(42, oldEventFlags, modelSaveResultsToDisk);
    }
    
    /**
     * Returns the current setting of the DB Lookup Use setting, which
     * is tied to the LUBLMODE setting in variable properties
     * This value will be from one of the ModelProperties.MODEL_DBLUMODE_ constants. 
     *  
     * @return current DB Lookup Use mode setting
     * */
    public int getModelDBLookupMode() {
        return modelDBLookupMode;
    }

    /**
     * Sets the DB Lookup Use setting
     *
     * @param dbLookupMode - new DB Lookup Use value, using one of the constants,  MODEL_DBLUMODE_.
     * @throws DtModelException the model is locked to changes, or the value is illegal.
     */
    public void setModelDBLookupMode(int dbLookupMode)
        throws DtModelException
    {
	checkReadOnly();

    // Validation runs only when the value differs. Passing the current value never throws, and any
    // real change must be OFF, THIS_JOB or ALL_JOBS; UNSET (-1) is rejected.
    if (dbLookupMode != modelDBLookupMode) {
        Integer newValF = IntegerFactory.create(dbLookupMode);
        if (dbLookupMode < MODEL_DBLUMODE_OFF || dbLookupMode > MODEL_DBLUMODE_ALL_JOBS)
            throw new DtModelException(new IString(CLASS, 29067,
            "Illegal DB lookup mode value \"{0}\".", newValF));

        Integer oldValF = IntegerFactory.create(modelDBLookupMode);
        modelDBLookupMode = dbLookupMode;
        // fireEvent is called directly because inequality was already tested above.
        fireEvent(31, oldValF, newValF);
    }
    }
    
    /**
     * Returns the current setting of the DB Lookup Ignore Files setting, which
     * is tied to the LUBLIGNOREFILES setting in variable properties.  Used to ignore
     * model files during the DB lookup.
     * This value will be from one of the ModelProperties.MODEL_DBLU_IGNORE_FILES_ 
     * constants.  Note that the only values that can be set are NONE (0) and
     * ALL (-1). 
     *  
     * @return current DB Lookup Ignore Files setting
     * */
    public int getModelDBLookupIgnoreFiles() {
        return modelDBLookupIgnoreFiles;
    }

    /**
     * Sets the DB Lookup Ignore Files setting
     *
     * @param dbLookupIgnoreFiles - new DB Lookup Ignore Files value, using one of the constants,  MODEL_DBLU_IGNORE_FILES_.
     * @throws DtModelException the model is locked to changes, or the value is illegal.
     */
    public void setModelDBLookupIgnoreFiles(int dbLookupIgnoreFiles)
        throws DtModelException
    {
	checkReadOnly();

    if (dbLookupIgnoreFiles != modelDBLookupIgnoreFiles) {
        Integer newValF = IntegerFactory.create(dbLookupIgnoreFiles);
        // Only NONE (0) and ALL (-1) are accepted. UNSET (1<<24) is rejected as a new value.
        if (dbLookupIgnoreFiles != MODEL_DBLU_IGNORE_FILES_ALL  && dbLookupIgnoreFiles != MODEL_DBLU_IGNORE_FILES_NONE)
            throw new DtModelException(new IString(CLASS, 77728,
            "Illegal DB lookup ignore files value \"{0}\".", newValF));

        Integer oldValF = IntegerFactory.create(modelDBLookupIgnoreFiles);
        modelDBLookupIgnoreFiles = dbLookupIgnoreFiles;
        fireEvent(45, oldValF, newValF);
    }
    }

    /**
     * Get the model manager that holds the model.
     * 
     * @return model manager the model manager
     */
    public DtModelManager getModelManager() {
        return manager;
    }
    
    /**
     * Adds a model event listener to the model properties.
     *
     * @param mel the model listener to add.
     */
    public void addModelEventListener(DtModelEventListener mel) {
        if (listenerList == null) {
            listenerList = new Vector(1, 1);
        }
        // Duplicates, compared by equals, are not added, so a listener is notified once per event.
        if (!listenerList.contains(mel)) {
            listenerList.add(mel);
        }
    }

    /**
     * Removes a model event listener from the model properties.
     *
     * @param mel the model listener to remove.
     */
    public void removeModelEventListener(DtModelEventListener mel) {
    	// Removing from a list that was never created does nothing.
    	if (listenerList == null) return;
        listenerList.removeElement(mel);
    }

    /**
     * Returns whether or not the model properties are protected
     * from changes.
     * 
     * @return <code>true</code> if the model properties cannot be 
     *          changed, <code>false</code> otherwise.
     */
    public boolean isReadOnly() {
        return readonly;
    }
    
    /**
     * Protects the model properties from being changed.
     * After having invoked this method, no property values
     * can change or be added.  The only values that can
     * be retrieved are those previously defined. 
     */
    public void setReadOnly() {
    	readonly = true;
    }
    
    /**
     * Checks that the properties are changable.
     * 
     * @throws DtModelException if the properties are not changeable.
     */
    private void checkReadOnly()
        throws DtModelException
    {
        // Once setReadOnly has been called, every setter throws here and nothing resets the flag.
        if(readonly) {
    	    throw new DtModelException(new IString(CLASS, 57674,
    	           "Model properties cannot be changed."));
        }
    }
    
    /**
     * Checks the value of a property.
     * 
     * @param name name of the property to check.
     * @param length maximum length in bytes of the value.
     * @param value value of the property to check.
     * @return the value of the property, or "" if <code>value</code> is <code>null</code>.
     * @throws DtModelException if check fails.
     */
    private String checkValue(String name, int length, String value)
        throws DtModelException
    {
        // null is normalized to "", so callers never store a null ID or name.
        if (value == null) {
            value = ""; 
        } else if (value.getBytes().length > length) {
            throw new DtModelConstraintException(new IString(CLASS, 26477,
                "Model {0} cannot be longer than {1} characters.",
                name,
                IntegerFactory.create(length)));
        }
        
        return value;
    }
    
    /**
     * Fires an event if respective model property has changed.
     * 
     * @param eventEnum the code of the event to fire.
     * @param oldValue the old value of the property that has changed.
     * @param newValue the new value of the property that has changed.
     * @throws DtModelException if the property modification results into invalid model.
     */
    protected void fireEventIfObjectChanged(int eventEnum, Object oldValue, Object newValue) throws DtModelException {
        if (listenerList == null) {
            return;
        }
        // oldValue must not be null when listeners exist. Callers normalize strings to "" and box
        // primitives first for this reason.
        if (!oldValue.equals(newValue)) {
            fireEvent(eventEnum, oldValue, newValue);
        }
    }
    
    /**
     * Fires a model properties related event.
     * 
     * @param eventEnum the code of the event to fire.
     * @param oldValue the old value of the property that has changed.
     * @param newValue the new value of the property that has changed.
     * @throws DtModelException if the property modification results into invalid model.
     */
    protected void fireEvent(int eventEnum, Object oldValue, Object newValue)
        throws DtModelException
    {
        // This check must come before the manager is used. Properties parsed from a stream have a
        // null manager, and with no listeners this returns first.
        if (listenerList == null) {
            return;
        }
        // Events raised during a transaction, or when there is no root component, are dropped here
        // rather than queued.
        if (manager.isInTransaction()) {
             return;
        }
        DtComponent rootComp = manager.getRootComponent();
        if (rootComp == null) {
        	return;
        }
        Object[] listeners = null;
        // Listeners are copied under the lock, so a listener may add or remove listeners while it
        // is being notified without disturbing this loop.
        synchronized(this) {
            if (listenerList != null) {
                listeners = listenerList.toArray();
            }
        }
        // Event type 12: property change
    	DtModelEvent mev = new DtModelEvent(rootComp, 12,
            eventEnum, oldValue, newValue, manager);

        for (int i = 0; listeners != null && i < listeners.length; i++) {
            DtModelEventListener el = (DtModelEventListener)listeners[i];
            try {
                // A VariableException from one listener is rethrown as DtModelException, and
                // listeners after it in the array are not notified.
                el.modelChanged(mev);
            } catch (com.elranex.sdk.vars.VariableException e) {
                throw new DtModelException(e);
	        }
        }
    }

    /**
     * Returns a <code>ModelProperties</code> object parsed out of the bytes.
     * 
     * Associated model is <code>null</code>.
     * @param in data source
     * @return the properties
     * @throws DtModelException on error
     */
    public static ModelProperties getModelProperties(InputStream in)
        throws DtModelException
    {
        ModelPropertiesSAXHandler handler = new ModelPropertiesSAXHandler();
        try {
            // mark/reset is needed to peek at the header and then rewind, so streams without mark
            // support are wrapped.
            if (!in.markSupported()) in = new BufferedInputStream(in);

            // Peek at the first bytes to detect the data format
            byte[] bytes = new byte[8];
            in.mark(bytes.length);
            // Any source shorter than 8 bytes is rejected before format detection.
            if (in.read(bytes, 0, bytes.length) < bytes.length) {
                throw new DtModelParseException(new IString(CLASS, 32645,
                     "Data source is too short to contain model XML."));
            }

            in.reset();

            // "PK" starts a zip archive. Only the first entry is read, and the inner data is then
            // re-peeked with the same 8-byte check.
            if (bytes[0] == (byte)'P'
                && bytes[1] == (byte)'K') {
                // Zipped Model Format
                ZipInputStream zis = new ZipInputStream(in);
                zis.getNextEntry();
                in = new BufferedInputStream(zis);
                in.mark(bytes.length);
                if (in.read(bytes, 0, bytes.length) < bytes.length) {
                    throw new DtModelParseException(new IString(CLASS, 32645,
                         "Data source is too short to contain model XML."));
                }
                in.reset();
            } // else - Assume not zipped
            
            // The stream must begin with exactly "<?xml". A byte-order mark or leading whitespace
            // fails this test and is reported as not a model.
            if (bytes[0] == (byte)'<'
                && bytes[1] == (byte)'?'
                && bytes[2] == (byte)'x'
                && bytes[3] == (byte)'m'
                && bytes[4] == (byte)'l') {
                // We have an XML text stream
            } else {
                throw new DtNotAModelException(
                     new IString(CLASS, 7565,
                                 "Data source does not contain XML at all."));
            }

            InputSource source = new InputSource(in);
           
            SAXParser parser = new SAXParser();
            // Do not resolve external entities or load external DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           
            parser.setContentHandler(handler);
            
            parser.parse(source);

        } catch (IOException e) {
            throw new DtModelException(e, new IString(CLASS, 98065,
                          "Failed to confirm data source contains model XML."));

        } catch (SAXException e) {
            // If exception was thrown that the parsing was done, ignore the exception
            // Otherwise report the error
            if (!handler.modelIsDone) {
                // The handler can end parsing early by throwing once it has read the properties.
                // When modelIsDone is set, that exception counts as success.
                throw new DtModelException(e,
                          new IString(CLASS, 82452, "Failed to parse model XML bytes."));
            }
        } finally {
        	// This closes the caller's stream (through any wrappers) on every path, including the
        	// File and byte[] overloads.
        	if (in != null) {
                try {
					in.close();
				} catch (IOException e) {
				}
        	}
        }

        // A null result means the handler found no model ID. The values below go through the
        // public setters, so each is checked the same way as a normal edit. setReadOnly must stay
        // last, because every setter calls checkReadOnly and would throw once the object is
        // locked.
        ModelProperties props = null;
        if (handler.modelID != null)
        {
            // The cast selects the DtModelManager constructor, since a bare null would match both
            // constructors. With no manager and no listeners, fireEvent returns before it reaches
            // the manager.
            props = new ModelProperties((DtModelManager)null);
            props.setModelId(handler.modelID);
            props.setModelName(handler.modelName);
            // A version string that is not fully specified makes setModelVersion throw, and the
            // whole parse fails.
            props.setModelVersion(toVersion(handler.modelVersion));
            // Undecodable icon strings are ignored, so a bad icon never prevents reading the other
            // properties.
            try {
                props.setModelIconString(handler.modelIcon);
            } catch(Exception e) {
            }
            try {
                props.setWorkflowIconString(handler.workflowIcon);
            } catch(Exception e) {
            }
            props.setModelDescription(handler.modelDescription);
            props.setModelRunDir(handler.modelRunModelDir);
            
            String subdirs = handler.modelIsSubDirsEnabled;
            if(subdirs != null && subdirs != "") {
                // The parsed flag is written straight to the field first. enableSubDirs returns
                // early when modelRunModelDir is empty, and the stored value would then be lost.
                // This relies on setModelRunDir having run above.
                props.modelIsSubDirsEnabled = Boolean.valueOf(subdirs).booleanValue();
                props.enableSubDirs(props.modelIsSubDirsEnabled);
            }
            try {
                String seedValue = handler.modelSeedValue;
                if(seedValue != null && seedValue != "") {
                    props.setModelSeedValue(Long.parseLong(seedValue));
                }
            } catch(NumberFormatException e) {
                // If the seed text does not parse, the current time is stored instead of the
                // construction-time default.
                props.setModelSeedValue(System.currentTimeMillis());
            }
            
            String fixedSeed = handler.modelUseFixedSeed;
            if(fixedSeed != null && fixedSeed != "") {
                // The field is assigned before the setter is called, so old and new values are
                // equal and no change event fires.
                props.modelUseFixedSeed = Boolean.valueOf(fixedSeed).booleanValue();
                props.setUseFixedSeed(props.modelUseFixedSeed);
            }
            
            String report = handler.modelGenerateReport;
            if(report != null && report != "") {
                props.modelGenerateReport = Boolean.valueOf(report).booleanValue();
                props.setGenerateReport(props.modelGenerateReport);
            }
            
            String save = handler.modelSaveResultsToDisk; 
            if (save != null) {
            	// Surrounding whitespace is removed from the event flags, and a missing element
            	// leaves the "" default.
            	save = save.trim();
    			props.setSaveResultsToDisk(save);
            }
            try {
                String modeStr = handler.modelDBLookupMode;
                if(modeStr != null && modeStr != "") {
                	int mode = Integer.parseInt(modeStr);
                	props.setModelDBLookupMode(mode);
                }
            } catch(NumberFormatException e) {
            	// Only unparsable text falls back to OFF. A number outside 0..2 still throws from
            	// the setter.
            	props.setModelDBLookupMode(MODEL_DBLUMODE_OFF);
            }
            
            try {
                String ignoreStr = handler.modelDBLookupIgnoreFiles;
                if(ignoreStr != null && ignoreStr != "") {
                	int mode = Integer.parseInt(ignoreStr);
                	props.setModelDBLookupIgnoreFiles(mode);
                }
            } catch(NumberFormatException e) {
            	props.setModelDBLookupIgnoreFiles(MODEL_DBLU_IGNORE_FILES_NONE);
            }
           
            try {
                String approxState = handler.modelApproximationState;
                int state;
                // The emptiness test trims but parseInt does not. Padded text such as " 1"
                // therefore falls back to MODEL_APPROX_NONE.
                if(approxState != null && approxState.trim().length() > 0) {
                    state = Integer.parseInt(approxState);
                    props.setModelApproximationState(state);
                }
            } catch(NumberFormatException e) {
                props.setModelApproximationState(MODEL_APPROX_NONE);
            }
            
            // Set the properties read-only
            props.setReadOnly();
            
        } // end valid id block of code

        return props;
    }

    /**
     * Returns a <code>ModelProperties</code> object parsed out of a file.
     * 
     * Associated model is <code>null</code>.
     * @param file model file
     * @return the properties
     * @throws DtModelException on error
     */
    public static ModelProperties getModelProperties(File file)
        throws DtModelException
    {
        FileInputStream fis;
		try {
			// Opening failures are wrapped. The stream is closed by the InputStream overload.
			fis = new FileInputStream(file); 
	        return getModelProperties(fis);
		} catch (FileNotFoundException e) {
            throw new DtModelException(e, new IString(CLASS, 16007,
                    "Unable to get model properties from file \"{0}\"",
                    file.getAbsoluteFile()));
		}
    }

    /**
     * Returns a <code>ModelProperties</code> object parsed out of the bytes.
     * 
     * Associated model is <code>null</code>.
     * @param bytes model bytes
     * @return the properties
     * @throws DtModelException on error
     */
    public static ModelProperties getModelProperties(byte[] bytes)
        throws DtModelException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return getModelProperties(bais);
    }

    /**
     * Create model properties for a LibraryRecord
     * @param libRec
     * @return the properties object
     * @throws DtModelException if creation failed
     */
    public static ModelProperties getModelProperties(LibraryRecord libRec)
        throws DtModelException
    {
        String name = libRec.getFolderPathAndObjectName();
        try {
            // Bytes already held by the record are used. Otherwise they are fetched from the
            // library for the record's own version.
            byte[] bytes = libRec.getBytes();
            if (bytes == null) {
                // Fetch the model bytes from the library
                bytes = SysLibrary.getLibrary().fetch(name, libRec.getVersion(), true).getBytes();
            }
            
            return getModelProperties(new ByteArrayInputStream(bytes));
          
        } catch (AccessControlException e) {
            throw new DtAccessControlException(e,
                new IString(CLASS, 28496,
                            "User does not have permission to extract properties of model {0}.",
                            name));
            
        } catch(LibraryException e) {
            throw new DtModelException(e, new IString(CLASS, 78297,
                                                "Model properties cannot be extracted from published object."));
        }
    }
    
    /**
     * Create properties for the model of a given DtComponent 
     * 
     * @param component takes properties from DtComponent
     * @return the properties object
     * @throws DtModelException if creation failed
     */
    public static ModelProperties getModelProperties(DtComponent component)
        throws DtModelException
    {
        DtModelManager dtModelManager = component.getModelManager();
        if (dtModelManager == null) {
            throw new DtModelException(new IString(CLASS, 18895,
                "Cannot get model properties - component \"{0}\" is not in a model.",
                component.getName()));
        }
        // Works on a copy, so changes for a subtree never touch the model's own properties.
        ModelProperties props = new ModelProperties(dtModelManager.getModelProperties());
        
        if (component != dtModelManager.getRootComponent()) {
            // The description is formatted from props.modelName before the name is replaced below.
            // Reordering these would insert the submodel name instead.
            props.modelDescription = ResMgr.getMessage(CLASS, 59401,
                "This is a component subtree of model \"{0}\".", props.modelName);
            props.modelID = component.getID();
            props.modelName = ResMgr.getMessage(CLASS, 68474, 
                "Submodel: {0}", DtModelManager.makeLegalModelName(component.getName()));
            props.modelGenerateReport = false;
            
            // Use the component's "fiper" view icon, if it exists, as the model icon.
            String chartIcon = component.getViewData("fiper", "icon");
            try {
                // Only modelIcon is replaced. modelIconString keeps the whole model's string, so
                // the two can differ for a subtree.
                props.modelIcon = IconUtils.decodeStringAsIcon(chartIcon);
            } catch(Exception e) {
                // do nothing; attribute remains unset
            }
           
        }
        return props;
    }

    /**
     * Converts a version string to a <code>Version</code>.
     * 
     * @param str the version string to convert.
     * @return the created <code>Version</code>.
     * @throws DtModelException if creation fails.
     */
    private static Version toVersion(String str) throws DtModelException {
        // A VersionException is wrapped so callers see only DtModelException.
        try {
            return Version.create(str);
        } catch (VersionException e) {
            throw new DtModelException(e);
        }
    }
    
    /**
     * Returns the state of approximation for this model.
     * It should be one of:
     *   MODEL_APPROX_NONE
     *   MODEL_APPROX_ACTIVE
     *   MODEL_APPROX_INACTIVE
     * @return The state of approximation for this model 
     */
    public int getModelApproximationState() {
        return modelApproximationState;
    }

    /**
     *  Sets the state of approximation for this model
     *  Any invalid values will result in MODEL_APPROX_NONE
     * @param value One of MODEL_APPROX_NONE | ACTIVE | INACTIVE
     */
    public void setModelApproximationState(int value) throws DtModelException {
        checkReadOnly();
        switch(value) {
            case MODEL_APPROX_NONE:
            case MODEL_APPROX_ACTIVE:
            case MODEL_APPROX_INACTIVE:
                break;

            // Unknown values are coerced to MODEL_APPROX_NONE rather than rejected, e.g. 5 is
            // stored as 0.
            default:
                value = MODEL_APPROX_NONE;
                break;
        }
        
        int oldState = modelApproximationState;
        this.modelApproximationState = value;
        // Each state change fires event 44. On a read-only object, checkReadOnly throws before any
        // change.
        fireEventIfObjectChanged(44, new Integer(oldState), new Integer(modelApproximationState));
    }
    
    /**
     * Sets the model manager and ensures that we will
     * only be registered with the current modelManager. 
     * 
     * @param modelManager model manager holding this model.
     *      Can be <code>null</code>. 
     */
    private void setModelManager(DtModelManager modelManager) {
        // Deregisters from the previous manager first so the object is registered with at most one
        // manager.
        if (this.manager != null) {
            this.manager.removeModelEventListener(this);
        } 
        this.manager = modelManager;
        if (this.manager != null) {
            this.manager.addModelEventListener(this);
        }
    }
    
    /* (non-Javadoc)
     * @see com.elranex.sdk.model.DtModelEventListener#modelChanged(com.elranex.sdk.model.DtModelEvent)
     */
    @Override
    public void modelChanged(DtModelEvent event) throws DtModelException,
            com.elranex.sdk.vars.VariableException {
        // Event type 10: accumulated model update
        if (event.getEventType() == DtModelEvent.MODEL_UPDATED) {
            // Event type 10 carries a batch, and each accumulated event is handled one at a time.
            handleModelUpdate(event);
        } else {
            handleModelEvent(event);
        }
    }

    /**
     * Handles a group model event. Identifies individual
     * events in the group and handles individual events.
     * 
     * @param event the group event to handle.
     */
    private void handleModelUpdate(DtModelEvent event) {
        // This is the code to handle a model update command:
        List acc = new ArrayList(event.getAccumulatedEvents());
        if (acc == null) {
            return;
        }
        Iterator it = acc.iterator();
        while (it.hasNext()) {
            DtModelEvent evt = (DtModelEvent) it.next();
            // Each event is handled in turn. An error in one is logged by handleModelEvent and
            // does not stop the rest.
            handleModelEvent(evt);
        }
    }
    
    /**
     * Handles one individual model event.  Only changes to the root
     * component's approximations are handled.  If these change the state
     * of the model, modelApproximationState gets set.
     * 
     * @param event the event to handle.
     */
    private void handleModelEvent(DtModelEvent event) {
        try {
            // Change type 21: approximation changed
            if(event.getModelElement() == manager.getRootComponent() &&
                event.getChangeType() == DtModelEvent.CHANGED_ACTIVE_APPROX) {
         
                    // Approximation state change management
                handleApproxChange(event);
            }
        } catch(DtModelException e) {
            // Errors are logged and not propagated, so a read-only copy that cannot record an
            // approximation change does not break event delivery.
            SysLog.log(Log.ERROR, e,
                       new IString(CLASS, 31440,
                                   "Error handling a model event in Model Properties"));
        }
    }
    
    /**
     * Handle a change to/from an approx state in the model's root.
     * @param event
     */
    private void handleApproxChange(DtModelEvent event)
        throws DtModelException
    {
        DtComponent rootComp = manager.getRootComponent();
        
    	// The same root and change-type test is repeated so this method stays correct if it is
    	// called directly.
    	if(event.getModelElement() == rootComp &&
            event.getChangeType() == DtModelEvent.CHANGED_ACTIVE_APPROX) {
            
            int state = MODEL_APPROX_NONE;
            
            // An active approximation, or failing that an active subflow approximation, makes the
            // state ACTIVE.
            DtApproximation activeApprox = rootComp.getActiveApproximation();
            if (activeApprox == null) {
                activeApprox = rootComp.getActiveSubflowApproximation();
            }
    	    
    	    // Look for an Approximation, and set Approx mode appropriately
    	    if(activeApprox == null) {
                // With none active, any defined approximation gives INACTIVE, and an empty or null
                // list gives NONE.
                List appxList = rootComp.getApproximationList();
                if ( (appxList != null) &&
                     (appxList.size() > 0) ) {
                    state = MODEL_APPROX_INACTIVE;
                 } else {
                     state = MODEL_APPROX_NONE;
                 }
            } else {
                state = MODEL_APPROX_ACTIVE;
            }
    	    
    	    // Set the approximation state to the state determined above
    	    // [This will throw an exception if the model is read only]
    	    setModelApproximationState(state);
    	}
    }
    
    /**
     * Returns an encoded workflow icon as a string, if available.
     * If the string doesn't exist, a null string is returned.
     * @return String the encoded workflow icon as a string, or null
     */
    public String getWorkflowIconString() {

        return workflowIconString;
    }

    /**
     * Returns the workflow icon as an ImageIcon.
     * If it has not already been created from the string, it will be
     * created at first-request.
     * <p>
     * If the workflow has no icon, <code>null</code> is returned.
     * <p>
     * @throws DtModelException 
     */
    public ImageIcon getWorkflowIcon() throws DtModelException 
    {
        // The icon is decoded lazily on first request and then reused until the field is replaced.
        if(workflowIcon == null && workflowIconString != null) {
            workflowIcon = IconUtils.decodeStringAsIcon(workflowIconString);
        }
        
        return workflowIcon;
    }

    /**
     * Returns an ImageIcon for the workflow icon scaled to the given pixel size.
     * @param size
     * @return the ImageIcon, or null
     * @throws DtModelException
     */
    public ImageIcon getWorkflowIcon(int size)
        throws DtModelException
    {
        // This reads the field, so it returns null until getWorkflowIcon() has decoded the string
        // once.
        ImageIcon icon = workflowIcon;
        if (icon != null) {

            // If the icon is already of the correct size, return it.
            if(icon.getIconHeight() != size) {

                if (workflowIconHash == null) {
                    // Create the cache on first use.
                    workflowIconHash = new HashMap<Integer, ImageIcon>();
                }

                // Scaled workflow icons are cached per requested size, separately from the model
                // icon cache.
                Integer key = new Integer(size);
                icon = workflowIconHash.get(key);
                
                // If the scaled icon doesn't exist, create it
                if(icon == null) {
                    
                    BufferedImage sbi = IconUtils.createBufferedImageFromImage(getWorkflowIcon().getImage());
                    BufferedImage ssbi = IconUtils.scaleImageAndMakeRenderable(sbi, size, Image.SCALE_SMOOTH);
                    icon = new ImageIcon(ssbi);
                    
                    workflowIconHash.put(key, icon);
                }
                
            }
        }
        
        return icon;
    }

    /**
     * Sets the string representation of the model workflow icon.
     * @param value
     * @throws DtModelException 
     */
    public void setWorkflowIconString(String value) throws DtModelException {
        
        checkReadOnly();
        
        boolean changed = (value == null ? workflowIconString != null : !value.equals(workflowIconString)); 
        // Only the string is stored. A workflow icon already decoded stays in workflowIcon, and no
        // event fires.
        workflowIconString = value;
    }

}
