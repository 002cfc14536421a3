package com.elranex.sdk.approximation;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;

/**
 * Base class for approximation techniques that obtain their data by sampling. It holds the
 * shared constants and state for sampling-based approximations, plus the logic that copies
 * settings between plug-ins and loads the configuration from plug-in properties.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique {

    /**
     * CLASS must stay declared above the static message prefixes below, because static
     * initializers run in textual order and those prefixes pass CLASS to ResMgr.getMessage while
     * the class loads.
     */
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    // values from the runtime configuration
    public static final String SAMPLING_TYPE = "Sampling Method";
    public static final String ERROR_SAMPLING_TYPE = "Error Sampling Method";

    public static final int SAMPLING_TYPE_RANDOM = 0;
    public static final int SAMPLING_TYPE_DATAFILE = 1;
    public static final int SAMPLING_TYPE_DOE = 2;
    public static final int SAMPLING_TYPE_REUSE = 3;
    public static final int SAMPLING_TYPE_HISTORY = 4;

    public static final int MAX_DATA_VALS = 200000;
    public static final int MAX_TIME = 3600000;

    public static final String NUM_RANDOM_POINTS = "NumRandomPoints";
    public static final String NUM_ERROR_POINTS = "NumErrorPoints";
    public static final String NUM_CROSS_VALIDATION_POINTS = "NumCrossValidationPoints";

    public static final String RANDOM_SAMPLING_TIME = "RandomSamplingTime";
    public static final String ERROR_SAMPLING_TIME = "ErrorSamplingTime";
    public static final String RANDOM_SAMPLING_TIME_UNITS = "RandomSamplingTimeUnits";
    public static final String ERROR_SAMPLING_TIME_UNITS = "ErrorSamplingTimeUnits";

    /**
     * These values are stored in the *_SAMPLING_TIME_UNITS properties.
     */
    public static final int TIME_UNITS_SECONDS = 0;
    public static final int TIME_UNITS_MINUTES = 1;
    public static final int TIME_UNITS_HOURS   = 2;

    public static final String RANDOM_USE_NUM_POINTS = "RandomUseNumPoints";
    public static final String ERROR_USE_NUM_POINTS = "ErrorUseNumPoints";

    public static final String RANDOM_SEED_VALUE = "RandomSeed";
    public static final String ERROR_SEED_VALUE = "ErrorSeed";
    public static final String CROSS_VALIDATION_SEED_VALUE = "CrossValidationSeed";

    public static final String DATA_FILE_NAME = "DataFileName";
    public static final String ERROR_DATA_FILE_NAME = "ErrorDataFileName";

    public static final String DATA_FILE_PARM_TAG = "DataFileParmTag";
    public static final String ERROR_DATA_FILE_PARM_TAG = "ErrorDataFileParmTag";

    public static final String DATA_FILE_TYPE = "DataFileType";
    public static final String ERROR_DATA_FILE_TYPE = "ErrorDataFileType";
    public static final String UPDATE_BASELINES = "UpdateBaselines";

    // Values for DATA_FILE_TYPE and ERROR_DATA_FILE_TYPE
    public static final int DATA_FILE_STATIC = 0;
    /**
     * These values are stored in the DATA_FILE_TYPE and ERROR_DATA_FILE_TYPE properties and
     * compared as ints in configure.
     */
    public static final int DATA_FILE_DYNAMIC = 1;
    public static final int DATA_FILE_FILE_PARAMETER = 2;

    // Data file parameter IDs and names for dynamic generation of the parameters.
    private static final String DATA_FILE_PARAMETER_ID_PREFIX = "InitDataForApproximation_";
    private static final String DATA_FILE_PARAMETER_NAME_PREFIX =
            ResMgr.getMessage(CLASS, 87471, "Initialization Data for ");
    private static final String ERROR_DATA_FILE_PARAMETER_ID_PREFIX =
            "ErrorDataForApproximation_";
    private static final String ERROR_DATA_FILE_PARAMETER_NAME_PREFIX =
            ResMgr.getMessage(CLASS, 27792, "Error Analysis Data for ");

    // values from the runtime area
    public static final String SAMPLING_POINTS = "SamplingPoints";
    public static final String ERROR_POINTS = "ErrorPoints";

    // Tag for the data from a history file.
    public static final String HISTORY_DATA = "HistoryData";

    // Attributes of downselected data.
    public static final String INPUT_VALS = "InputValues";
    public static final String INPUT_VALS_AS_STRING = "InputValsAsString";
    public static final String OUTPUT_VALS = "OutputValues";
    public static final String OUTPUT_VALS_AS_STRING = "OutputValsAsString";
    public static final String APPROX_VALS = "ApproxValues";
    public static final String APPROX_VALS_AS_STRING = "ApproxValsAsString";

    // configuration property for baseline values selected by user
    public static final String BASELINE = "Baseline";
    public static final String REL_MOVE_LIMIT = "Move Limit (%)";
    public static final String MIN_MOVE_LIMIT = "Minimum Move Limit";

    public static final String USE_RANGE_FOR_SAMPLING = "UseRangeForSampling";

    // configuration property for user determined values to use as range
    // for  sampling
    public static final String RANDOM_ATTRS_BASELINE = "RandomAttributesBaseline";
    public static final String RANDOM_ATTRS_RANGE = "RandomAttributesRange";

    // values for "From" and "To" in the RANDOM_ATTRS property
    public static final String FROM = "From";
    public static final String TO = "To";

    // values for RANDOM_ATTRS_BASELINE field
    public static final String LOWER = "Lower";
    public static final String UPPER = "Upper";
    public static final String RELATION = "Relation";
    private static final String RELATION_PERCENT = "%";
    private static final String RELATION_DIFF = "diff";

    public static final String RANGE = "Range";

    public static final String DOE_SETUP = "DoeSetup";
    public static final String ERROR_DOE_SETUP = "ErrorDoeSetup";

    public static final String DOE_PLUGIN_NAME = "DOE Technique";
    public static final String ERROR_DOE_PLUGIN_NAME = "Error DOE Technique";

    public static final String SAMPLING_DATASET_OPTION = "SamplingDatasetOption";
    public static final String ERROR_DATASET_OPTION = "ErrorDatasetOption";
    /**
     * These values are stored in SAMPLING_DATASET_OPTION and ERROR_DATASET_OPTION and are read
     * into long fields.
     */
    public static final int DATASET_NODATA = 0;
    public static final int DATASET_PRESERVE = 1;
    public static final int DATASET_APPEND = 2;
    public static final int DATASET_REPLACE = 3;

    public static final String ERROR_ANALYSIS_METHOD_OPTION = "ErrorAnalysisMethodOption";

    /**
     * Unlike the other option sets in this class, these values start at 1, not 0.
     */
    public static final int ERROR_ANALYSIS_METHOD_STD = 1;
    public static final int ERROR_ANALYSIS_METHOD_CROSSVALIDATION = 2;
    public static final int ERROR_ANALYSIS_METHOD_NONE = 3;

    //////// Hidden Configuration Properties
    public static final String IS_INITIALIZED = "IsInitialized";
    public static final String DATA_FILE_INIT_TIME = "DataFileInitializationTime";
    public static final String DATA_FILE_BYTE_SIZE = "DataFileByteSize";
    public static final String DATA_FILE_CRC = "DataFileCRC";
    public static final String EXECUTE_IN_PARALLEL = "ExecuteInParallel";

    //   Definitions for storing the generated data to be later used by the REUSE Approximation option
    /** The name of the property to store the option that indicates whether the generated coeff. data
     *  is stored at runtime. */
    public static final String STORE_COEFF_DATA_RUNTIME_OPTION = "StoreCoeffDataRuntimeOption";
    /** The name of the property that stores the data file parameter tag that holds the generated coeff.
     *  data file */
    public static final String STORE_COEFF_DATA_FILE_PARM_TAG = "StoreCoeffDataFileParmTag";
    /** Prefix for auto-generated IDs of data file parameters that store the generated coeff.
     *  data file. */
    private static final String STORE_COEFF_DATA_FILE_PARAMETER_ID_PREFIX = "StoreCoeffDataForApprox_";
    /**
     * The name of the property for the local file name of the generated coeff. data file.
     */
    public static final String STORE_COEFF_DATA_FILE_LOCAL_FILE_NAME = "StoreCoeffDataFileLocalFileName";
    
    public static final String ARRAY_ELEMENT_NAME_LIST = "DynamicArraysElementNameList";
    
    public static final String RUNTIME_COEFF_FILE_CREATED = "RuntimeCoefficientFileCreated";

    protected ApproximationPanel randomInputsPanel = null;
    protected DoeInputParametersPanel doeInputsPanel = null;
    protected ApproximationPanel errorDoeInputsPanel = null;

    // common values
    protected int nPoints = 0;
    protected int nIn = 0;
    protected int nOut = 0;
    protected double[] samplingInputsAll = null;
    protected double[] samplingOutputsAll = null;

    private double[] samplingMinInputVals = null;
    private double[] samplingMaxInputVals = null;

    protected int nErrorPoints = 0;
    protected double[] errorInputsAll = null;
    protected double[] errorOutputsAll = null;

    protected int samplingType = SAMPLING_TYPE_RANDOM;
    protected int errorSamplingType = SAMPLING_TYPE_RANDOM;
    protected boolean randomUseNumPoints = true;
    protected boolean errorUseNumPoints = true;
    protected long randomSeed = 0;
    protected long errorSeed = 0;
    protected long crossValSeed = 0;
    protected long samplingTime = 0;
    protected long errorTime = 0;
    protected long samplingTimeUnits = 0;
    protected long errorTimeUnits = 0;
    protected String dataFileName = "";
    protected String errorDataFileName = "";
    protected String fileParmTag = "";
    protected ScalarVariable fileParmVar = null;
    protected String errorFileParmTag = "";
    protected int dataFileType = DATA_FILE_STATIC;
    protected int errorDataFileType = DATA_FILE_STATIC;
    protected AssocList inputParms = null;
    protected AssocList expandedInputParms = null;
    protected AssocList outputParms = null;
    protected AssocList expandedOutputParms = null;
    protected DOEPlan doePlan = null;
    protected DOEPlan errorDoePlan = null;
    protected DtPlugin doePlugin = null;
    protected DtPlugin errorDoePlugin = null;
    protected AggregateVariable doeSetupAggregate = null;
    protected AggregateVariable errorDoeSetupAggregate = null;

    protected boolean randomUseRangeForSampling = true;
    protected boolean updateBaselines = true;

    protected long samplingDatasetOption = 0;
    protected long errorAnalysisMethodOption = 0;
    protected long errorDatasetOption = 0;
    protected long nCrossValidationPoints = 0;

    protected boolean executeInParallel = true;
    
    protected boolean storeCoeffDataRuntimeOption = false;
    protected String storeCoeffDataFileParmTag = "";
    protected String storeCoeffDataFileParmName = "";
    protected String storeCoeffDataFileName = "Approximation_Coefficient_Data.txt";

    protected DOETechnique runTimeDoeTechnique = null;
    protected DOETechnique runTimeDoeTechniqueError = null;

    private static int INPUT_PARM = 101;
    private static int OUTPUT_PARM = 102;

    private String fileName = "";
    private int currentProgress = 0;

    private AssocList originalInputs;
    private AssocList originalOutputs;

    // wizard page numbers
    private static final int NUM_CUSTOM_WIZARD_PAGES = 11;
    private static final int TECHNIQUE_OPTIONS_PAGE = 1;
    private static final int DATASET_SELECTION_PAGE = 2;
    private static final int SAMPLING_OPTIONS_PAGE = 3;
    private static final int INPUT_ATTRIBUTES_PAGE = 4;
    private static final int DOE_MATRIX_PAGE = 5;
    private static final int ERROR_ANALYSIS_METHOD_PAGE = 6;
    private static final int ERROR_DATASET_SELECTION_PAGE = 7;
    private static final int ERROR_SAMPLING_OPTIONS_PAGE = 8;
    private static final int ERROR_INPUT_ATTRIBUTES_PAGE = 9;
    private static final int ERROR_DOE_MATRIX_PAGE = 10;
    private static final int RUNTIME_OPTIONS_PAGE = 11;

    private SamplingOptionsPanel samplingOptionsPanel;
    protected String localDataFileName;
    private boolean dataImportApproximation = false;
    private boolean isSubflowApproximation;

    @Override
    public void transferData(DtPlugin source, DtPlugin target) throws SDKException {
        try {
            // Make sure we're being transferred only between subclasses of this class.
            if (!source.getMetaModel().isOfType("com.elranex.plugin.approx.SamplingApproximationTechnique")) {
                return;
            }
            if (!target.getMetaModel().isOfType("com.elranex.plugin.approx.SamplingApproximationTechnique")) {
                return;
            }

            // we need to copy all non-child properties
            for (DtVariable property : source.getPropertyList()) {

                // get the property name
                String propertyName = property.getName();

                // copy the property if it exists in the target
                if (target.hasProperty(propertyName)) {
                    // remove existing property and add a copy of the original
                    target.removeProperty(propertyName);
                    try {
                        target.addProperty(DtUtils.cloneVariableAndTag(property));
                    } catch (CloneNotSupportedException e) {
                        throw new IException(
                                e,
                                new IString(CLASS, 87679, "Unable to copy property "
                                        + "\"{0}\" while transferring data from "
                                        + "plug-in \"{1}\" to plug-in \"{2}\".",
                                        propertyName, source.getName(), target.getName()));
                    }
                }
            }

            // now move DOE generated plugins
            if (source.hasPlugin(DOE_PLUGIN_NAME)) {
                doePlugin = source.getPlugin(DOE_PLUGIN_NAME);
                source.removePlugin(doePlugin);
                target.addPlugin(doePlugin);
            }

            if (source.hasPlugin(ERROR_DOE_PLUGIN_NAME)) {
                errorDoePlugin = source.getPlugin(ERROR_DOE_PLUGIN_NAME);
                source.removePlugin(errorDoePlugin);
                target.addPlugin(errorDoePlugin);
            }
        } catch (IException ex) {
            throw new SDKException(ex);
        }
    }

    @Override
    public void configure(DtPlugin configuration, DtApproximation approximation,
            AssocList inputList, AssocList outputList) throws SDKException {
        super.configure(configuration, approximation, inputList, outputList);

        // cache these lists for later use
        this.inputParms = inputList;
        this.outputParms = outputList;

        try {
            // expand arrays into scalar entries
            this.expandedInputParms = this.inputParms.expandArrays();
            this.expandedOutputParms = this.outputParms.expandArrays();
            this.nIn = expandedInputParms.size();
            this.nOut = expandedOutputParms.size();

            this.isSubflowApproximation = approximation.isSubflowApproximation();
            this.originalInputs = approximation.getInputVariables();
            this.originalOutputs = approximation.getOutputVariables();

            // Stored values map to the SAMPLING_TYPE_* constants (0 to 4). The value may be
            // replaced further down for Data Import components.
            this.samplingType = (int) ((ScalarVariable) configuration
                    .getProperty(SAMPLING_TYPE)).getValueObj().getAsInt();

            randomUseNumPoints = ((DtScalarVariable) configuration.getProperty(RANDOM_USE_NUM_POINTS))
                    .getValueObj().getAsBoolean();
            errorUseNumPoints = ((DtScalarVariable) configuration.getProperty(ERROR_USE_NUM_POINTS))
                    .getValueObj().getAsBoolean();

            // Seeds are read with getAsInt, so even though the fields are long they only hold
            // int-range values.
            randomSeed = ((DtScalarVariable) configuration.getProperty(RANDOM_SEED_VALUE)).getValueObj()
                    .getAsInt();
            errorSeed = ((DtScalarVariable) configuration.getProperty(ERROR_SEED_VALUE)).getValueObj()
                    .getAsInt();
            crossValSeed = ((DtScalarVariable) configuration.getProperty(CROSS_VALIDATION_SEED_VALUE))
                    .getValueObj().getAsInt();

            this.nPoints = (int) ((DtScalarVariable) configuration.getProperty(NUM_RANDOM_POINTS))
                    .getValueObj().getAsInt();
            this.nErrorPoints = (int) ((DtScalarVariable) configuration.getProperty(NUM_ERROR_POINTS))
                    .getValueObj().getAsInt();

            samplingTime = ((DtScalarVariable) configuration.getProperty(RANDOM_SAMPLING_TIME))
                    .getValueObj().getAsInt();
            errorTime = ((DtScalarVariable) configuration.getProperty(ERROR_SAMPLING_TIME))
                    .getValueObj().getAsInt();
            samplingTimeUnits = ((DtScalarVariable) configuration.getProperty(RANDOM_SAMPLING_TIME_UNITS))
                    .getValueObj().getAsInt();
            errorTimeUnits = ((DtScalarVariable) configuration.getProperty(ERROR_SAMPLING_TIME_UNITS))
                    .getValueObj().getAsInt();

            this.dataFileName = ((DtScalarVariable) configuration.getProperty(DATA_FILE_NAME))
                    .getValueObj().getAsString();

            this.fileParmTag = ((ScalarVariable) configuration.getProperty(DATA_FILE_PARM_TAG))
                    .getValueObj().getAsString();

            this.dataFileType = (int) (((DtScalarVariable) configuration.getProperty(DATA_FILE_TYPE))
                    .getValueObj().getAsInt());

            randomUseRangeForSampling = ((DtScalarVariable) configuration
                    .getProperty(USE_RANGE_FOR_SAMPLING)).getValueObj().getAsBoolean();
            updateBaselines = ((DtScalarVariable) configuration.getProperty(UPDATE_BASELINES)).
                    getValueObj().getAsBoolean();
            samplingDatasetOption = ((DtScalarVariable) configuration.getProperty(SAMPLING_DATASET_OPTION))
                    .getValueObj().getAsInt();

            // When the sampling data comes from a file parameter, dataFileName is replaced by the
            // handler's display string, or by "" when the parameter has no handler. This lookup is
            // done only for the sampling file, not for the error file.
            if (samplingType == SAMPLING_TYPE_DATAFILE
                    && this.dataFileType == DATA_FILE_FILE_PARAMETER) {
                fileParmVar = (ScalarVariable) approximation.getParentComponent().getParameterByTag(
                        this.fileParmTag);
                FileValueType value = (FileValueType) fileParmVar.getValueObj();
                if (value.getHandlerType() != null) {
                    this.dataFileName = value.getHandler().getConfigDisplayString();
                }
                else {
                    this.dataFileName = "";
                }

            }

            // These fields are reset to null when the plug-in is absent, so a value left from an
            // earlier configure or transferData call is not kept.
            if (configuration.hasPlugin(DOE_PLUGIN_NAME)) {
                doePlugin = configuration.getPlugin(DOE_PLUGIN_NAME);
            }
            else {
                doePlugin = null;
            }
            // The DOE setup aggregate is read whatever the sampling type is.
            this.doeSetupAggregate = (AggregateVariable) configuration.
                    getProperty(DOE_SETUP);

            if (configuration.hasPlugin(ERROR_DOE_PLUGIN_NAME)) {
                errorDoePlugin = configuration.getPlugin(ERROR_DOE_PLUGIN_NAME);
            }
            else {
                errorDoePlugin = null;
            }

            errorAnalysisMethodOption = ((DtScalarVariable) configuration.getProperty(ERROR_ANALYSIS_METHOD_OPTION))
                    .getValueObj().getAsInt();
            this.errorSamplingType = (int) ((ScalarVariable) configuration
                    .getProperty(ERROR_SAMPLING_TYPE)).getValueObj().getAsInt();
            this.errorDoeSetupAggregate = (AggregateVariable) configuration.
                    getProperty(ERROR_DOE_SETUP);
            // The error data file name is taken exactly as stored in the property; no
            // file-parameter lookup is done for it here.
            this.errorDataFileName = ((DtScalarVariable) configuration.getProperty(ERROR_DATA_FILE_NAME))
                    .getValueObj().getAsString();
            this.errorFileParmTag = ((ScalarVariable) configuration.getProperty(ERROR_DATA_FILE_PARM_TAG))
                    .getValueObj().getAsString();

            this.errorDatasetOption = ((DtScalarVariable) configuration.getProperty(ERROR_DATASET_OPTION))
                    .getValueObj().getAsInt();
            this.errorDataFileType = (int)(((DtScalarVariable) configuration.getProperty(ERROR_DATA_FILE_TYPE)).getValueObj().getAsInt());
            this.nCrossValidationPoints = ((DtScalarVariable)configuration.getProperty(
                    NUM_CROSS_VALIDATION_POINTS)).getValueObj().getAsInt();
            this.executeInParallel = ((DtScalarVariable)configuration.getProperty(
                    EXECUTE_IN_PARALLEL)).getValueObj().getAsBoolean();
            
            // Initialize data members for storing the generated coefficient data
            this.storeCoeffDataRuntimeOption = ((DtScalarVariable)configuration.getProperty(
                    STORE_COEFF_DATA_RUNTIME_OPTION)).getValueObj().getAsBoolean();
            this.storeCoeffDataFileParmTag = ((DtScalarVariable)configuration.getProperty(
                    STORE_COEFF_DATA_FILE_PARM_TAG)).getValueObj().getAsString();
            // Get the name of the data file parameter
            if (storeCoeffDataRuntimeOption) {
                // The parameter name is resolved only when storing is enabled and the tag matches
                // a parameter on the parent component. In every other case it falls back to the
                // default name below.
                if (storeCoeffDataFileParmTag != null) {
                    if (approximation.getParentComponent().hasParameterByTag(storeCoeffDataFileParmTag)) {
                        storeCoeffDataFileParmName = approximation.getParentComponent().
                            getParameterByTag(storeCoeffDataFileParmTag).getName();
                    }
                }
            }
            if (storeCoeffDataFileParmName == null || storeCoeffDataFileParmName.equals(""))
                storeCoeffDataFileParmName = ResMgr.getMessage(CLASS, 9556,
                    "Coefficient Data of {0}", approximation.getDisplayName());
            // This replaces the field's initial default with a per-approximation name. For
            // example, ID "A7" gives "Approx_Coeff_Data_A7.txt".
            storeCoeffDataFileName = "Approx_Coeff_Data_" + approximation.getID() + ".txt";

            // now see if this approximation is for a Data Import subflow
            if (approximation.getParentComponent().
                    isInstanceOf("com.elranex.system.component.DataImporter")) {
                this.dataImportApproximation = true;
                this.samplingType = SAMPLING_TYPE_HISTORY;
                this.errorSamplingType = SAMPLING_TYPE_DATAFILE;
            }
            else {
                this.dataImportApproximation = false;
            }

            // if necessary, upgrade the inputs to include any new attributes
            this.upgradeInputAttributes(inputList, configuration);
        }
        catch (Exception ex) {
            throw new SDKException(ex, new IString(CLASS, 26975,
                    "Could not load approx configuration from plug-in " + "properties"));
        }

        // This call sits outside the try block, so its exceptions are not wrapped in the
        // configuration message.
        restoreDoePlans();
    }

}
