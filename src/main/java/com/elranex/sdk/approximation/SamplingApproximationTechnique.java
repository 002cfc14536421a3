package com.elranex.sdk.approximation;

import com.elranex.common.LicenseException;
import com.elranex.common.Util;
import com.elranex.common.VersionInfo;
import com.elranex.common.gui.ECheckBox;
import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.beans.AssocParmTable;
import com.elranex.common.gui.beans.AttributeChangeEvent;
import com.elranex.common.gui.beans.AttributeChangeEventListener;
import com.elranex.common.gui.beans.FileChooserDialog;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.io.ElranexIOException;
import com.elranex.common.io.IOUtil;
import com.elranex.common.math.NumberRounder;
import com.elranex.common.utils.CRCUtil;
import com.elranex.frameworks.designdriver.gui.GeneralPanel;
import com.elranex.frameworks.designdriver.gui.doe.DesignMatrixViewer;
import com.elranex.frameworks.designdriver.gui.doe.FactorsPanel;
import com.elranex.frameworks.designdriver.utils.DesignMatrix;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeListener;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.designdriver.techniques.TechniqueStatusEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueStatusListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.SubstitutionException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.model.AttrImpl;
import com.elranex.system.station.CompRunner;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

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

    
    /**
     * The three configuration helpers run first because they set fileParmTag, errorFileParmTag and
     * the coefficient file tag and name, and may change dataFileType, before those values are
     * written to plugin properties below.
     */
    @Override
    public void store(DtPlugin plugin, DtApproximation approx, 
            AssocList inputs, AssocList outputs) 
        throws SDKException {
    	
        storeDataFileConfiguration(plugin, approx);
        storeErrorDataFileConfiguration(plugin, approx);

        // Error analysis method 3 keeps no error or cross-validation point counts. The counts are
        // zeroed here so the zeros are what get persisted below.
        if (errorAnalysisMethodOption == 3L) {
        	nErrorPoints = 0;
        	nCrossValidationPoints = 0;  
        }

        // When the runtime option is off, this clears the coefficient file tag and name, and the
        // cleared values are the ones saved below.
        storeRuntimeCoeffDataFileConfiguration(plugin, approx);
        
        // Sampling data is discarded when sampling dataset option 3 is chosen, when the input or
        // output parameter lists differ from the ones last seen, or when sampling type 3 is set.
        // Both the stored strings and the cached arrays are cleared so they stay consistent. The
        // option is reset to 0, so a later store with unchanged lists keeps the data.
        try {
            // if we must regen due to easily-identifiable causes...
            if (samplingDatasetOption == 3L ||
                    hasAssocListChanged(originalInputs, inputParms) ||
                    hasAssocListChanged(originalOutputs, outputParms) || 
                    samplingType == 3) {
                // ...blow away our random inputs/outputs
                AggregateVariable samplingPoints = 
                    (AggregateVariable) plugin.getPropertyByTag("SamplingPoints");
                // The stored string form is cleared along with the in-memory arrays, so a reload
                // cannot bring the old points back.
                samplingPoints.getScalarMember("InputValsAsString").getValueObj().setValue("");
                samplingPoints.getScalarMember("OutputValsAsString").getValueObj().setValue("");
                samplingInputsAll = null;
                samplingOutputsAll = null;
                samplingDatasetOption = 0L;
                
                // also blow away our error datasets
                if (errorAnalysisMethodOption == 2L) {
                    AggregateVariable errorPoints =
                        (AggregateVariable) plugin.getPropertyByTag("ErrorPoints");
                    errorPoints.getScalarMember("InputValsAsString").getValueObj().setValue("");
                    errorPoints.getScalarMember("OutputValsAsString").getValueObj().setValue("");
                    errorPoints.getScalarMember("ApproxValsAsString").getValueObj().setValue("");
                    errorInputsAll = null;
                    errorOutputsAll = null;
                    errorDatasetOption = 0L;
                }
            }

            // Error data is discarded under the same list-change rule, for error dataset option 3,
            // and for error analysis methods 2 and 3. With method 2 or 3 it is therefore cleared
            // on every store. Only method 1 with unchanged lists and an option other than 3 keeps
            // the error points.
            if (errorDatasetOption == 3L || 
                    hasAssocListChanged(originalInputs, inputParms) ||
                    hasAssocListChanged(originalOutputs, outputParms) || 
                    errorAnalysisMethodOption == 3L ||
                    errorAnalysisMethodOption == 2L) {
                
                // blow away our error datasets
                AggregateVariable errorPoints = 
                    (AggregateVariable) plugin.getPropertyByTag("ErrorPoints");
                errorPoints.getScalarMember("InputValsAsString").getValueObj().setValue("");
                errorPoints.getScalarMember("OutputValsAsString").getValueObj().setValue("");
                errorPoints.getScalarMember("ApproxValsAsString").getValueObj().setValue("");
                errorInputsAll = null;
                errorOutputsAll = null;
                errorDatasetOption = 0L;
            }
            
            // save setup info
            ((ScalarVariable) plugin.getProperty("Sampling Method"))
                .getValueObj().setValue(samplingType);
            ((DtScalarVariable)plugin.getProperty("RandomUseNumPoints"))
                .getValueObj().setValue(randomUseNumPoints);
            ((DtScalarVariable)plugin.getProperty("ErrorUseNumPoints"))
                .getValueObj().setValue(errorUseNumPoints);
            ((DtScalarVariable) plugin.getProperty("RandomSeed"))
                .getValueObj().setValue(randomSeed);
            ((DtScalarVariable) plugin.getProperty("ErrorSeed"))
                .getValueObj().setValue(errorSeed);
            ((DtScalarVariable) plugin.getProperty("CrossValidationSeed"))
                .getValueObj().setValue(crossValSeed);
            ((DtScalarVariable) plugin.getProperty("NumRandomPoints"))
                .getValueObj().setValue(nPoints);
            ((DtScalarVariable) plugin.getProperty("NumErrorPoints"))
                .getValueObj().setValue(nErrorPoints);
            ((DtScalarVariable) plugin.getProperty("RandomSamplingTime"))
                .getValueObj().setValue(samplingTime);
            ((DtScalarVariable) plugin.getProperty("RandomSamplingTimeUnits"))
                .getValueObj().setValue(samplingTimeUnits);
            ((DtScalarVariable) plugin.getProperty("ErrorSamplingTime"))
                .getValueObj().setValue(errorTime);
            ((DtScalarVariable) plugin.getProperty("ErrorSamplingTimeUnits"))
                .getValueObj().setValue(errorTimeUnits);
            ((DtScalarVariable) plugin.getProperty("DataFileName"))
                .getValueObj().setValue(dataFileName);
            ((DtScalarVariable) plugin.getProperty("DataFileParmTag"))
                .getValueObj().setValue(fileParmTag);
            ((DtScalarVariable) plugin.getProperty("DataFileType"))
                .getValueObj().setValue(dataFileType);
            ((DtScalarVariable) plugin.getProperty("UseRangeForSampling"))
                .getValueObj().setValue(randomUseRangeForSampling);
            ((DtScalarVariable) plugin.getProperty("UpdateBaselines"))
                .getValueObj().setValue(updateBaselines);
            ((DtScalarVariable) plugin.getProperty("SamplingDatasetOption"))
                .getValueObj().setValue(samplingDatasetOption);
            ((DtScalarVariable) plugin.getProperty("ErrorDatasetOption"))
                .getValueObj().setValue(errorDatasetOption);
            ((DtScalarVariable) 
                    plugin.getProperty("ErrorAnalysisMethodOption"))
                    .getValueObj().setValue(errorAnalysisMethodOption);
            ((DtScalarVariable) plugin.getProperty("Error Sampling Method"))
                .getValueObj().setValue(errorSamplingType);
            ((DtScalarVariable) plugin.getProperty("ErrorDataFileName"))
                .getValueObj().setValue(errorDataFileName);
            ((DtScalarVariable) plugin.getPropertyByTag("ErrorDataFileParmTag"))
                .getValueObj().setValue(errorFileParmTag);
            ((DtScalarVariable) plugin.getProperty("ErrorDataFileType"))
                .getValueObj().setValue(errorDataFileType);
            ((DtScalarVariable) plugin.getProperty("NumCrossValidationPoints"))
                .getValueObj().setValue(nCrossValidationPoints);
            ((DtScalarVariable) plugin.getProperty("ExecuteInParallel"))
                .getValueObj().setValue(executeInParallel);
            
            ((DtScalarVariable) plugin.getProperty("StoreCoeffDataRuntimeOption"))
                .getValueObj().setValue(storeCoeffDataRuntimeOption);
            
            ((DtScalarVariable) plugin.getProperty("StoreCoeffDataFileParmTag"))
                .getValueObj().setValue(storeCoeffDataFileParmTag);
            
            ((DtScalarVariable) plugin.getProperty("StoreCoeffDataFileLocalFileName"))
                .getValueObj().setValue(storeCoeffDataFileName);

            // check if the plugin contains a DOE plugin
            if (plugin.hasPlugin("DOE Technique")) {
                // and if so, remove it
                plugin.removePlugin("DOE Technique");
            }

            // store the DOE plan if DOE sampling is selected
            if (samplingType == 2) {
                // The old child plugin is always removed above before this one is added, so the
                // plugin holds at most one "DOE Technique". The name is set before adding so the
                // next store can find and remove it. doePlan must not be null when sampling type
                // is 2.
                doePlan.getTechnique().getPlugin().setName("DOE Technique");
                plugin.addPlugin(doePlan.getTechnique().getPlugin());
                doePlan.storeDesignParameters((DtAggregateVariable) doeSetupAggregate, null);
                doePlan.storeExecutionOptions((DtAggregateVariable) doeSetupAggregate);
            }

            // check if the plugin contains an ErrorDOE plugin
            if (plugin.hasPlugin("Error DOE Technique")) {
                // and if so, remove it
                plugin.removePlugin("Error DOE Technique");
            }
            
            // store the ErrorDOE plan if DOE error sampling is selected
            if (errorSamplingType == 2) {
                // Same rule as the sampling DOE plan: at most one "Error DOE Technique" child, and
                // errorDoePlan must not be null when error sampling type is 2.
                errorDoePlan.getTechnique().getPlugin().setName("Error DOE Technique");
                plugin.addPlugin(errorDoePlan.getTechnique().getPlugin());
                errorDoePlan.storeDesignParameters((DtAggregateVariable) errorDoeSetupAggregate, null);
                errorDoePlan.storeExecutionOptions((DtAggregateVariable) errorDoeSetupAggregate);
            }


            // set initialized to false
            ((DtScalarVariable) plugin.getProperty("IsInitialized")).getValueObj().setValue(false);
        } catch (Exception e) {
            // Every failure is wrapped here, including runtime ones such as a missing property, a
            // failed cast, or a null DOE plan when DOE sampling is selected.
            throw new SDKException(e, 
                    new IString(CLASS,  57384, 
                    "Could not store approx configuration in plug-in properties"));
        }
    }


    /**
     * Runs only for sampling types 1 and 3. The tag comes from the approximation ID; for example,
     * ID "a1" gives "InitDataForApproximation_a1". When dataFileType is 2 the file goes on the
     * parent component as a parameter. Otherwise it becomes a plugin property. An existing
     * parameter or property with the tag is reused, not recreated.
     */
    private void storeDataFileConfiguration(DtPlugin plugin,
            DtApproximation approx) throws SDKException {
        // don't do anything if we are not using a data file
        if (samplingType != 1 && samplingType != 3) return;
        
        // Sampling type 3 always uses the file handler path, whatever file type was chosen.
        if (samplingType == 3) dataFileType = 1;
        
        DtScalarVariable dataFileParm = null;
        
        try {
            // build the parameter tag
            String id = approx.getID();
            fileParmTag = "InitDataForApproximation_" + id;
            
            DtScalarVariable existingFileParm = null;
            
            // check the realizer type
            DtComponent comp = approx.getParentComponent();
            if (dataFileType == 2) {
                
                // we have to use the File datatype parameter
                //
                // first let's see if we already have one
                if (comp.hasParameterByTag(fileParmTag)) {
                    // yes yes we do!
                    existingFileParm = (DtScalarVariable) 
                        comp.getParameterByTag(fileParmTag);
                    dataFileParm = existingFileParm;
                } else {
                    // create the parameter
                    dataFileParm = 
                        DtModelManager.createScalarVariableByTag(fileParmTag, 
                                "com.elranex.datatype.File", 
                                Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, 
                                null);
                }
                
                // set up the data from its FileValueType
                FileValueType dataFileParmValTypeImpl = 
                    (FileValueType) dataFileParm.getValueObj();
                dataFileParmValTypeImpl.setDataType("text/plain");
                dataFileParmValTypeImpl.setToOption(FileValueType.INPUT_OPTION_AUTO);
                

                // inline the data only if the file can be read
                dataFileParmValTypeImpl.setHandlerType
                (MetaModelManager.instance().lookupMetaModel
                    ("com.elranex.plugin.DataHandlerFile"));
                // On the component path the file handler is the default. The data is inlined only
                // when the name is not blank and the file can be read now.
                if (dataFileName.trim().length() != 0 && 
                        (new File(dataFileName)).canRead()) {
                    dataFileParmValTypeImpl.setHandlerType
                    (MetaModelManager.instance().lookupMetaModel
                        ("com.elranex.plugin.DataHandlerInline"));
                }
                dataFileParmValTypeImpl.getHandler().setResourceName(dataFileName);
                
                // set up naming
                String displayName = DATA_FILE_PARAMETER_NAME_PREFIX + 
                    approx.getDisplayName();
                // The name and display name are both the localized prefix followed by the
                // approximation's display name.
                dataFileParm.setDisplayName(displayName);
                dataFileParm.setName(displayName);
                
                // now add to the component if necessary
                if (!comp.hasParameterByTag(fileParmTag)) {
                    // A parameter with the same display name but a different tag is removed first,
                    // so the new one does not clash with it. A parameter already found by tag is
                    // kept and only renamed.
                    if (comp.hasParameter(displayName)) {
                        // remove the old one with the same name
                        comp.removeParameter(displayName);
                    }
                    comp.addParameter(dataFileParm);
                    if (DtDesignPlan.isPartOfAnalysisFlow(comp)) {
                        // copy the parameter up through each parent
                        DtVariable parmFacade = dataFileParm;
                        // copyParameterToParent returns the copy made one level up, or null once
                        // there is no parent. The loop therefore places the parameter at every
                        // enclosing level of the analysis flow.
                        while (parmFacade != null) {
                            parmFacade = DtUtils.copyParameterToParent(parmFacade, false, true);
                        }
                    }
                }
                
                // fileParmVar is assigned only on the component path; the plugin-property path
                // leaves it unchanged.
                fileParmVar = dataFileParm;
            } else {
                if (plugin.hasPropertyByTag(fileParmTag)) {
                    // yes yes we do!
                    existingFileParm = (DtScalarVariable) 
                        plugin.getPropertyByTag(fileParmTag);
                    dataFileParm = existingFileParm;
                } else {
                    // create the property
                    dataFileParm = 
                        DtModelManager.createScalarVariableByTag(fileParmTag, 
                                "com.elranex.datatype.File", 
                                Variable.ROLE_PROPERTY, Variable.MODE_INPUT, null, null);
                }
                
                // set up the data from its FileValueType
                FileValueType dataFileParmValTypeImpl = 
                    (FileValueType) dataFileParm.getValueObj();
                dataFileParmValTypeImpl.setDataType("text/plain");
                dataFileParmValTypeImpl.setToOption(FileValueType.INPUT_OPTION_AUTO);
                // Type 0 asks for inline data. If the file cannot be read, the file handler is
                // used instead and dataFileType becomes 1, and store then persists that downgraded
                // type.
                if (dataFileType == 0) {
                    dataFileParmValTypeImpl.setHandlerType
                    (MetaModelManager.instance()
                            .lookupMetaModel(
                                    "com.elranex.plugin.DataHandlerInline"));
                    // check for file problems
                    if (!((new File(dataFileName)).canRead())) {
                        dataFileParmValTypeImpl.setHandlerType(
                           MetaModelManager.instance().lookupMetaModel(
                        	   "com.elranex.plugin.DataHandlerFile"));
                        dataFileType = 1;
                    }
                } else {
                    dataFileParmValTypeImpl.setHandlerType
                    (MetaModelManager.instance()
                            .lookupMetaModel(
                                    "com.elranex.plugin.DataHandlerFile"));
                }
                dataFileParmValTypeImpl.getHandler().setResourceName(dataFileName);
                
                // now add to the plugin if necessary
                if (!plugin.hasPropertyByTag(fileParmTag)) {
                    plugin.addProperty(dataFileParm);
                }
            }
        } catch (DtModelException e) {
            throw new SDKException(e,  
                new IString(CLASS, 41299, 
                    "Could not create File parameter in component"));
        } catch (VariableException e) {
            throw new SDKException(e, 
                new IString(CLASS, 41299,
                    "Could not create File parameter in component"));
        } catch (CloneNotSupportedException e) {
            throw new SDKException(e, 
                new IString(CLASS, 41299,
                    "Could not create File parameter in component"));
        }
    }


    /**
     * Runs only when error analysis method 1 uses error sampling type 1. The data always goes in a
     * plugin property. Unlike the sampling file, type 0 stays inline even if the file cannot be
     * read.
     */
    private void storeErrorDataFileConfiguration(DtPlugin plugin,
            DtApproximation approx) throws SDKException{
        // don't do anything if we are not using a data file
        if (errorAnalysisMethodOption != 1L || 
                errorSamplingType != 1) return;
        
        DtScalarVariable dataFileParm = null;
        
        try {
            // build the parameter tag
            String id = approx.getID();
            errorFileParmTag = "ErrorDataForApproximation_" + id;
            
            DtScalarVariable existingFileParm = null;
            
            if (plugin.hasPropertyByTag(errorFileParmTag)) {
                // yes yes we do!
                existingFileParm = (DtScalarVariable) 
                    plugin.getPropertyByTag(errorFileParmTag);
                dataFileParm = existingFileParm;
            } else {
                // create the property
                dataFileParm = 
                    DtModelManager.createScalarVariableByTag(errorFileParmTag, 
                            "com.elranex.datatype.File", 
                            Variable.ROLE_PROPERTY, Variable.MODE_INPUT, null, null);
            }
            
            // set up the data from its FileValueType
            FileValueType dataFileParmValTypeImpl = 
                (FileValueType) dataFileParm.getValueObj();
            // The tag is built the same way as the sampling tag, with the prefix
            // "ErrorDataForApproximation_".
            dataFileParmValTypeImpl.setDataType("text/plain");
            dataFileParmValTypeImpl.setToOption(FileValueType.INPUT_OPTION_AUTO);
            if (errorDataFileType == 0) {
                dataFileParmValTypeImpl.setHandlerType
                (MetaModelManager.instance()
                        .lookupMetaModel(
                              "com.elranex.plugin.DataHandlerInline"));
            } else {
                dataFileParmValTypeImpl.setHandlerType
                (MetaModelManager.instance()
                        .lookupMetaModel(
                              "com.elranex.plugin.DataHandlerFile"));
            }
            dataFileParmValTypeImpl.getHandler().setResourceName(errorDataFileName);
            
            // now add to the plugin if necessary
            if (!plugin.hasPropertyByTag(errorFileParmTag)) {
                plugin.addProperty(dataFileParm);
            }
        } catch (DtModelException e) {
            throw new SDKException(e,  
                new IString(CLASS, 41299, 
                    "Could not create File parameter in component"));
        } catch (VariableException e) {
            throw new SDKException(e, 
                new IString(CLASS, 41299,
                    "Could not create File parameter in component"));
        }
    }

    
    /**
     * The tag is rebuilt from the approximation ID on every store. When the option is off, any
     * parameter with that tag is removed, and the tag and name are cleared so store persists empty
     * values.
     */
    private void storeRuntimeCoeffDataFileConfiguration(DtPlugin plugin,
            DtApproximation approx) throws SDKException {

    	try {
    	    // Parameter for StoreCoeffData File
    		String id = approx.getID();
    		storeCoeffDataFileParmTag = "StoreCoeffDataForApprox_" + id;
    		DtScalarVariable storeCoeffDataFileParm = null;

            DtComponent comp = approx.getParentComponent();
            if (storeCoeffDataRuntimeOption) {
            	if (comp.hasParameterByTag(storeCoeffDataFileParmTag)) {
            		// yes, already has
            		storeCoeffDataFileParm = (DtScalarVariable) 
            		comp.getParameterByTag(storeCoeffDataFileParmTag);
                } else {
                    // create the parameter
                	storeCoeffDataFileParm = 
                        DtModelManager.createScalarVariableByTag(storeCoeffDataFileParmTag, 
                                "com.elranex.datatype.File", 
                                Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT,
                                null, null);
                }

                // set up the data for the output File parameter
                FileValueType storeCoeffDataFileValTypeImpl = 
                   (FileValueType)storeCoeffDataFileParm.getValueObj();
                
                // set up the ValueType if it has no option yet
                if (storeCoeffDataFileValTypeImpl.getToOption() == FileValueType.OPTION_UNINITIALIZED) {
                    // Options are applied only while the value type has no option yet, so settings
                    // made later on an existing parameter survive repeated stores.
                    storeCoeffDataFileValTypeImpl.setToOption(FileValueType.OUTPUT_OPTION_FILEMGR);
                    storeCoeffDataFileValTypeImpl.setDataType("text/plain");
                    storeCoeffDataFileValTypeImpl.setSkipZeroLenMapping(true);
                }
                
                // The same configured name is used as both name and display name.
                String displayName = storeCoeffDataFileParmName;
                storeCoeffDataFileParm.setDisplayName(displayName);
                storeCoeffDataFileParm.setName(displayName);
                
                // now add to the component if necessary
                if (!comp.hasParameterByTag(storeCoeffDataFileParmTag)) {
                	// As with the initialization data file, a same-named parameter is replaced
                	// only when no parameter with this tag exists yet.
                	if (comp.hasParameter(displayName )) {
                		// remove the old one
                		comp.removeParameter(displayName );
                	}
                	comp.addParameter(storeCoeffDataFileParm);
                    if (DtDesignPlan.isPartOfAnalysisFlow(comp)) {
                        // copy the parameter up through each parent
                        DtVariable parmFacade = storeCoeffDataFileParm;
                        while (parmFacade != null) {
                            parmFacade = DtUtils.copyParameterToParent(parmFacade, false, true);
                        }
                    }
                }
            }
            else {
            	// remove the parameter if it exists
            	if (comp.hasParameterByTag(storeCoeffDataFileParmTag)) {
            		comp.removeParameterByTag(storeCoeffDataFileParmTag);
            	}
            	storeCoeffDataFileParmTag = "";
            	storeCoeffDataFileParmName = "";
            }
        } catch (DtModelException e) {
            throw new SDKException(e,  
                new IString(CLASS, 41299, 
                    "Could not create File parameter in component"));
        } catch (VariableException e) {
            throw new SDKException(e, 
                new IString(CLASS, 41299,
                    "Could not create File parameter in component"));
        } catch (CloneNotSupportedException e) {
            throw new SDKException(e, 
                new IString(CLASS, 41299,
                    "Could not create File parameter in component"));
        }

    }

    
    /**
     * Converts the older move-limit attributes into Lower, Upper, Relation and Range. This happens
     * only when range sampling is off and there are inputs. A parameter that already has Lower is
     * skipped, so running this again changes nothing. For example, a move limit of 5 gives Lower
     * -5 and Upper 5, with Relation "%".
     */
    private void upgradeInputAttributes(AssocList inputs, DtPlugin plugin) 
        throws IException {
        // The procedure below will replace the "Move Limit (%)" and the
        // "Minimum Move Limit" attribute on the input parm list with
        // Lower, Upper, Relation and Range attributes.  In addition, any
        // stored baseline information from the "RandomAttributesBaseline"
        // property will also be updated accordingly.

        if (!(randomUseRangeForSampling) && inputs.getAssocParmList().size() > 0) {
            Iterator iter = inputs.iterator();
            while (iter.hasNext()) {
                AssocParm p = (AssocParm) iter.next();
                if ( (p.getAttr("Lower")==null)
                        && (p.getAttr("Move Limit (%)")!=null) 
                        ) { 
                    p.addAttr(new AttrImpl(
                            "Lower",
                            "com.elranex.datatype.Real",
                            2 ));
                    p.getAttr("Lower").
                        setValue((-1.0*p.getAttr("Move Limit (%)").getAsReal()));
                    p.addAttr(new AttrImpl (
                            "Upper",
                            "com.elranex.datatype.Real",
                            3 ));
                    p.getAttr("Upper").
                        setValue(p.getAttr("Move Limit (%)").getAsReal());
                    p.addAttr(new AttrImpl(
                            "Relation",
                            "com.elranex.datatype.String",
                            4 ));
              
                    p.getAttr("Relation").
                        setValue("%");
                    // Relation is limited to the two values "%" and "diff".
                    Limit relLimit = DtModelManager.createLimit("com.elranex.limit.Discrete");
                    relLimit.setAllowedValues(new String[]{"%", "diff"});
                    p.getAttr("Relation").setLimit(relLimit);
                    // Range is added with no value set.
                    p.addAttr(new AttrImpl(
                            "Range",
                            "com.elranex.datatype.String",
                            5 ));
                    // The old attributes are removed only after their value has been copied into
                    // Lower and Upper.
                    p.removeAttr("Move Limit (%)");
                    p.removeAttr("Minimum Move Limit");
                }
            }
        }
        
        
        // With no plugin, only the input attributes are converted.
        if (plugin != null) {
            
        if (!plugin.hasProperty("RandomAttributesBaseline")) return;
        DtAggregateVariable baseline = 
            (DtAggregateVariable) plugin.getProperty("RandomAttributesBaseline");
        // The baseline is rebuilt only while it still has an old move-limit member. removeAll
        // drops every previous baseline value, and fixed defaults replace them.
        if ((baseline.hasMember("Move Limit (%)") ||  
           baseline.hasMember("Minimum Move Limit")) ) {
            
           baseline.removeAll();
           
           DtScalarVariable blMember = 
            DtModelManager.createScalarVariableByTag("Baseline",
                                                                        "com.elranex.datatype.Real",
                                                                        Variable.ROLE_PROPERTY,
                                                                        Variable.MODE_LOCAL,
                                                                        null, null);
           // The ranks 1 to 5 set the order of the baseline members in the Approximation view.
           blMember.setViewData("Approximation", "rank", "1");
           baseline.addMember(blMember);
           
           DtScalarVariable lbMember = 
            DtModelManager.createScalarVariableByTag("Lower", "com.elranex.datatype.Real",
                                                                        Variable.ROLE_PROPERTY,
                                                                        Variable.MODE_LOCAL,
                                                                        null, null);
           // The default bounds are -10 and 10, with Relation "%" and Range "...".
           lbMember.getValueObj().setValue(-10.0);
           lbMember.setViewData("Approximation", "rank", "2");
           baseline.addMember(lbMember);
              
           DtScalarVariable ubMember = 
            DtModelManager.createScalarVariableByTag("Upper", "com.elranex.datatype.Real",
                                                                        Variable.ROLE_PROPERTY,
                                                                        Variable.MODE_LOCAL,
                                                                        null, null);
           ubMember.getValueObj().setValue(10.0);
           ubMember.setViewData("Approximation", "rank", "3");
           baseline.addMember(ubMember);
           
           DtScalarVariable relMember = 
            DtModelManager.createScalarVariableByTag("Relation", 
                                                                        "com.elranex.datatype.String",
                                                                        Variable.ROLE_PROPERTY,
                                                                        Variable.MODE_LOCAL,
                                                                        null, 
                                                                        "com.elranex.limit.Discrete");
           relMember.getValueObj().setValue("%");
           relMember.setViewData("Approximation", "rank", "4");
           relMember.getLimit().setAllowedValues(new String[]{"%", "diff"});
           baseline.addMember(relMember);
           
          // Range
          DtScalarVariable rangeMember = 
              DtModelManager.createScalarVariableByTag("Range", "com.elranex.datatype.String",
                                                                        Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                                                                        null, null);
          rangeMember.getValueObj().setValue("...");
          rangeMember.setViewData("Approximation", "rank", "5");
          baseline.addMember(rangeMember);
          
        }
    }
    }


    /**
     * A DOE plan is recreated only for the sampling or error sampling type set to 2. The other
     * type keeps whatever plan it already has.
     */
    private void restoreDoePlans() 
        throws SDKException {

        
        if (samplingType == 2) {
            createDoePlan();
        }
        
        if (errorSamplingType == 2) {
            createErrorDoePlan();
        }
   }


	/**
	 * Create the DOE plan on demand.
	 *
	 * @return the DOE Plan
	 * @throws SDKException
	 */
	protected DOEPlan createDoePlan() throws SDKException
	{
		// The plan is built once and cached; any failure while building it is wrapped in one
		// SDKException.
		if (doePlan == null)
		{
			try
			{
				if (doePlugin == null)
				{
					// We are dealing with an approximation inside a DOE component
					boolean doeFirld = false;
					if (approximation.getParentComponent().isInstanceOf("com.elranex.component.DOE")
							&& !plugin.getMetaModel().getName().equals("com.elranex.plugin.approx.AutomaticApprox"))
					{
						DtPlugin doe = null;
						try
						{
							doe = approximation.getParentComponent().getPlugin("DOE Technique");
						}
						catch (Exception e)
						{
						}
						if (doe != null)
						{
							doePlan = DesignDriverFactory.createDOEPlan(approximation.getParentComponent());
							doeSetupAggregate = (AggregateVariable)this.plugin.getPropertyByTag("DoeSetup");
							// propagate same inputs and outputs as approx
							if (inputParms.size() == 0)
								doePlan.store(inputParms, outputParms, (DtAggregateVariable)doeSetupAggregate);
							doePlan.storeDesignParameters((DtAggregateVariable)doeSetupAggregate, null);
							doePlan.storeExecutionOptions((DtAggregateVariable)doeSetupAggregate);
							int npvar = inputParms.size();
							int min = getMinimumNumberOfDesigns(inputParms, null);
							// The parent DOE plan is kept only for large designs: orthogonal
							// arrays needing at least 256 designs, or full factorial and central
							// composite with 10 or more inputs. Otherwise the parent technique is
							// copied into doePlugin.
							if (doePlan.getTechnique().getMetaModel().isOfType("com.elranex.plugin.doe.OrthogonalArray") && min >= 256)
								doeFirld = true;
							else if (doePlan.getTechnique().getMetaModel().isOfType("com.elranex.plugin.doe.FullFactorial") && npvar >= 10)
								doeFirld = true;
							else if (doePlan.getTechnique().getMetaModel().isOfType("com.elranex.plugin.doe.CentralComposite") && npvar >= 10)
								doeFirld = true;
							if (!doeFirld)
							{
								doePlan = null;
								doePlugin = DtUtils.copyPlugin(doe);
							}
						}
					}
				}
				doePlan = DesignDriverFactory.createDOEPlan(doePlugin, inputParms, outputParms, doeSetupAggregate);
				DOETechnique technique = doePlan.getDOETechnique();
				// check if DOE Technique can generate all sampling points required by the approximation
				// if not, then reconfigure the DOE Technique
				if (technique.getNumberOfExperiments() < getMinimumNumberOfDesigns(inputParms, null))
					initDOE();

			}
			catch (Exception ex)
			{
				throw new SDKException(ex, new IString(CLASS, 16780, "Failed to create DOE plan in approximation"));
			}
		}
		return doePlan;
	}


	/**
	 * Initialize DOE technique in the DOE plan.
	 *
	 * @throws Exception
	 */
	private void initDOE() throws Exception
	{
		DOETechnique doeTechnique =	doePlan.getDOETechnique();
		initDOE(doeTechnique, getRecommendedNumberOfDesigns(inputParms, plugin.getPropertyVarCollection()));
	}


	/**
	 * Initialize DOE technique in the DOE plan.
	 *
	 * @param doeTech DOE technique to initialize
	 * @param expectedPoints  number experiments uses by approximation
	 * @throws Exception
	 */
	private void initDOE(DOETechnique doeTech, int expectedPoints) throws Exception
	{
		DOEPlan doeplan = doePlan;

		// use the error DOE plan when the technique belongs to it
		if (errorDoePlan != null && errorDoePlan.getTechnique() == doeTech) 
			doeplan = errorDoePlan;  

		if (doeplan == null)
			return;

		// A null technique falls back to the main plan's technique.
		if (doeTech == null)
			doeTech = doePlan.getDOETechnique();

		String meta = doeTech.getMetaModel().getName();
		final String LatinHypercubeName1 = "com.elranex.plugin.doe.LatinHypercube";
		final String LatinHypercubeName2 = "com.elranex.plugin.doe.optimallatinhypercube";
		// Latin hypercube techniques take the point count directly; it is only raised, never
		// lowered.
		if (meta.equals(LatinHypercubeName1)||meta.equals(LatinHypercubeName2))
		{
			if (expectedPoints > doeTech.getOption("# Points").getAsInt())
				doeTech.setOptionValue("# Points", expectedPoints, true);
		}
		else
		{
			int numPoints = doeplan.getNumberOfExperiments();
			// A zero count is left alone, and only the three level-based techniques below are
			// adjusted. Any other technique keeps its current size.
			if ((numPoints < expectedPoints) && (numPoints != 0))
			{
				// DOE Technique should produce enough sampling points
				ArrayList<Factor> factors = new ArrayList(doeplan.getFactors());
				final String ParameterStudyName = "com.elranex.plugin.doe.ParameterStudy";
				final String FullFactorialName = "com.elranex.plugin.doe.FullFactorial";
				final String OrthogonalArray = "com.elranex.plugin.doe.OrthogonalArray";
				if (meta.equals(FullFactorialName)||meta.equals(ParameterStudyName)
					|| meta.equals(OrthogonalArray))
				{
					int i = 0;
					int iMax = 50;
					if (meta.equals(OrthogonalArray))
						iMax = 10;
					int iLev = numPoints;
					// Outer passes are capped at iMax. Each factor gets one more level, and the
					// count is re-read after each change. The loop stops once the target is
					// reached or when the count still equals the starting count.
					for (; numPoints < expectedPoints && i < iMax; i++)
					{
						for (int iFac = 0; iFac < factors.size(); iFac++)
						{
							// increase the number of levels by one to increase the total number of points
							Factor factor = factors.get(iFac);
							factor.setAttributeValue("# Levels", factor.getNumberOfLevels() + 1, true);
							numPoints = doeplan.getNumberOfExperiments();
							if (numPoints >= expectedPoints || numPoints == iLev)
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Create the DOE plan for error analysis on demand.
	 *
	 * @return the DOE Plan for error analysis
	 * @throws SDKException
	 */
	protected DOEPlan createErrorDoePlan() throws SDKException
	{
		// Built once from errorDoePlugin and reused; later changes to the inputs or outputs do not
		// rebuild it.
		if (errorDoePlan == null)
		{
			errorDoePlan = DesignDriverFactory.createDOEPlan(errorDoePlugin,
					inputParms, outputParms,
					errorDoeSetupAggregate);
		}
		return errorDoePlan;
	}

	/**
	 * Get the minimum number of designs (inputs) required to generate an
	 * approximation with these inputs, outputs, and plug-in properties. Each
	 * technique implements its own setting for this feature.
	 *
	 * @param inputs  the inputs
	 * @param vars  the plug-in properties
	 * @return the minimum number of designs
	 */
	public abstract int getMinimumNumberOfDesigns(AssocList inputs, VariableCollection vars);


	/**
	 * Get the recommended number of designs (inputs) required to generate an
	 * approximation with these inputs, outputs, and plug-in properties. Each
	 * technique implements its own setting for this feature.
	 *
	 * @param inputs the inputs
	 * @param vars the plug-in properties
	 * @return the recommended number of designs
	 */
	public abstract int getRecommendedNumberOfDesigns(AssocList inputs, VariableCollection vars);


	@Override
	public void preExecute(RuntimeEnv env) throws RtException
	{
		super.preExecute(env);
		try
		{
			// Pre-execution fails if this property cannot be read as a boolean.
			boolean persist = runtimeEnv.getScalarProperty("StoreCoeffDataRuntimeOption").getValueObj().getAsBoolean();
		}
		catch (Throwable t)
		{
			throw new RtException(t, new IString(CLASS, -1, "Coeef prop not found"));
		}

		try
		{
			// A missing DOE plugin leaves its field null.
			runTimeDoeTechnique = (DOETechnique)env.getPlugin("DOE Technique");
		}
		catch (RtMissingPluginException e)
		{
		}
		try
		{
			runTimeDoeTechniqueError = (DOETechnique)env.getPlugin("Error DOE Technique");
		}
		catch (RtMissingPluginException e)
		{
		}
	}


	/**
	 * Generate, read or restore the sampling points and store them in the plug-in property.
	 * 
	 * @param env
	 * @param baseVarCollection
	 * @throws SDKException
	 * @throws RtException
	 */
	protected void executeSamplingPoints(ApproxEnv env, VariableCollection baseVarCollection) throws SDKException,
			RtException
	{
		if (runtimeEnv == null)
			return;

		try
		{
			inputParms = env.getInputs().expandArrays(baseVarCollection);
			outputParms = env.getOutputs().expandArrays(baseVarCollection);
			nIn = inputParms.size();
			nOut = outputParms.size();
			samplingDatasetOption = runtimeEnv.getScalarPropertyByTag("SamplingDatasetOption").getValueObj().getAsInt();

			// Option 1 restores stored points and returns early; if nothing was stored it falls
			// back to 0 and samples anew. Option 2 keeps the stored points so new ones are
			// appended in the finally block. Any other value clears them.
			if (samplingDatasetOption == 1L)
			{
				restoreSamplingPoints(env);
				if (samplingInputsAll != null)
				{
					// Points are stored flat, nIn values per point; for example, 12 stored values
					// with 3 inputs give 4 points.
					nPoints = samplingInputsAll.length / nIn;
					currentProgress = 20;
					env.setProgressPercent(currentProgress);
					return;
				}
				else
					samplingDatasetOption = 0L;
			}
			else if (samplingDatasetOption != 2L)
			{
				AggregateVariable varAgg = runtimeEnv.getAggregatePropertyByTag("SamplingPoints");
				varAgg.getScalarMember("InputValsAsString").getValueObj().setValue("");
				varAgg.getScalarMember("OutputValsAsString").getValueObj().setValue("");
				samplingInputsAll = null;
				samplingOutputsAll = null;
			}

			// Error points are cleared in every case except a successful restore, including the
			// fallback from option 1.
			if (samplingDatasetOption != 1L)
			{
				AggregateVariable varAgg = runtimeEnv.getAggregatePropertyByTag("ErrorPoints");
				varAgg.getScalarMember("InputValsAsString").getValueObj().setValue("");
				varAgg.getScalarMember("OutputValsAsString").getValueObj().setValue("");
			}

			samplingType = (int)runtimeEnv.getScalarPropertyByTag("Sampling Method").getValueObj().getAsInt();
			executeInParallel = runtimeEnv.getScalarPropertyByTag("ExecuteInParallel").getValueObj().getAsBoolean();
		}
		catch (IException e)
		{
			throw new SDKException(e);
		}

		int progressStart = 1;
		int progressEnd = 90;

		// the progress range given to sampling depends on the error analysis options
		if (errorAnalysisMethodOption == 1L && errorDatasetOption == 1L)
			progressEnd = 80;
		else if(errorAnalysisMethodOption != 3L)
		{
			progressEnd = 50;
			if (samplingType == 4)
				progressEnd = 20;
		}

		ArrayList inputs = new ArrayList();
		ArrayList outputs = new ArrayList();

		boolean isFail = false;
		try
		{
			switch (samplingType)
			{
			case 0:
				currentProgress = executeRandomSamplingPoints(env, baseVarCollection, inputs, outputs, progressStart, progressEnd);
				break;
			case 1:
			case 3:
				currentProgress = readDatafileSamplingPoints(env, baseVarCollection, inputs, outputs, progressStart,
						progressEnd, samplingType != 1);
				break;
			case 2:
				currentProgress = executeDoeSamplingPoints(env, baseVarCollection, inputs, outputs, progressStart, progressEnd);
				break;
			case 4:
			{
				try
				{
					env.setProgress(progressStart, ResMgr.getMessage(CLASS, 45623, "Reading History data points"));
					boolean ok = restoreHistoryPoints(env);
					// Without history data the component is switched to random sampling with the
					// minimum number of designs.
					if (!ok)
					{
						env.setProgress(progressStart, ResMgr.getMessage(CLASS, 67784,
								"WARNING: Sampling type is \"Component History Data\", \n" +
										"but no history data could be found for the component. \n" +
										"History data can be used by approximation only with manual initialization in \n" +
										"Runtime Gateway. Sampling via \"Random Designs\" will be used for initialization."));
						runtimeEnv.getScalarPropertyByTag("UseRangeForSampling").getValueObj().setValue(false);
						runtimeEnv.getScalarPropertyByTag("UpdateBaselines").getValueObj().setValue(true);
						// This local shadows the nPoints field; the field is set only in the
						// finally block, from the collected points.
						int nPoints = getMinimumNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());
						runtimeEnv.getScalarPropertyByTag("NumRandomPoints").getValueObj().setValue(nPoints);
						runtimeEnv.getScalarPropertyByTag("RandomUseNumPoints").getValueObj().setValue(true);
						Collection baselineAtt = null;
						// check that all parameters have range percentage definitions (lower and upper bounds)
						for (Iterator it = inputParms.iterator(); it.hasNext();)
						{
							AssocParm parm = (AssocParm)it.next();
							if (parm.getAttr("Lower") == null)
							{
								// take the attributes defines in baseline for current parameter
								if (baselineAtt == null)
									baselineAtt = getAttributes("RandomAttributesBaseline");
								// we will add baseline attributes to those parameters which do not define them
								for (Iterator attIt = baselineAtt.iterator(); attIt.hasNext();)
								{
									// Each parameter gets its own clone, so later value changes do
									// not leak between parameters.
									parm.addAttr((Attr)((Attr)attIt.next()).clone());
								}
							}
							// Every input gets a range of -10% to +10%, even one that already had
							// bounds. Baseline attributes are added first only where "Lower" is
							// missing, so these lookups find an attribute.
							parm.getAttr("Lower").setValue(-10);
							parm.getAttr("Upper").setValue(10);
							parm.getAttr("Relation").setValue("%");
						}
						currentProgress = executeRandomSamplingPoints(env, baseVarCollection, inputs, outputs, progressStart, progressEnd);
					}
					env.setProgress(progressEnd, null);

				}
				catch (RtException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					throw new SDKException(e, new IString(CLASS, 58953, "Failed when reading History data points"));
				}
				break;
			}
			default:
				break;
			}
		}
		catch (RtException e)
		{
			isFail = true;
			throw e;
		}
		catch (SDKException e)
		{
			isFail = true;
			throw e;
		}
		finally
		{
			nPoints = inputs.size();
			if (nPoints != 0)
			{
				// Points are laid out row by row: the inputs of point i start at i * nIn, and its
				// outputs at i * nOut.
				samplingInputsAll = new double[nPoints * nIn];
				samplingOutputsAll = new double[nPoints * nOut];
				int posIn = 0;
				int posOut = 0;
				for (int i = 0; i < nPoints; i++)
				{
					double[] ins = (double[])inputs.get(i);
					for (int j = 0; j < nIn; j++)
						samplingInputsAll[posIn++] = ins[j];
					double[] outs = (double[])outputs.get(i);
					for (int j = 0; j < nOut; j++)
						samplingOutputsAll[posOut++] = outs[j];
				}
			}
			if (samplingInputsAll != null && samplingInputsAll.length > 0)
			{
				if (samplingDatasetOption == 2L)
				{
					// read sampling points used previously
					double[] oldInputs = restoreSamplingVals("SamplingPoints", "InputValsAsString");
					double[] oldOutputs = restoreSamplingVals("SamplingPoints", "OutputValsAsString");

					// Earlier points come first and new ones follow. Old outputs are expected
					// whenever old inputs are present.
					if (oldInputs != null && oldInputs.length > 0)
					{
						// join old and generated sampling points
						double[] newInputAll = new double[oldInputs.length + samplingInputsAll.length];
						double[] newOutputAll = new double[oldOutputs.length + samplingOutputsAll.length];

						for (int i = 0; i < oldInputs.length; i++)
							newInputAll[i] = oldInputs[i];

						int posIn = oldInputs.length;
						for (int i = 0; i < samplingInputsAll.length; i++)
						{
							newInputAll[posIn] = samplingInputsAll[i];
							posIn++;
						}
						for (int i = 0; i < oldOutputs.length; i++)
							newOutputAll[i] = oldOutputs[i];

						int posOut = oldOutputs.length;
						for (int i = 0; i < samplingOutputsAll.length; i++)
						{
							newOutputAll[posOut] = samplingOutputsAll[i];
							posOut++;
						}
						samplingInputsAll = newInputAll;
						samplingOutputsAll = newOutputAll;

						nPoints = samplingInputsAll.length / nIn;
					}
				}

				samplingMinInputVals = new double[nIn];
				samplingMaxInputVals = new double[nIn];
				for (int i = 0; i < nIn; i++)
				{
					// Starting at the extremes lets the first value of each input replace both
					// bounds.
					samplingMinInputVals[i] = Double.MAX_VALUE;
					samplingMaxInputVals[i] = -Double.MAX_VALUE;
				}
				int pos = 0;
				nPoints = samplingInputsAll.length / nIn;
				for (int i = 0; i < nPoints; i++)
					for (int j = 0; j < nIn; j++)
					{
						double d = samplingInputsAll[pos++];
						if (d < samplingMinInputVals[j])
							samplingMinInputVals[j] = d;
						if (d > samplingMaxInputVals[j])
							samplingMaxInputVals[j] = d;
					}
				// check that the values of every input parameter are not fixed
				int count = 0;
				StringBuffer vars = new StringBuffer();
				for (int i = 0; i < nIn; i++)
				{
					// An input whose minimum equals its maximum has one value across all points.
					// Up to five are named, then "..." is added and the scan stops.
					if (samplingMinInputVals[i] == samplingMaxInputVals[i])
					{
						if (count < 5)
						{
							String s = "input #" + i;
							try
							{
								// If the path lookup fails, the name stays "input #i".
								s = inputParms.getAssocParmList().get(i).getParameterRef().getFullPathName();
							}
							catch (IException e)
							{
							}
							vars.append("\n    " + s);
							count++;
						}
						else
						{
							vars.append("\n    ...");
							break;
						}
					}
				}

				if (count > 0)
				{
					// This is thrown before storing, so the stored points stay as they were.
					throw new SDKException(
							new IString(
									CLASS,
									43275,
									"The following input parameters in the data set have fixed values: \n{0} \n\nPlease, deselect these inputs from your approximation or use a different data set for initialization.",
									vars.toString()));
				}

				// update sampling points in variable
				storeSamplingPoints(env, samplingInputsAll, samplingOutputsAll);
				nPoints = samplingInputsAll.length / (nIn);
			}
			// Switching to option 2 makes the next run append its points to the ones stored above
			// instead of discarding them.
			if (isFail && runtimeEnv != null)  // sampling failed: switch the data set option to accumulate
			{
				try
				{
					runtimeEnv.getScalarPropertyByTag("SamplingDatasetOption").getValueObj()
							.setValue(2L);
					samplingDatasetOption = 2L;
				}
				catch (VariableException e)
				{
					throw new SDKException(e);
				}
			}
		}
	}


	/**
	 * Store information in variable.
	 *
	 * @param vals  values of input and output
	 * @param var the values are stored in this property
	 * @param tag the tag where the data would be stored - must be string property
	 * @throws SDKException
	 */
	private void storeSamplingVals(double[] vals, AggregateVariable var, String tag) throws SDKException
	{
		try
		{
			// Any failure here is reported with the name of the tag being written.
			String outStrings = super.storeDoubleArrayAsString(vals);
			var.getScalarMember(tag).getValueObj().setValue(outStrings);
		}
		catch (Exception e)
		{
			throw new SDKException(e, new IString(CLASS, 25336,
					"Could not save sampling values in plug-in property {0}", tag));
		}
	}


	/**
	 * Store sampling points into plug-in property.
	 *
	 * @param env  the approximation environment
	 * @param inputPts , in [nPoints][nIn] format
	 * @param outputPts , in [nPoints][nOut] format
	 * @throws SDKException
	 */
	protected void storeSamplingPoints(ApproxEnv env,
			double[] inputPts,
			double[] outputPts) throws SDKException
	{
		storeSamplingPoints("SamplingPoints", env, inputPts, outputPts);
	}


	/**
	 * Store sampling points into plug-in property.
	 *
	 * @param tag a tag of aggregate variable to store the points
	 * @param env  the approximation environment
	 * @param inputPts , in [nPoints][nIn] format
	 * @param outputPts , in [nPoints][nOut] format
	 * @throws SDKException
	 */
	public void storeSamplingPoints(String tag, ApproxEnv env,
			double[] inputPts,
			double[] outputPts) throws SDKException
	{
		int[] ver = null;

		try
		{
			AggregateVariable var = runtimeEnv.getAggregatePropertyByTag(tag);
			storeSamplingVals(inputPts, var, "InputValsAsString");
			storeSamplingVals(outputPts, var, "OutputValsAsString");

			// The plug-in property is always written; the environment copy happens only when env
			// is given.
			if (env != null)
			{
				env.setApproxData("InputValsAsString", inputPts);
				env.setApproxData("OutputValsAsString", outputPts);
			}
		}
		catch (IException e)
		{
			throw new SDKException(e, new IString(CLASS, 22777, "Could not save sampling points in approximation plug-in"));
		}
	}


    /**
     * Saves the inputs, the exact outputs and the approximated outputs of the error points as
     * three string members of the "ErrorPoints" property.
     */
    protected void storeErrorSamplingPoints(
        final ApproxEnv env,
        double[] sampledX,
        double[] sampledF,
        double[] sampledFApprox)
        throws SDKException
    {
        AggregateVariable pObjErrorPoints = null;
        //Save error points to a plug-in property with tag "ErrorPoints"
        try {
            pObjErrorPoints = runtimeEnv.getAggregatePropertyByTag("ErrorPoints");
        } catch (IException e) {
            throw new SDKException(
                e,
                new IString(
                    CLASS,
                    62454,
                    "Could not find or clear plug-in property to save sampling points: {0}",
                    "ErrorPoints"));
        }

        // store input values
        storeSamplingVals(sampledX, pObjErrorPoints, "InputValsAsString");

        // store output values
        storeSamplingVals(sampledF, pObjErrorPoints, "OutputValsAsString");

        // store approximate values
        storeSamplingVals(sampledFApprox, pObjErrorPoints, "ApproxValsAsString");

    }


    /** Restore sampling values from the member of the plug-in property with the given tag.
     * 
     */
    private double[] restoreSamplingVals(final String tag, final String propertyName) throws SDKException
    {
        try {
            //Restore saved sampling points
            if (runtimeEnv != null && runtimeEnv.hasPropertyByTag(tag)) {
                AggregateVariable pObj = runtimeEnv.getAggregatePropertyByTag(tag);
                return restoreSamplingVals(pObj, propertyName);
            } else if (plugin != null && plugin.hasPropertyByTag(tag)) {
                return restoreSamplingVals(
                    (AggregateVariable) plugin.getPropertyByTag(tag),
                    propertyName);
            } else {
                return new double[0];
            }
        } catch (Exception e) {
            throw new SDKException(
                e,
                new IString(
                    CLASS,
                    99596,
                    "Could not restore sampling points from the plug-in property: {0}.{1}",
                    tag,
                    propertyName));
        }
    }



    /** Restore sampling points from AggregateVariable pObj
     *  
     * 
     */
    private double[] restoreSamplingVals(
        AggregateVariable pObj,
        String memberName) throws SDKException
    {
        try {
            if (!pObj.hasMember(memberName)) {
                return new double[0];
            }
            ScalarVariable pMember = (ScalarVariable) pObj.getMember(memberName);
            String vals = pMember.getValueObj().getAsString();

            // An empty stored string gives an empty array instead of being parsed.
            if (vals.length() == 0) {
                return new double[0];
            }

            return super.getDoubleArrayFromString(pMember.getValueObj().getAsString());
        } catch (Exception e) {
            throw new SDKException(
                e,
                new IString(
                    CLASS,
                    99596,
                    "Could not restore sampling points from the plug-in property: {0}.{1}",
                    pObj.getName(),
                    memberName));
        }
    }


    protected void restoreSamplingPoints(final ApproxEnv env) throws IException
    {
        // Values cached in the approximation environment take priority over the plug-in property.
        // After a miss, the value read from the property is cached, even when it is empty, so
        // later calls skip the property.
        if (env != null) {
            // try to restore sampling points from the approx environment
            samplingInputsAll = (double[]) env.getApproxData("InputValsAsString");
            samplingOutputsAll = (double[]) env.getApproxData("OutputValsAsString");
        }
        if (samplingInputsAll == null) {
            // if not yet restored, retrieve and store in approx environment
            samplingInputsAll = restoreSamplingVals("SamplingPoints", "InputValsAsString");
            if (env != null) {
                env.setApproxData("InputValsAsString", samplingInputsAll);
            }
        }

        if (samplingOutputsAll == null) {
            // if not yet restored, retrieve and store in approx environment
            samplingOutputsAll = restoreSamplingVals("SamplingPoints", "OutputValsAsString");
            if (env != null) {
                env.setApproxData("OutputValsAsString", samplingOutputsAll);
            }
        }
    }


    protected boolean restoreHistoryPoints(final ApproxEnv env) throws SDKException
    {
        // History data is cleared once read, so the same points are not loaded again on a later
        // run.
        samplingInputsAll = restoreSamplingVals("HistoryData", "InputValsAsString");
        samplingOutputsAll = restoreSamplingVals("HistoryData", "OutputValsAsString");

        // clear the history data once it has been read
        try {
            // Clearing happens for any non-null result, empty arrays included.
            if (samplingInputsAll != null) {
                runtimeEnv.getAggregatePropertyByTag("HistoryData").getScalarMember(
                    "InputValsAsString").getValueObj().setValue("");
                runtimeEnv.getAggregatePropertyByTag("HistoryData").getScalarMember(
                    "OutputValsAsString").getValueObj().setValue("");
            }
        } catch (VariableException e) {
            throw new SDKException(e);
        }

        // Returns true only when at least one history input value was restored.
        return samplingInputsAll != null && samplingInputsAll.length > 0;
    }


    protected void restoreErrorPoints(final ApproxEnv env) throws SDKException
    {
        errorInputsAll = restoreSamplingVals("ErrorPoints", "InputValsAsString");
        errorOutputsAll = restoreSamplingVals("ErrorPoints", "OutputValsAsString");
    }



    /**
     *  Check for invalid numbers: infinite and NotANumber.
     *  Returns true if any value is invalid.
     */
    private boolean checkInvalidDoubleValues(double[] values)
    {
        // Stops at the first infinite or NaN value; an empty array counts as valid.
        for (int i = 0; i < values.length; i++) {
            if (Double.isInfinite(values[i])) {
                return true;
            }
            if (Double.isNaN(values[i])) {
                return true;
            }
        }
        return false;
    }


    /** Execute random sampling points.
     * 
     */
    protected int executeRandomSamplingPoints(
        final ApproxEnv env,
        final VariableCollection vars,
        List inputs,
        List outputs,
        int percentProgress,
        int maxProgress) throws SDKException, RtException
    {
        try {
            boolean useRange =
                ((ScalarVariable) runtimeEnv.getPropertyByTag("UseRangeForSampling")).getValueObj().getAsBoolean();

            boolean useBaselines =
                ((ScalarVariable) runtimeEnv.getPropertyByTag("UpdateBaselines")).getValueObj().getAsBoolean();

            long seed = ((ScalarVariable) runtimeEnv.getPropertyByTag("RandomSeed")).getValueObj().getAsInt();

            nPoints =
                (int) ((ScalarVariable) runtimeEnv.getPropertyByTag("NumRandomPoints")).getValueObj().getAsInt();
            boolean isFixedPointNumber =
                ((ScalarVariable) runtimeEnv.getPropertyByTag("RandomUseNumPoints")).getValueObj().getAsBoolean();

            long samplingTime =
                ((ScalarVariable) runtimeEnv.getPropertyByTag("RandomSamplingTime")).getValueObj().getAsInt();

            samplingTimeUnits =
                ((ScalarVariable) runtimeEnv.getPropertyByTag("RandomSamplingTimeUnits")).getValueObj().getAsInt();

            // minimum number of design points required to execute at approximation initialization
            int minDesignPt =
                getMinimumNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());

            int pointsExecuted = getNumberExecutedSamplingPoints(nIn);
            // Even when enough points already exist, at least one new point is still required.
            // Otherwise the shortfall is sampled; for example a minimum of 10 with 4 already
            // executed requires 6.
            if (pointsExecuted >= minDesignPt) {
                // if there are enough points executed, no need to execute more points
                minDesignPt = 1;
            } else {
                minDesignPt -= pointsExecuted;
            }

            // construct baselines and ranges, from "Baseline" and "UpdateBaselines" attributes from input
            int iin = 0;
            // These arrays are filled in inputParms order and assume it holds exactly nIn
            // parameters.
            double[] baselines = new double[nIn];
            double[] ranges = new double[nIn];
            double[] lowBounds = new double[nIn];

            double lowConstraint;
            double highConstraint;
            for (Iterator it = inputParms.iterator(); it.hasNext();) {
                AssocParm parm = (AssocParm) it.next();

                if (useRange) {
                    lowBounds[iin] = parm.getAttr("From").getAsReal();
                    ranges[iin] = parm.getAttr("To").getAsReal() - lowBounds[iin];
                    // The range is taken from From and To, and the baseline is placed at its
                    // midpoint; for example From 2 and To 6 give range 4 and baseline 4.
                    baselines[iin] = lowBounds[iin] + 0.5 * ranges[iin];
                } else {
                    if (useBaselines) {
                        baselines[iin] =
                            vars.getVariableByRef(parm.getParameterRef()).getValueObj().getAsReal();
                        //update
                        parm.getAttr("Baseline").setValue(baselines[iin]);
                    } else {
                        baselines[iin] = parm.getAttr("Baseline").getAsReal();
                    }

                    lowConstraint = parm.getAttr("Lower").getAsReal();
                    highConstraint = parm.getAttr("Upper").getAsReal();
                    String relType = parm.getAttr("Relation").getAsString();

                    // With a zero baseline the Lower and Upper values are used as absolute bounds.
                    // Otherwise they are offsets from the baseline. With "%" they are percentages
                    // of the baseline magnitude, so for baseline -20, Lower -10 and Upper 10, the
                    // bounds are -22 to -18.
                    if (baselines[iin] != 0.0) {
                        if (relType.equals("%")) {
                            lowConstraint =
                                baselines[iin]
                                    + Math.abs(baselines[iin]) * lowConstraint / 100.0;
                            highConstraint =
                                baselines[iin] + Math.abs(baselines[iin]) * highConstraint / 100.0;
                        } else {
                            lowConstraint = baselines[iin] + lowConstraint;
                            highConstraint = baselines[iin] + highConstraint;
                        }
                    }
                    lowBounds[iin] = lowConstraint;
                    ranges[iin] = highConstraint - lowConstraint;
                }
                iin++;
            }

            // the baseline point is sampled too, unless sampling option 2 is chosen
            boolean includeBaseline = true;
            // Option 2 is the only setting that leaves the baseline out of the sample set.
            if (samplingDatasetOption == 2) {
                includeBaseline = false;
            }

            //generate and execute points according to time constraints or fixed number of points 
            env.setProgress(
                -1,
                ResMgr.getMessage(CLASS, 10822, "Executing sampling design points"));
            executeRandomPoints(
                env,
                vars,
                nIn,
                nOut,
                inputParms,
                outputParms,
                seed,
                nPoints,
                isFixedPointNumber,
                samplingTime,
                samplingTimeUnits,
                minDesignPt,
                includeBaseline,
                percentProgress,
                maxProgress,
                baselines,
                lowBounds,
                ranges,
                inputs,
                outputs);

            // nPoints here is the field, still holding NumRandomPoints, because
            // executeRandomPoints changed only its own parameter copy. The field is reduced to the
            // number of successful points. The run fails only if that count is below the remaining
            // minimum.
            if (inputs.size() < nPoints) {
                int nFailedPoints = nPoints - inputs.size();
                nPoints = inputs.size();

                if (nPoints < minDesignPt) {
                    throw new RtException(
                        new IString(
                            CLASS,
                            32833,
                            "{0} sampling points failed. \nNumber of successful evaluations ({1}) is not sufficient for initialization. \nVerify sampling ranges for input parameters and analysis execution.",
                            new Integer(nFailedPoints),
                            new Integer(nPoints)));
                }
            }

            return maxProgress;

        } catch (RtException e) {
            throw e;
        } catch (SDKException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS, 47517, "Failed to execute random sampling points."));
        }
    }


    // Generate random sampling points and evaluate them, either as one set for a fixed number
    // of points or one by one until the sampling time is used up
    private void executeRandomPoints(
        final ApproxEnv env,
        final VariableCollection vars,
        int nIn,
        int nOut,
        AssocList inputs,
        AssocList outputs,
        long seed,
        int nPoints,
        boolean isFixedPointNumber,
        long samplingTime,
        long samplingTimeUnits,
        int minDesignPt,
        boolean includeBaseline,
        int percentProgress,
        int maxProgress,
        double[] baselines,
        double[] lowBounds,
        double[] ranges,
        List inputs2,
        List outputs2) throws IException
    {
        int iPointPercentage = 0;
        double nTimeAllowedMillisec = samplingTime;

        // minutes or hours: convert to seconds
        if (samplingTimeUnits > 0) {
            // samplingTime is scaled into seconds, because it is compared with the elapsed seconds
            // in timeInSeconds. Units 0 leave it as is, 1 multiplies by 60 and 2 by 3600; for
            // example 5 with units 2 gives 18000.
            nTimeAllowedMillisec *= 60;
        }

        // hours need a further factor of 60
        if (samplingTimeUnits == 2) {
            nTimeAllowedMillisec *= 60;
        }

        Random random = runtimeEnv.getRandomGenerator();
        // A seed of 0 or less leaves the generator as it is, so the points are not repeatable
        // between runs.
        if (seed > 0) {
            random.setSeed(seed);
        }

        //
        // Generate all random points 
        //
        double time0 = 0;
        double timeInSeconds = 0;
        if (!isFixedPointNumber) {
            time0 = System.currentTimeMillis();
            // In time mode the loop below first runs the minimum required number of points
            // regardless of the clock. Only the while loop afterwards is bounded by the sampling
            // time.
            nPoints = minDesignPt;
        } else {
            if (nPoints < minDesignPt) {
                nPoints = minDesignPt;
            }
        }
        int increment = 0;
        int points = 0;
        int nRandomPoints;

        // saveProgress is the progress span this sampling may use between percentProgress and
        // maxProgress.
        double saveProgress = maxProgress - percentProgress;
        ArrayList pointInput2 = new ArrayList();

        //execute one evaluation at baseline point
        if (includeBaseline) {
            // In fixed mode the baseline is only queued here and is evaluated together with the
            // random points.
            if (!isFixedPointNumber) {
                double[] thisY = env.runExactEvaluation(baselines);
                // A result of the wrong length is discarded before the null and NaN checks, so a
                // short array is never treated as valid.
                if (thisY != null && thisY.length != nOut) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            57060,
                            "Number of output values changed when evaluating data point during approximation initialization. The point will be discarded."));
                } else if (thisY == null || checkInvalidDoubleValues(thisY)) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            28181,
                            "Evaluation failed for baseline design point due to bad output values"));
                } else {
                    // The baselines array itself is stored, not a copy, so it is shared with the
                    // caller's array.
                    inputs2.add(baselines);
                    outputs2.add(thisY);
                }
                // Progress for a point is the count-based share of saveProgress, lowered to the
                // time-based share when that is smaller, and never below 1. For example
                // saveProgress 40 and nPoints 8 give 5 per point.
                increment = (int) Math.round(1.0 * saveProgress / nPoints);
                if (increment < 1) {
                    increment = 1;
                }
                timeInSeconds = (System.currentTimeMillis() - time0) / 1000.;
                // This is the time-based share. For example, 30 of 120 allowed seconds with
                // saveProgress 40 gives 10.
                iPointPercentage = (int) (saveProgress * timeInSeconds / nTimeAllowedMillisec);

                if (iPointPercentage < increment) {
                    increment = iPointPercentage;
                    if (increment < 1) {
                        increment = 1;
                    }
                }
                env.setProgress(increment + percentProgress, ResMgr.getMessage(
                    CLASS,
                    52947,
                    "Executed design point 1, elapsed time {0} seconds",
                    new Double(timeInSeconds)));
            } else {
                pointInput2.add(baselines);
            }
            points = 2;
            // The baseline counts as one of the nPoints, so one fewer random point is drawn; for
            // example nPoints 10 gives 9 random points. Point numbers in messages then start at 2.
            nRandomPoints = nPoints - 1;
        } else {
            nRandomPoints = nPoints;
            points = 1;
        }

        for (int ipoint = 0; ipoint < nRandomPoints; ipoint++) {
            double[] x = new double[nIn];
            int nin = 0;

            for (nin = 0; nin < nIn; nin++) {
                x[nin] = lowBounds[nin] + random.nextDouble() * ranges[nin];
            }

            if (!isFixedPointNumber) {
                double[] y = env.runExactEvaluation(x);
                if (y != null && y.length != nOut) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            57060,
                            "Number of output values changed when evaluating data point during approximation initialization. The point will be discarded."));
                } else if (y == null || checkInvalidDoubleValues(y)) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            29435,
                            "Evaluation failed for design point {0}, this point will not be used",
                            new Integer(points)));
                } else {
                    inputs2.add(x);
                    outputs2.add(y);
                }

                // points includes the baseline, so the fraction counts it. For example
                // saveProgress 40, nPoints 8 and points 4 give 20.
                increment = (int) Math.round(saveProgress * (points) / nPoints);
                if (increment < 1) {
                    increment = 1;
                }
                timeInSeconds = (System.currentTimeMillis() - time0) / 1000.;
                iPointPercentage = (int) (saveProgress * timeInSeconds / nTimeAllowedMillisec);

                if (iPointPercentage < increment) {
                    increment = iPointPercentage;
                    if (increment < 1) {
                        increment = 1;
                    }
                }
                env.setProgress(increment + percentProgress, ResMgr.getMessage(
                    CLASS,
                    6048,
                    "Executed design point {0}, elapsed time {1} seconds",
                    new Integer(points),
                    new Double(timeInSeconds)));
            } else {
                pointInput2.add(x);
            }

            points++;
        }

        if (isFixedPointNumber) {
            // In fixed mode all points, the baseline included, are evaluated as one set. The
            // results are matched to pointInput2 by index, and i + 1 is reported as the point
            // number.
            List pointOutputs = env.runExactEvaluationSet(
                pointInput2,
                percentProgress,
                maxProgress,
                executeInParallel);
            // With no results at all nothing is added, so the caller sees fewer inputs than
            // nPoints and applies its minimum check.
            if (pointOutputs == null) {
                env.setProgress(-1, ResMgr.getMessage(CLASS, 38352, "Evaluation of sampling points failed"));
                return;
            }

            for (int i = 0; i < pointOutputs.size(); i++) {
                if (pointOutputs.get(i) != null
                    && ((double[]) pointOutputs.get(i)).length != nOut) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            57060,
                            "Number of output values changed when evaluating data point during approximation initialization. The point will be discarded."));
                } else if (((double[]) pointInput2.get(i)).length != nIn) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            86915,
                            "Number of input values changed when evaluating data point during approximation initialization. The point will be discarded."));
                } else if (pointOutputs.get(i) == null
                    || checkInvalidDoubleValues((double[]) pointOutputs.get(i))) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            29435,
                            "Evaluation failed for design point {0}, this point will not be used",
                            new Integer(i + 1)));
                } else {
                    inputs2.add(pointInput2.get(i));
                    outputs2.add(pointOutputs.get(i));
                }
            }
        } else {
            // Points keep being added until the elapsed time reaches the limit. The check runs
            // only between evaluations, so a slow evaluation can run past the limit. A limit of 0
            // adds no extra points.
            while (timeInSeconds < nTimeAllowedMillisec) {
                // nPoints is reused here as the running point number for messages; it does not
                // limit this loop.
                nPoints += 1;
                double[] x = new double[nIn];
                int nin = 0;

                for (nin = 0; nin < nIn; nin++) {
                    x[nin] = lowBounds[nin] + random.nextDouble() * ranges[nin];
                }
                double[] y = env.runExactEvaluation(x);
                if (y != null && y.length != nOut) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            57060,
                            "Number of output values changed when evaluating data point during approximation initialization. The point will be discarded."));
                } else if (y == null || checkInvalidDoubleValues(y)) {
                    env.setProgress(
                        -1,
                        ResMgr.getMessage(
                            CLASS,
                            29435,
                            "Evaluation failed for design point {0}, this point will not be used",
                            new Integer(nPoints)));
                } else {
                    inputs2.add(x);
                    outputs2.add(y);
                }

                timeInSeconds = (System.currentTimeMillis() - time0) / 1000.;
                iPointPercentage = (int) (saveProgress * timeInSeconds / nTimeAllowedMillisec);

                // Progress in time mode is never reported below 1 above percentProgress.
                if (iPointPercentage < 1) {
                    iPointPercentage = 1;
                }
                env.setProgress(iPointPercentage + percentProgress, ResMgr.getMessage(
                    CLASS,
                    6048,
                    "Executed design point {0}, elapsed time {1} seconds",
                    new Integer(nPoints),
                    new Double(timeInSeconds)));
            }
        }

    }



    /** Read sampling points from input data file.
     * 
     * @param env Approximation environment to get progress updates.
     * @param vars variable collection
     * @param inputs List of sampling data inputs.
     * @param outputs List of sampling data outputs.
     * @param percentProgress Current progress within the approximation.
     * @param maxProgress Final progress within the approximation. 
     */
    protected int readDatafileSamplingPoints(
        final ApproxEnv env,
        final VariableCollection vars,
        List inputs,
        List outputs,
        final int percentProgress,
        final int maxProgress,
        final boolean includeConstants) throws SDKException, RtException
    {

        // read the data points from the data file
        int progress = readDatafilePoints(
            env,
            vars,
            "DataFileParmTag",
            "DataFileType",
            inputs,
            outputs,
            0,
            maxProgress,
            true,
            includeConstants);

        int pointsRead = inputs.size();

        int minDesignPt = 0;
        try {
            minDesignPt =
                getMinimumNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());
        } catch (VariableException e) {
            throw new RtException(e, new IString(CLASS, 63627, "Error after reading data file"));
        }

        // Unlike random sampling, the file alone must supply the full minimum number of designs.
        if (pointsRead < minDesignPt) {
            throw new SDKException(new IString(
                CLASS,
                25013,
                "Data file {0} contains insufficient number of points {1}, minimum number of points required is {2}",
                fileName,
                new Integer(pointsRead),
                new Integer(minDesignPt)));
        }

        return progress;
    }


    /**
     * Read sampling points from a data file
     *
     * @param sampleIn          a list of input sample points. Input sample points will be added to this list.
     *                          Each sample point is an array of doubles (one double value per input).
     * @param sampleOut         a list of output sample points. Output sample points will be added to this list.
     *                          Each sample point is an array of doubles (one double value per output).
     * @param isTime            whether a coefficients data file is also copied to a local temporary file
     * @param currProgress      current progress (0-100)
     * @param progress          progress at the end of processing this method
     * @return last progress
     * @throws com.elranex.sdk.exception.SDKException
     */
    protected int readDatafilePoints(ApproxEnv env, VariableCollection varColl, String fileTag, String fileNameTag,
        List sampleIn, List sampleOut, int currProgress, int progress, boolean createFileSizeCRC, boolean isTime)
            throws SDKException, RtException {
        double range = progress - currProgress;
        InputStream inStream = null;
        File of = null;
        DataHandler fileHandler = null;
        double fileSize = 0;
        int currentProgress = 0;
        try {
            env.setProgress(-1, ResMgr.getMessage(CLASS, 28603, "Reading sampling points from data file"));

            // Open input file
            String dataFileName = runtimeEnv.getScalarPropertyByTag(fileTag).getValueObj().getAsString();
            int sourceType = (int) runtimeEnv.getScalarPropertyByTag(fileNameTag).getValueObj().getAsInt();
            ScalarVariable dataFileVar = null;
            // When sourceType is 2, the configured value names a file parameter of the component
            // in varColl. Otherwise it names a runtime property.
            if (sourceType == 2) {
                try {
                    dataFileVar = varColl.getScalarByTag(dataFileName);
                } catch (VariableException ve) {
                    throw new SDKException(ve, new IString(CLASS, 65168,
                        "File parameter with sampling data not found in the component."));
                }
            } else {
                dataFileVar = runtimeEnv.getScalarPropertyByTag(dataFileName);
            }
            FileValueType dataFile = (FileValueType) dataFileVar.getValueObj();
            String dataFileCoding = dataFile.getDataEncoding();
            // With the DataHandlerFile handler the local file is read directly and its length
            // gives the size. Any other handler is read through its stream, and the resource name
            // is used in messages.
            if (dataFile.getHandlerType() != null
                && dataFile.getHandlerType().getName().equals("com.elranex.plugin.DataHandlerFile")) {
                of = dataFile.getLocalFile();
                this.fileName = of.getAbsolutePath();
                inStream = new FileInputStream(of);
                fileSize = of.length();
            } else {
                fileHandler = dataFile.getHandler();
                this.fileName = fileHandler.getResourceName();
                if (fileName == null) {
                    throw new SDKException(new IString(CLASS,
                        34182, // message id
                        "Data file is not configured. Verify data file name." // message text (default)
                    ));
                }
                try {
                    inStream = fileHandler.getInputStream();
                } catch (VariableException e) {
                    throw new SDKException(e, new IString(CLASS,
                        67342, // message id
                        "Could not open data file \"{0}\" for reading", // message text (default)
                        fileName // message parameter list
                    ));
                }
                fileSize = fileHandler.getFileSize();
            }

            // A file parameter source that is empty gets a message naming the parameter. Any other
            // empty source gets the generic message that follows.
            if (sourceType == 2 && fileSize == 0) {
                throw new SDKException(new IString(CLASS,
                    15169, // message id
                    "File Parameter \"{0}\" is not configured or has no data.", dataFileVar.getDisplayName() // message
                    // parameter list
                ));
            }
            if (fileSize == 0) {
                throw new SDKException(new IString(CLASS,
                    91102, // message id
                    "Sampling data file \"{0}\" has no data", // message text (default)
                    fileName // message parameter list
                ));
            }
            // Open stream
            BufferedReader bf = new BufferedReader(new InputStreamReader(inStream, dataFileCoding));

            String line = bf.readLine();
            if (line == null) {
                throw new SDKException(new IString(CLASS,
                    70927, // message id
                    "Unexpected EOF in sampling data file \"{0}\" when reading the first line, file maybe empty", // message
                    // text (default)
                    fileName // message parameter list
                ));
            }

            // Counts characters of the decoded lines without terminators and compares them with
            // fileSize in bytes, so the ratio is only an estimate. For example, with currProgress
            // 20, progress 60, a 1000 byte file and 250 characters read, progress is 20 +
            // 250*40/1000 = 30.
            double nSampleCursor = 0;
            nSampleCursor += line.length();

            // The first line is compared, ignoring case, with the CoeffDataFileHeader property of
            // every "Sampling Approximation Technique" meta model. The first match treats the file
            // as a coefficients file.
            boolean isCoeffFile = false;
            try {
                for (Iterator iter = MetaModelManager.instance()
                    .browseMetaModelsByPluginTypeName("Sampling Approximation Technique").iterator(); iter.hasNext();) {
                    MetaModel metamodel = (MetaModel) iter.next();
                    if (metamodel.hasProperty("CoeffDataFileHeader")) {
                        if (line.compareToIgnoreCase(
                            metamodel.getProperty("CoeffDataFileHeader").getReference().getValueObj().getAsString())
                            == 0) {
                            isCoeffFile = true;
                            break;
                        }
                    }
                }
            } catch (MetaModelException e) {
                throw new SDKException(e, new IString(CLASS, 7353, "Error when searching for approximation plug-ins"));
            }

            // The reader is passed on already positioned after the header line, so
            // readCoeffFilePoints must not expect to read it again.
            if (isCoeffFile) {
                return readCoeffFilePoints(env, of, fileHandler, bf, sampleIn, sampleOut, currProgress, progress,
                    createFileSizeCRC, isTime);
            }

            // Dynamically map parameter names to data columns
            StringTokenizer t = null;

            // Check if CSV or tab format
            String tmp = fileName.toLowerCase();
            if (tmp.endsWith(".csv")) {
                // csv format detected enter here
                t = new StringTokenizer(line, ",");
            } else {
                // Check for tab separated line, else split on whitespace
                if (line.indexOf('\t') >= 0) {
                    t = new StringTokenizer(line, "\t");
                } else {
                    t = new StringTokenizer(line);
                }
            }

            int nParms = t.countTokens();

            // Collect the full path names of the input and output parameters
            ArrayList inputParmList = new ArrayList();
            ArrayList outputParmList = new ArrayList();

            for (Iterator parmListIter = inputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                inputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            for (Iterator parmListIter = outputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                outputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            // Build loop array to handle column permutations
            int[][] pMap = new int[nParms][2];
            // Sized from nIn and nOut, which must equal the sizes of inputParms and outputParms,
            // or the header indexes in pMap fall outside these arrays.
            boolean[] isMappedIn = new boolean[nIn];
            boolean[] isMappedOut = new boolean[nOut];
            for (int i = 0; i < nParms; i++) {
                tmp = t.nextToken();
                // Quotes are removed only when the token both starts and ends with a double quote.
                // Quoted text containing the delimiter is still split.
                if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
                    tmp = tmp.substring(1, tmp.length() - 1);
                }
                // When a name appears in both lists, the column maps to the input. If a header
                // repeats a name, both columns map to the same index and the later column's value
                // overwrites the earlier one on each row.
                if (inputParmList.contains(tmp)) {
                    pMap[i][0] = INPUT_PARM;
                    pMap[i][1] = inputParmList.indexOf(tmp);
                    isMappedIn[pMap[i][1]] = true;
                } else if (outputParmList.contains(tmp)) {
                    pMap[i][0] = OUTPUT_PARM;
                    pMap[i][1] = outputParmList.indexOf(tmp);
                    isMappedOut[pMap[i][1]] = true;
                } else {
                    pMap[i][0] = -1;
                }
            }

            // ensure all approximation parameters are in datafile
            ArrayList missingParmList = new ArrayList();
            for (int i = 0; i < nIn; i++) {
                if (!isMappedIn[i]) {
                    missingParmList.add(inputParmList.get(i));
                }
            }
            for (int i = 0; i < nOut; i++) {
                if (!isMappedOut[i]) {
                    missingParmList.add(outputParmList.get(i));
                }
            }

            if (missingParmList.size() > 0) {
                StringBuffer buff = new StringBuffer();
                for (Iterator iter = missingParmList.iterator(); iter.hasNext();) {
                    buff.append(" '" + iter.next() + "'");
                }
                throw new SDKException(new IString(CLASS,
                    21783, // message id
                    "Data file {0} does not contain the following approximation parameters: {1}", // message text
                    // (default)
                    fileName, // message parameter list
                    buff));
            }

            // Read the file
            String prevParmName = "";
            int lineNumber = 0;
            double recommendedNumDesigns = getRecommendedNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());
            while (true) {
                line = bf.readLine();
                if (line == null) {
                    break;
                }
                // A line starting with "18N", "in" or "out" is dropped only when every whitespace
                // token is "18N", starts with "in", or is "out". Such lines do not count towards
                // lineNumber or the progress cursor, and a line with any other token is parsed as
                // data.
                if (line.startsWith("18N") || line.startsWith("in") || line.startsWith("out")) {
                    boolean headerKeywords = false;
                    String[] tokens = line.split("\\s+");
                    for (int i = 0; i < tokens.length; i++) {
                        if (!tokens[i].equals("18N") && !tokens[i].startsWith("in") && !tokens[i].equals("out")) {
                            headerKeywords = true;
                            break;
                        }
                    }
                    if (!headerKeywords) {
                        continue;
                    }
                }

                lineNumber++;
                nSampleCursor += line.length();
                // Progress is reported for each of the first 49 data lines and then for every
                // tenth line only.
                if (lineNumber < 50 || lineNumber % 10 == 0) {

                    // Progress
                    if (fileSize != 0) {
                        currentProgress = currProgress + (int) ((nSampleCursor * range) / fileSize);
                    } else {
                        currentProgress = currProgress + (int) ((lineNumber * range) / recommendedNumDesigns);
                    }

                    // Reported progress is kept within 1 to progress-1 while reading, even if the
                    // character estimate overshoots.
                    if (currentProgress < 1) {
                        currentProgress = 1;
                    } else if (currentProgress >= progress) {
                        currentProgress = progress - 1;
                    }

                    env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 77755,
                        "Reading data point {0}",
                        new Integer(lineNumber)));

                }

                // Process the line

                // Check if CSV or tab format
                tmp = fileName.toLowerCase();
                // The delimiter is chosen again for each data line. Files named .csv always use
                // commas. Otherwise a line with any tab splits on tabs and one without splits on
                // whitespace, so each line may use a different delimiter.
                if (tmp.endsWith(".csv")) {
                    // csv format detected enter here
                    t = new StringTokenizer(line, ",");
                } else {
                    // Check for tab separated line, else split on whitespace
                    if (line.indexOf('\t') >= 0) {
                        t = new StringTokenizer(line, "\t");
                    } else {
                        t = new StringTokenizer(line);
                    }
                }

                nParms = t.countTokens();
                // Blank lines are skipped, but they have already been counted in lineNumber, so
                // later line numbers in messages include them.
                if (nParms == 0) {
                    continue;
                }
                // Every non-blank data line must have as many tokens as the header. lineNumber+1
                // is reported because the header is the first line of the file.
                if (nParms != pMap.length) {
                    throw new SDKException(new IString(CLASS,
                        66080, // message id
                        "Number of values in line {0} of file {1} does not match the number of parm names in the header line", // message
                        // text (default)
                        new Integer(lineNumber + 1), fileName // message parameter list
                    ));
                }
                // Every slot of x and y gets a value, because the missing-parameter check above
                // guarantees each input and output has a column.
                double[] x = new double[nIn];
                double[] y = new double[nOut];

                int currParmNum = -1;
                while (t.hasMoreTokens()) {
                    tmp = t.nextToken();
                    if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
                        tmp = tmp.substring(1, tmp.length() - 1);
                    }
                    currParmNum++;
                    // Values in columns that match no approximation parameter are ignored without
                    // being parsed.
                    if (pMap[currParmNum][0] < 0) {
                        continue;
                    }
                    try {
                        if (pMap[currParmNum][0] == INPUT_PARM) {
                            prevParmName = (String) inputParmList.get(pMap[currParmNum][1]);
                            x[pMap[currParmNum][1]] = Double.parseDouble(tmp);
                        } else if (pMap[currParmNum][0] == OUTPUT_PARM) {
                            prevParmName = (String) outputParmList.get(pMap[currParmNum][1]);
                            y[pMap[currParmNum][1]] = Double.parseDouble(tmp);
                        }
                    } catch (NumberFormatException e) {
                        throw new SDKException(e, new IString(CLASS,
                            26376, // message id
                            "Data file {0} contains non-numeric value for parameter {1} on line {2}", // message text
                            // (default)
                            fileName, // message parameter list
                            prevParmName,
                            new Integer(lineNumber)
                        ));
                    }

                }
                sampleIn.add(x);
                sampleOut.add(y);
            }
            // The stream is closed and set to null here so that the finally block does not close
            // it again. A later CRC pass reopens the file into the same variable.
            try {
                inStream.close();
                inStream = null;
            } catch (IOException e) {
            }

            // The first pass consumed the stream, so the file is opened a second time from the
            // start to record its byte size and combined length-and-CRC value together with the
            // initialization time.
            if (createFileSizeCRC) {
                runtimeEnv.getScalarPropertyByTag("DataFileInitializationTime").getValueObj()
                    .setValue(System.currentTimeMillis());

                if (of != null) {
                    inStream = new FileInputStream(of);
                } else {
                    inStream = fileHandler.getInputStream();
                }
                byte[] data = IOUtil.readStream(inStream, 0);
                try {
                    inStream.close();
                    inStream = null;
                } catch (IOException e) {
                }

                runtimeEnv.getScalarPropertyByTag("DataFileByteSize").getValueObj().setValue(data.length);
                CRCUtil crcUtil = new CRCUtil();
                crcUtil.add(data);
                long crc = crcUtil.getCombinedLengthAndCRC();
                runtimeEnv.getScalarPropertyByTag("DataFileCRC").getValueObj().setValue(crc);
            }
        } catch (SDKException e) {
            throw e;
        } catch (RtException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS,
                32509, // message id
                "Could not read sampling data file" // message text (default)
            ));
        } catch (IOException e) {
            throw new SDKException(e, new IString(CLASS,
                32509, // message id
                "Could not read sampling data file" // message text (default)
            ));
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return currentProgress;
    }


    /**
     * Expected layout after the header: two skipped lines, then "x = name" lines, one skipped
     * line, then "y = name" lines. Later come "Number of recorded designs: N", a dashed line, N
     * input rows, another dashed line and N output rows.
     */
    protected int readCoeffFilePoints(ApproxEnv env, File of, DataHandler fileHandler, BufferedReader inFile,
        List sampleIn, List sampleOut, final int currProgress, final int progress, boolean createCRC, boolean isTime)
            throws SDKException, RtException {
        int currentProgress = 0;
        double range = progress - currProgress;
        InputStream inStream = null;
        try {
            // nIn and nOut are reset here from the parameter lists, so this path does not depend
            // on the values set by the caller.
            nIn = inputParms.size();
            nOut = outputParms.size();
            ArrayList inputParmList = new ArrayList();
            ArrayList outputParmList = new ArrayList();
            for (Iterator parmListIter = inputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                inputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }
            for (Iterator parmListIter = outputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                outputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            ArrayList inputParmMap = new ArrayList();
            ArrayList outputParmMap = new ArrayList();
            boolean[] isMappedIn = new boolean[nIn];
            boolean[] isMappedOut = new boolean[nOut];

            String line;

            // Skip the two lines before the input parm section
            inFile.readLine();
            inFile.readLine();
            line = inFile.readLine().trim();

            // --------- ----------------------------------
            // Read parm names for inputs
            // --------- ----------------------------------
            // first line of this section contains the x = parmname line
            while (line.startsWith("x")) {
                // Quotes are replaced by spaces and trimmed before the lookup. A name that matches
                // no parameter maps to -1, and its column is skipped when rows are read.
                String[] tmp = line.split("=");
                tmp[1] = tmp[1].replaceAll("\"", " ").trim();
                int pos = inputParmList.indexOf(tmp[1]);
                if (pos >= 0) {
                    isMappedIn[pos] = true;
                }
                inputParmMap.add(new Integer(pos));
                line = inFile.readLine().trim();
            }

            // --------- ----------------------------------
            // Read parm names for outputs
            // --------- ----------------------------------
            // skip the line before the output parm section
            inFile.readLine();
            // first line of this section contains the y = parmname line
            line = inFile.readLine().trim();
            while (line.startsWith("y")) {
                String[] tmp = line.split("=");
                tmp[1] = tmp[1].replaceAll("\"", " ").trim();
                int pos = outputParmList.indexOf(tmp[1]);
                if (pos >= 0) {
                    isMappedOut[pos] = true;
                }
                outputParmMap.add(new Integer(outputParmList.indexOf(tmp[1])));
                line = inFile.readLine().trim();
            }

            // Make sure all parms are accounted for
            ArrayList missingParmList = new ArrayList();
            for (int i = 0; i < nIn; i++) {
                if (!isMappedIn[i]) {
                    missingParmList.add(inputParmList.get(i));
                }
            }
            for (int i = 0; i < nOut; i++) {
                if (!isMappedOut[i]) {
                    missingParmList.add(outputParmList.get(i));
                }
            }
            if (missingParmList.size() > 0) {
                StringBuffer buff = new StringBuffer();
                for (Iterator iter = missingParmList.iterator(); iter.hasNext();) {
                    buff.append(" '" + iter.next() + "'");
                }
                throw new SDKException(new IString(CLASS,
                    62087, // message id
                    "Coefficients data file {0} does not contain the following approximation parms: {1}", // message
                    // text
                    // (default)
                    fileName, // message parameter list
                    buff));
            }

            // --------- ----------------------------------
            // Read number of samples
            // --------- ----------------------------------
            while (!line.startsWith("Number of recorded designs")) {
                line = inFile.readLine();
            }
            String[] tmp = line.split(":");
            int numSamples = Integer.parseInt(tmp[1].trim());
            // The line containing ---------- just before the samples
            while (!line.startsWith("----------")) {
                line = inFile.readLine();
            }
            // --------- ----------------------------------
            // Read and load input data.
            // --------- ----------------------------------
            for (int count = 0; count < numSamples; count++) {
                line = inFile.readLine();
                if (line == null) {
                    throw new SDKException(new IString(CLASS,
                        7716, // message id
                        "Unexpected EOF while reading inputs matrix in coefficients data file {0}", // message text
                        // (default)
                        fileName // message parameter list
                    ));
                }

                double[] x = new double[nIn];
                // Input rows use the first half of the progress range and output rows the second.
                // For example, with 0 to 100 and 50 samples, input row 10 reports 10 and output
                // row 10 reports (10+50)*100*0.5/50 = 60.
                currentProgress = currProgress
                    + (int) ((count * range * 0.5) / ((double) numSamples));
                if (currentProgress < 1) {
                    currentProgress = 1;
                } else if (currentProgress >= progress) {
                    currentProgress = progress - 1;
                }

                env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 23669,
                    "Reading input values for data point {0}",
                    new Integer(count + 1)));

                // The first column is skipped; the rest hold the values in the order of the x lines
                String[] values = line.split("\\|");
                for (int i = 1; i < values.length; i++) {
                    Integer tInt = (Integer) inputParmMap.get(i - 1);
                    if (tInt.intValue() >= 0) {
                        x[tInt.intValue()] = Double.parseDouble(values[i].trim());
                    }
                }

                sampleIn.add(x);
            }

            // Make sure we are at the correct location
            while (!line.startsWith("----------")) {
                line = inFile.readLine();
            }
            // --------- ----------------------------------
            // Read and load output data.
            // --------- ----------------------------------

            for (int count = 0; count < numSamples; count++) {
                line = inFile.readLine();
                if (line == null) {
                    throw new SDKException(new IString(CLASS,
                        83326, // message id
                        "Unexpected EOF while reading outputs matrix in coefficients data file {0}", // message text
                        // (default)
                        fileName // message parameter list
                    ));
                }
                double[] y = new double[nOut];

                currentProgress = currProgress
                    + (int) (((count + numSamples) * range * 0.5) / ((double) numSamples));
                if (currentProgress < 1) {
                    currentProgress = 1;
                } else if (currentProgress >= progress) {
                    currentProgress = progress - 1;
                }

                env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 94037,
                    "Reading output values for data point {0}",
                    new Integer(count + 1)));

                // The first column is skipped; the rest hold the values in the order of the y lines
                String[] values = line.split("\\|");
                for (int i = 1; i < values.length; i++) {
                    Integer tInt = (Integer) outputParmMap.get(i - 1);
                    if (tInt.intValue() >= 0) {
                        y[tInt.intValue()] = Double.parseDouble(values[i].trim());
                    }
                }

                sampleOut.add(y);
            }
            if (createCRC) {
                try {
                    runtimeEnv.getScalarPropertyByTag("DataFileInitializationTime").getValueObj()
                        .setValue(System.currentTimeMillis());
                    if (of != null) {
                        inStream = new FileInputStream(of);
                    } else {
                        inStream = fileHandler.getInputStream();
                    }
                    byte[] data = IOUtil.readStream(inStream, 0);
                    runtimeEnv.getScalarPropertyByTag("DataFileByteSize").getValueObj().setValue(
                        data.length);
                    CRCUtil crcUtil = new CRCUtil();
                    crcUtil.add(data);
                    long crc = crcUtil.getCombinedLengthAndCRC();
                    runtimeEnv.getScalarPropertyByTag("DataFileCRC").getValueObj().setValue(crc);

                    // Only when createCRC is also set are the bytes just read copied into a unique
                    // local temp file. Its canonical path is stored in localDataFileName.
                    if (isTime) {
                        File localCoeffDataFileName = IOUtil.createUniqueLocalTempFile("CoeffData", "txt");
                        this.localDataFileName = localCoeffDataFileName.getCanonicalPath();
                        FileOutputStream localCoeffDataFile = new FileOutputStream(localCoeffDataFileName);
                        localCoeffDataFile.write(data);
                        localCoeffDataFile.close();
                    }
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (SDKException e) {
            throw e;
        } catch (RtException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS,
                41670, // message id
                "Could not read coefficients data file" // message text (default)
            ));
        } catch (IOException e) {
            throw new SDKException(e, new IString(CLASS,
                41670, // message id
                "Could not read coefficients data file" // message text (default)
            ));
        }
        return currentProgress;
    }


    protected int executeDoeSamplingPoints(ApproxEnv env, VariableCollection varColl, List xSamplePoint,
        List ySamplePoint, int currProgress, int progress) throws SDKException, RtException {
        if (runTimeDoeTechnique == null) {
            throw new RtException(new IString(CLASS,
                38170, // message id
                "DOE Plug-in not found, execution terminated" // message text (default)
            ));
        }
        // Only the shortfall below the minimum number of designs is run. For example, a minimum of
        // 10 with 4 points already executed asks the DOE for 6 more.
        int alreadyNSamplePoints = getNumberExecutedSamplingPoints(nIn);
        int minNumDesigns = getMinimumNumberOfDesigns(inputParms, varColl);
        int remainingPoints = minNumDesigns - alreadyNSamplePoints;
        int executed = executeDoePoints(env, varColl, "DoeSetup", runTimeDoeTechnique, 0, progress, xSamplePoint,
            ySamplePoint, remainingPoints);
        nPoints = xSamplePoint.size();

        // Points whose outputs were rejected are not in xSamplePoint, so fewer points than
        // requested makes initialization fail.
        if (nPoints < remainingPoints) {
            throw new RtException(new IString(CLASS,
                74271, // message id
                "{0} sampling points failed due to bad output values. \nNumber of successful evaluations ({1}) is not sufficient for initialization. \nVerify sampling ranges for input parameters and analysis execution.", // message
                // text
                // (default)
                new Integer(executed), new Integer(nPoints) // message parameter list
            ));
        }
        return progress;
    }


    private void executeDoeErrorPoints(ApproxEnv env, VariableCollection varColl, List xSamplePoint, List ySamplePoint)
        throws SDKException, RtException {
        if (runTimeDoeTechniqueError == null) {
            throw new RtException(new IString(CLASS,
                38170, // message id
                "DOE Plug-in not found, execution terminated" // message text (default)
            ));
        }
        // Runs two extra points using the ErrorDoeSetup configuration, reporting progress from the
        // stored currentProgress up to 100.
        executeDoePoints(env, varColl, "ErrorDoeSetup", runTimeDoeTechniqueError, currentProgress, 100, xSamplePoint,
            ySamplePoint, 2);
    }


    /**
     * Builds a DOE plan for the inputs and outputs, generates its matrix and runs every design
     * row. Valid points are appended to diParmsList and doParmsList. Returns the number of rows
     * that produced no usable point.
     */
    private int executeDoePoints(ApproxEnv aEnv, VariableCollection varCol,
            String metModelTag, DOETechnique doeT, int startIdx, int endIdx,
            List diParmsList, List doParmsList, int minNumberOfDesigns)
        throws SDKException, RtException {

        int nFailedPoints = 0;

        DOEPlan doePlan = null;
        try {
            AggregateVariable metModel = runtimeEnv.getAggregatePropertyByTag(metModelTag);
            doePlan = DesignDriverFactory.createDOEPlan(doeT,
                    aEnv.getInputs().expandArrays(varCol), aEnv.getOutputs()
                            .expandArrays(varCol), metModel, null);
        }
        catch (IException e) {
            throw new RtException (e, new IString(CLASS, 80905, "Failed to create DOE design plan"));
        }

        // Checkout DOE technique fiper
        Util ut = null;
        try {
            String doeFiperLn = doeT.getMetaModel().getFeature();
            // The license feature is opened only when it is not already held. Only then is ut set,
            // so the finally block releases only what this call checked out.
            if (!Util.isObtained(doeFiperLn)) {
                ut = Util.open(doeFiperLn);
                if (!ut.equals(doeFiperLn)) {
                	throw new RuntimeException("Fiper is incorrectly installed. code=4321");
                }
            }
        }
        catch (LicenseException e) {
            throw new RtException(
                    e,
                    new IString(CLASS, 39436,
                    		"Failed to checkout DOE technique license for \"{0}\"",
                    		doeT.getDisplayName()));
        }
        catch (IException e) {
            throw new RtException(e, new IString(CLASS, 13696, "Failed to obtain MetaModel feature name"));
        }

        try {
            // the DOE must provide at least the minimum number of designs
            // required by the approximation
            int expectedNumOfRuns = doeT.getNumberOfExperiments();
            // A count of zero or less skips this check. Only a known positive count below the
            // minimum is rejected; for example, 8 runs against a minimum of 10 fails.
            if ((expectedNumOfRuns > 0) && (expectedNumOfRuns < minNumberOfDesigns))
            {
                throw new RtException(
                        new IString(CLASS, 74021,
                        		"DOE matrix has insufficient number of designs {0}. \n" +
                        		"Required minimum number of designs is {1} for this approximation.",
                        		new Integer(expectedNumOfRuns),
                                new Integer(minNumberOfDesigns))
                        );
            }

            try {
                // The current input values must be written into the references and the Baseline
                // attribute before updateFactorBaselines. The plan then refreshes its factor
                // baselines from these values.
                if (doePlan.getExecutionOption("update baselines")
                        .getAsBoolean()) {
                    for (Iterator i = inputParms.iterator(); i.hasNext();) {
                        AssocParm parm = (AssocParm) i.next();
                        VariableReference ref = parm.getParameterRef();
                        double baseline = varCol.getVariableByRef(ref).getValueObj().getAsReal();
                        ref.getValueObj().setValue(baseline);
                        Attr a = parm.getAttr("Baseline");
                        if (a != null) {
                            a.setValue(baseline);
                        }
                    }
                    doePlan.updateFactorBaselines();
                }
            }
            catch (IException e) {
                throw new RtException(e, new IString(CLASS, 22040, "Failed to update factor baselines"));
            }

            final class myTechniqueStatusListener implements
                    TechniqueStatusListener {

                public String errorMsg;

                public void statusChanged(TechniqueStatusEvent e) {
                    // Any exception here, including an interrupted sleep, is swallowed, so status
                    // reporting never aborts DOE generation. Each progress update is followed by a
                    // half-second pause.
                    try {
	                    if (e.getStatusType() == TechniqueStatusEvent.ERROR) {
	                        aEnv.setProgress(-1, e.getStatusInfo().toString());
	                        Thread.sleep(500);
	                        errorMsg = e.getStatusInfo().toString();
	                    }
	
	                    if (e.getStatusType() == TechniqueStatusEvent.MESSAGE) {
	                        aEnv.setProgress(-1, e.getStatusInfo().toString());
	                        Thread.sleep(500);
	                    }
                    } catch (Exception e1) {
                    }
                }
            }

            // The listener keeps the last error text, so a failed matrix generation can report the
            // cause.
            myTechniqueStatusListener dstl = new myTechniqueStatusListener();
            doeT.addTechniqueStatusListener(dstl);

            try {
                aEnv.setProgress(- 1,
                    ResMgr.getMessage(CLASS,
                        79650, "Generating DOE Matrix"));
                Thread.sleep(500);
            } catch (Exception e1) {
                // Do nothing here, unable to set progress
            }

            String[][] doeMatrix = doePlan.getDesignMatrix();
            DesignMatrix dm = doePlan.getDesignMatrixObject();
            if (doeMatrix == null || dm == null) {
                if (dstl.errorMsg != null) {
                    throw new RtException (
                    		new IString(CLASS, 58348,
                    				"Failed to generate DOE matrix: {0}",
                    				dstl.errorMsg));
                }
                else {
                    throw new RtException (
                    		new IString(CLASS, 31468, "Failed to generate DOE matrix"));
                }
            }
            doeT.removeTechniqueStatusListener(dstl);

            // Execute DOE design points.
            try {
                aEnv.setProgress(- 1,
                    ResMgr.getMessage(CLASS,
                        10822, "Executing sampling design points"));
            } catch (Exception e1) {
                // Do nothing here, unable to set progress
            }

            // Row 0 of the DOE matrix holds the variable names, so the design rows are
            // 1..length-1. The loop below starts at 1 for the same reason.
            int nRows = doeMatrix.length - 1;

            // first row is variables from the matrix. The rest of the rows are
            // values of variables from each design
            String errorMsg = "";
            try {
                double[] inputPoint;
                List samplingInputs = new ArrayList();
                for (int iExpt = 1; iExpt <= nRows; iExpt++) {
                    int i = 0;
                    Iterator iter = inputParms.iterator();

                    inputPoint = new double[nIn];
                    while (iter.hasNext()) {
                        String inputName = ((AssocParm) iter.next()).getParameterRef()
                                .getFullPathName();
                        // A negative column means the input has no factor assignment in the
                        // matrix. Every input must map to a column, or the whole run fails.
                        int tdmCol = dm.getAssignment(inputName);

                        if (tdmCol >= 0) {
                        	// A parse failure here surfaces as ParseException and is reported as
                        	// an unparsable matrix value.
                        	double value = NumberUtils.getDoubleFromString(doeMatrix[iExpt][tdmCol]);
                            inputPoint[i] = value;
                        } else {
                            throw new RtException (
                            		new IString(CLASS, 88164,
                            				"Approximation input {0} not included into DOE matrix due to a failed factor assignment",
                            				inputName));
                        }
                        i++;
                    }
                    samplingInputs.add(inputPoint);
                }

                // Only the rows from startIdx to endIdx are run. A null result means the whole set
                // failed, not just single points.
                List samplingOutputs = aEnv.runExactEvaluationSet(samplingInputs,
                    startIdx, endIdx, executeInParallel);
                if (samplingOutputs == null) {
                    throw new RtException (
                    		new IString(CLASS, 11405,
                    				"Sampling points execution failed. \n" + "Verify that component or subflow can be executed \n" +
                    				"successfully for the defined ranges of inputs."));
                }

                // The checks run in a fixed order: output length, then input length, then a null
                // or invalid output. A point is added to both lists only when it passes all of
                // them, so diParmsList and doParmsList stay index-aligned. A null output passes
                // the first check and is caught by the third.
                for (int n = 0; n < samplingOutputs.size(); n++) {
                    String itemDescription = "";
                    if (samplingOutputs.get(n) != null &&
                        ((double[])samplingOutputs.get(n)).length != nOut) {
                        itemDescription
                            = ResMgr.getMessage(CLASS,
                                57060, "Number of output values changed when " +
                                    "evaluating data point during approximation initialization. " +
                                    "The point will be discarded.");
                        aEnv.setProgress(-1, itemDescription);
                    }
                    else if (((double[])samplingInputs.get(n)).length != nIn) {
                        itemDescription =
                            ResMgr.getMessage(CLASS,
                                86915, "Number of input values changed when " +
                                    "evaluating data point during approximation " +
                                    "initialization. The point will be discarded.");
                        aEnv.setProgress(-1, itemDescription);
                    }
                    else if (samplingOutputs.get(n) == null || checkInvalidDoubleValues(
                            (double[])samplingOutputs.get(n))) {
                        itemDescription =
                            ResMgr.getMessage(CLASS,
                            	21637, "Evaluation failed for design point {0} " +
                            	    "due to bad output values",
                                new Integer(n + 1));
                        aEnv.setProgress(-1, itemDescription);
                    } else {
                        diParmsList.add(samplingInputs.get(n));
                        doParmsList.add(samplingOutputs.get(n));
                    }
                }

                // points not collected into the input list count as failed
                nFailedPoints = nRows - diParmsList.size();

            } catch (RtException dle) {
                throw dle;
            } catch (SDKException sdke) {
                throw sdke;
            } catch (ParseException pe) {
                throw new RtException (pe,
                    new IString(CLASS, 71296,
                        "Could not parse parameter value from DOE matrix"));
            } catch (IException e) {
                throw new RtException(e,
                    new IString(CLASS, 54636,
                        "Could not execute sampling points defined by DOE matrix"));
            }
        } finally {
	        // This runs on every exit path, including thrown exceptions. A failure to release is
	        // ignored so that it cannot mask the real outcome.
	        try {
	            if (ut != null) {
	                Util.close(ut);
	            }
	        }
	        catch (LicenseException e) {
	            // do nothing
	        }
        }

        return nFailedPoints;
    }


    /**
     * Only the input string is checked; an empty string means no sampling data.
     */
    public boolean hasSamplingData()
        throws SDKException {

        try {
            AggregateVariable meta = (AggregateVariable)plugin.getPropertyByTag("SamplingPoints");
            String inVals = meta.getScalarMember("InputValsAsString").getValueObj().getAsString();
            if (inVals.length() == 0) {
                return false;
            }
            return true;
        }
        catch (IException e) {
            throw new SDKException(e);
        }
    }


    /**
     * Clears the stored sampling and error points and resets both dataset options to 0.
     */
    protected void clearSamplingDataPoints(ApproxEnv aEnv)
        throws SDKException {

        try {
            int nSapmplesValues = 0;

            // The point counts must be read before the stored strings are cleared; afterwards they
            // would be zero. The size check avoids dividing by zero. For example, 30 stored input
            // values with 3 inputs gives 10 points.
            if (aEnv.getInputs().size() > 0) {
                nSapmplesValues = restoreSamplingVals("SamplingPoints",
                        "InputValsAsString").length /
                    aEnv.getInputs().expandArrays().size();
            }
            AggregateVariable aggSampPts = runtimeEnv.getAggregatePropertyByTag("SamplingPoints");
            aggSampPts.getScalarMember("InputValsAsString").getValueObj().setValue("");
            aggSampPts.getScalarMember("OutputValsAsString").getValueObj().setValue("");
            samplingInputsAll = null;
            samplingOutputsAll = null;
            if (aEnv != null) {
                aEnv.setApproxData("InputValsAsString", null);
                aEnv.setApproxData("OutputValsAsString", null);
            }

            int nEPtsValues = 0;
            if (aEnv.getInputs().size() > 0) {
                nEPtsValues = restoreSamplingVals("ErrorPoints",
                        "InputValsAsString").length /
                    aEnv.getInputs().expandArrays().size();
            }
            AggregateVariable aggErrPts = runtimeEnv.getAggregatePropertyByTag("ErrorPoints");
            aggErrPts.getScalarMember("InputValsAsString").getValueObj().setValue("");
            aggErrPts.getScalarMember("OutputValsAsString").getValueObj().setValue("");
            errorInputsAll = null;
            errorOutputsAll = null;

            runtimeEnv.getScalarPropertyByTag("SamplingDatasetOption").getValueObj().setValue(0L);
    		samplingDatasetOption = 0L;

    		runtimeEnv.getScalarPropertyByTag("ErrorDatasetOption").getValueObj().setValue(0L);
            errorDatasetOption = 0L;

            // The requested counts are raised to the number of points just cleared, so a
            // regenerated set is never smaller. For example, 10 cleared points against
            // NumRandomPoints = 8 sets both to 10.
            if (nSapmplesValues > runtimeEnv.getScalarPropertyByTag("NumRandomPoints").getValueObj().getAsInt()) {
            	nPoints = nSapmplesValues;
            	runtimeEnv.getScalarPropertyByTag("NumRandomPoints").getValueObj().
            		setValue(nSapmplesValues);
            }
            // With error method 2, the error point count is capped at the sampling point count.
            if ((errorAnalysisMethodOption == 2L) && (nEPtsValues > nSapmplesValues)) {
            	nEPtsValues = nSapmplesValues;
            }
            if (nEPtsValues > runtimeEnv.getScalarPropertyByTag("NumErrorPoints").getValueObj().getAsInt()) {
            	nErrorPoints = nEPtsValues;
            	runtimeEnv.getScalarPropertyByTag("NumErrorPoints")
            		.getValueObj().setValue(nEPtsValues);
            }
        }
        catch (IException e) {
            throw new SDKException(e,
                new IString(CLASS, 16882,
                    "Could not clear sampling points from the plug-in properties"));
        }
    }


    /**
     * Rebuilds data points from the flat stored input and output arrays of the given group.
     * Returns null when either side is empty or the point counts differ. This also overwrites nIn
     * and nOut.
     */
    private double[][] getDataPoints(String grpTag, AssocList inputParms,
            AssocList outputParms,
            VariableCollection varCol)
        throws SDKException {

        double[][] result = null;
        try {
            nIn = inputParms.expandArrays().size();
            nOut = outputParms.expandArrays().size();

            double[] inVals = restoreSamplingVals(grpTag, "InputValsAsString");
            int nInputsValues = inVals.length;
            double[] outVals = restoreSamplingVals(grpTag, "OutputValsAsString");
            int nOutputsValues = outVals.length;

            // sampling dataset is invalid
            if ((nInputsValues == 0) || (nOutputsValues == 0) || (nIn == 0) ||
                    (nOut == 0) || ((nInputsValues / nIn) != (nOutputsValues / nOut))) {
                return result;
            }

            // Integer division is used. The check above only compares point counts, so trailing
            // values beyond a whole point are ignored.
            int nDataPoints = nInputsValues / nIn;

            // Each row holds the inputs followed by the outputs. For example, nIn = 2 and nOut = 1
            // with 6 input values and 3 output values gives 3 rows of [x1, x2, y].
            result = new double[nDataPoints][nIn + nOut];

            int idxInputs = 0;
            int idxOutputs = 0;
            for (int iDataPoint = 0; iDataPoint < nDataPoints;
                    iDataPoint++) {
                for (int i = 0; i < nIn; i++) {
                    result[iDataPoint][i] = inVals[idxInputs++];
                }
                for (int i = nIn; i < nIn + nOut; i++) {
                    result[iDataPoint][i] = outVals[idxOutputs++];
                }
            }

        }
        catch (IException e) {
            throw new SDKException(e,
                new IString(CLASS, 78968,
                    "Could not get sampling points from plug-in properties"));
        }
        return result;
    }


    /**
     * Estimates how many evaluations initialization will run. Only samplingType 0 and 2 produce
     * runs; every other type yields 0.
     */
    public int getNumberOfInitializeRuns(DtPlugin plugin,
        DtApproximation approx, AssocList inputParms,
        AssocList outputParms)
        throws SDKException {
        // first make sure that the configuration took place and the class is
        // properly initialized
        if (this.plugin == null) {
            configure(plugin, approx, inputParms, outputParms);
        }

        int nEvals = 0;
        boolean canExecute = true;

        try {
            int nSampleValues = getNumberExecutedSamplingPoints(
            		inputParms.size());

	        // no runs when an external sampling dataset already holds points
        	if (samplingDatasetOption == 1L) {
            	if (nSampleValues > 0) {
            		canExecute = false;
            	}
            }

            if (canExecute && (samplingType == 0)) {
                // Unless the fixed point count is used, only the points still missing to reach the
                // minimum are counted. For example, a minimum of 10 with 4 executed points gives
                // 6.
                if (randomUseNumPoints)
                	nEvals = nPoints;
                else {
                	nEvals = getMinimumNumberOfDesigns(this.inputParms, this.plugin.getPropertyVarCollection());
                	nEvals -= nSampleValues;
                }
            } else if (canExecute && (samplingType == 2)) {
                nEvals = doePlan.getDOETechnique().getNumberOfExperiments();
                // A DOE that reports zero experiments falls back to the minimum design count, less
                // the points already executed.
                if (nEvals == 0) {
                	nEvals = getMinimumNumberOfDesigns(this.inputParms, this.plugin.getPropertyVarCollection());
                	nEvals -= nSampleValues;
                }
            } else if ((canExecute && (samplingType == 1)) || (canExecute && (samplingType == 3)) || !canExecute || (samplingType == 4)) {
                // no initialization runs are counted for these cases
            }
        }
        catch (IException e) {
            throw new SDKException(e,
                new IString(CLASS, 86085,
                    "Could not estimate number of initialization runs."));
        }
        return nEvals;
    }


    public double[][] getInitializationDataPoints(AssocList inputParms,
            AssocList outputParms, VariableCollection varCol)
        throws SDKException {

        return getDataPoints("SamplingPoints", inputParms, outputParms, varCol);
    }


    public double[][] getErrorAnalysisDataPoints(AssocList inputParms,
            AssocList outputParms,
            VariableCollection varCol)
        throws SDKException {

        // This uses the configured parameter lists, not the lists passed in.
        return getDataPoints("ErrorPoints", this.inputParms, this.outputParms,
            varCol);
    }


    /**
     * Same layout as getDataPoints, but the output columns hold approximation values from
     * ApproxValsAsString.
     */
    public double[][] getApproxOutputsErrorAnalysisDataPoints(
            AssocList inputParms,
            AssocList outputParms, VariableCollection varCol)
        throws SDKException {

        double[][] result = null;

        try {
            nIn = this.inputParms.expandArrays().size();
            nOut = this.outputParms.expandArrays().size();

            double[] inVals = restoreSamplingVals("ErrorPoints", "InputValsAsString");
            int nInputsValues = inVals.length;

            double[] outVals = restoreSamplingVals("ErrorPoints", "ApproxValsAsString");
            int nApproxValues = outVals.length;

            // sampling dataset is invalid
            if ((nInputsValues == 0) || (nApproxValues == 0) || (nIn == 0) ||
                    (nOut == 0) || ((nInputsValues / nIn) != (nApproxValues / nOut))) {
                return result;
            }

            int nDataPoints = nInputsValues / nIn;

            result = new double[nDataPoints][nIn + nOut];

            int idxInputs = 0;
            int idxOutputs = 0;
            for (int iDataPoint = 0; iDataPoint < nDataPoints;
                    iDataPoint++) {
                for (int i = 0; i < nIn; i++) {
                    result[iDataPoint][i] = inVals[idxInputs++];
                }
                for (int i = nIn; i < nIn + nOut; i++) {
                    result[iDataPoint][i] = outVals[idxOutputs++];
                }
            }

        }
        catch (IException e) {
            throw new SDKException(e,
                new IString(CLASS, 60815,
                    "Could not get approximate outputs used for " +
                        "error analysis from plug-in properties"));
        }
        return result;
    }


    /**
     * Maps each expanded output reference to rows of [actual, approximate] values. Returns null
     * when no error outputs are stored.
     */
    public HashMap getErrorAnalysisData(ApproxEnv aEnv)
        throws SDKException {

        try {
            HashMap ptValsMap = new HashMap();

            outputParms = aEnv.getOutputs().expandArrays();

            errorOutputsAll = restoreSamplingVals("ErrorPoints", "OutputValsAsString");

            // No stored error outputs means there is nothing to compare, so null is returned
            // instead of an empty map.
            if (errorOutputsAll == null || errorOutputsAll.length == 0) {
                return null;
            }

            double[] values = restoreSamplingVals("ErrorPoints", "ApproxValsAsString");

            nOut = outputParms.size();
            // The stored values are point-major. Output iOutput of point i is at iOutput + i *
            // nOut; for example, with nOut = 2, point 3, output 1 is at index 7. The approximation
            // array is read with the same indexing, so it must be at least as long.
            nErrorPoints = errorOutputsAll.length / nOut;

            for (int iOutput = 0; iOutput < nOut;
                    iOutput++) {

                double[][] pointVals = new double[nErrorPoints][2];
                for (int i = 0; i < nErrorPoints; i++) {
                    pointVals[i][0] = errorOutputsAll[iOutput +
                        i * nOut];
                    pointVals[i][1] = values[iOutput + i * nOut];
                }

                ptValsMap.put(outputParms.getAssocParmList().get(iOutput)
                        .getParameterRef(), pointVals);
            }

            return ptValsMap;
        } catch (IException e) {
            throw new SDKException(e,
                    new IString(CLASS, 56104,
                    "Could not compile error analysis data"));
        }
    }


    /**
     * True only when both the input and output strings in the given collection are non-empty and
     * each parses to at least one value.
     */
    public boolean hasErrorAnalysisData(ApproxEnv aEnv, VariableCollection varCol)
        throws SDKException {

        try {
        	AggregateVariable aggErrPts = varCol.getAggregateByTag("ErrorPoints");
            String inData = aggErrPts.getScalarMember("InputValsAsString").getValueObj().getAsString();
            if (inData.length() == 0) {
                return false;
            }
            double[] dbls = super.getDoubleArrayFromString(inData);
            if (dbls.length == 0) {
                return false;
            }
            String outData = aggErrPts.getScalarMember("OutputValsAsString").getValueObj().getAsString();
            if (outData.length() == 0) {
                return false;
            }
            dbls = super.getDoubleArrayFromString(outData);
            if (dbls.length == 0) {
                return false;
            }

        }
        catch (IException e) {
            throw new SDKException(e);
        }

        return true;
    }


    /**
     * Same test as above, but it reads the plug-in's own ErrorPoints property.
     */
    public boolean hasErrorAnalysisData()
        throws SDKException {

        try {
            AggregateVariable aggErrPts =
                (AggregateVariable)plugin.getPropertyByTag("ErrorPoints");
            String inData = aggErrPts.getScalarMember("InputValsAsString").getValueObj().
                getAsString();
            if (inData.length() == 0) {
                return false;
            }
            double[] dbls = super.getDoubleArrayFromString(inData);
            if (dbls.length == 0) {
                return false;
            }
            String outData = aggErrPts.getScalarMember("OutputValsAsString").getValueObj().
                getAsString();
            if (outData.length() == 0) {
                return false;
            }
            dbls = super.getDoubleArrayFromString(outData);
            if (dbls.length == 0) {
                return false;
            }

        }
        catch (IException e) {
            throw new SDKException(e);
        }

        return true;
    }


    public void executeErrorAnalysis(ApproxEnv env, VariableCollection varCol)
        throws SDKException, RtException {

        try {
            long errMethod = runtimeEnv.getScalarPropertyByTag("ErrorAnalysisMethodOption").getValueObj().getAsInt();

            // no errors will be computed, just exit
            if (errMethod == 3L) {
                return;
            }

            // These fields are refreshed before dispatch, because the analysis methods read them.
            this.inputParms = env.getInputs().expandArrays(varCol);
            this.outputParms = env.getOutputs().expandArrays(varCol);

            nIn = this.inputParms.size();
            nOut = this.outputParms.size();

            executeInParallel = runtimeEnv.getScalarPropertyByTag("ExecuteInParallel").getValueObj().getAsBoolean();

            if (errMethod == 1L) {
                executeStdErrorAnalysis(env, varCol);
            } else if (errMethod == 2L) {
                executeCrossValidation(env, varCol);
            }

            // This is set for any method other than 3, even a value that runs neither analysis.
            runtimeEnv.getScalarPropertyByTag("ErrorDatasetOption").getValueObj().setValue(1L);
            errorDatasetOption = 1L;
        }
        catch (RtException ex) {
            throw ex;
        }
        catch (SDKException e) {
            throw e;
        }
        catch (IException e) {
            throw new SDKException(e,
                    new IString(CLASS, 18132, "Failed to execute error analysis."));
        }

    }


    protected abstract void restore(ApproxEnv aEnv) throws SDKException;

        
    /**
     * Estimates error by refitting without each of nCrossValidationPoints randomly chosen distinct
     * points. Each refit uses the remaining nOriginalPoints-1 points, then the approximation is
     * evaluated at the removed point. The full dataset, nPoints and the fitted state are put back
     * in the finally block even when a refit throws.
     */
    private void executeCrossValidation(ApproxEnv env, VariableCollection envVarList) throws IException
    {
    	//guard against failure to restore sampling data
    	if ( samplingInputsAll == null )
    		restoreSamplingPoints(env);
    	
    	//save sampling data arrays and execute number of points for approximation
        double[] savedInputsAll = samplingInputsAll;
        double[] savedOutputsAll = samplingOutputsAll;
        int nOriginalPoints = samplingInputsAll.length/nIn;
    	
        try
        {
			env.setProgress(currentProgress + 1, ResMgr.getMessage(CLASS, 31866, "Executing cross-validation error analysis")); // "Executing cross-validation error analysis"
			
			//Get minimum number of points needed for calculating the approximation:
			
			int totalProgressToGo = 99 - (currentProgress + 1);
			
			int minNumPoints = getMinimumNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());

			// Each refit drops one point, so the dataset needs at least one more point than the
			// approximation's minimum. For example, a minimum of 6 requires 7 sampling points.
			if ( nOriginalPoints < minNumPoints + 1 )
			{
				throw new SDKException(new IString(
                        CLASS,
                        82868,
                        "Cross-validation cannot be done, \nnumber of sampling points ({0}) is not higher than the required minimum number of points \nfor approximation ({1}). Removing one point and re-fitting approximation is not possible. \nAdd sampling points or change error analysis method.",
                        new Integer(nOriginalPoints),
                        new Integer(minNumPoints)));
			}
				
    		// Zero means the default of 10 points.
    		if ( nCrossValidationPoints == 0 )
    			nCrossValidationPoints = 10;
    		
    		// Clamping is what lets the distinct-index loop below finish; with more requested
    		// points than exist, no unused index would remain and the loop would never end.
    		if ( nCrossValidationPoints > nOriginalPoints )
    			nCrossValidationPoints = nOriginalPoints; //cannot remove more designs than the original sampling dataset has
    		
    		int[] removePointIndex = new int[(int)nCrossValidationPoints];
    		
        	// choose point indices
    		
    		Random rand=runtimeEnv.getRandomGenerator();

			// A positive seed makes the choice of removed points repeatable. Otherwise the
			// generator's current state is used and the choice varies between runs.
			if (crossValSeed > 0)
				rand.setSeed(crossValSeed);
			
    		for (int i=0; i<nCrossValidationPoints; i++)
    		{
    			int idx=0;
    			boolean duplicate = true;
    			while( duplicate == true )
    			{
    				// nextDouble is below 1.0, so idx is always in 0..nOriginalPoints-1. An index
    				// already chosen is rejected and redrawn, so all removed points are distinct.
    				idx = (int)(rand.nextDouble()*nOriginalPoints);
    				duplicate = false;
    				for ( int j = 0; j < i; j++ )
    				{
    					if ( idx == removePointIndex[j] ) //`idx' is already registered as a removePoint
    					{
    						duplicate = true;
    						break;
    					}
    				}
    			}
    			removePointIndex[i] = idx;    		
    		}
    		
    		//allocate new sampling arrays
    		samplingInputsAll = new double[(nOriginalPoints-1)*nIn];
    		samplingOutputsAll = new double[(nOriginalPoints-1)*nOut];
    		
    		errorInputsAll = new double[(int)nCrossValidationPoints*nIn];
    		errorOutputsAll = new double[(int)nCrossValidationPoints*nOut];
    		
    		double allApproxOutputs[] = new double[(int)nCrossValidationPoints*nOut];
    		double[] inputs = new double[nIn];
    		
    		for (int i=0; i<nCrossValidationPoints; i++)
    		{
    			int removePoint = removePointIndex[i];
                // Spreads progress over the range left before 99. For example, with
                // currentProgress 10, totalProgressToGo is 88; at i=5 of 10 this gives 11 + 44 =
                // 55.
                int progressPercent = currentProgress + 1 + (int)Math.round((double)totalProgressToGo*(double)i/(double)nCrossValidationPoints);
                env.setProgress(progressPercent, ResMgr.getMessage(CLASS, 78371, "Executing cross-validation for design point {0,number} of {1,number}", new Integer(i+1), new Long(nCrossValidationPoints)));

    			int samplingDataIndex = 0;
    			int qIdx = 0;
    			
    			// Row k occupies inputs [k*nIn, (k+1)*nIn) and outputs [k*nOut, (k+1)*nOut). The
    			// removed row goes to slot i of the error arrays, and the other rows are copied in
    			// their original order.
    			for (int k = 0; k < nOriginalPoints; k++)
    			{
    				if (k == removePoint)
    				{	
    					for( int j = 0; j < nIn; j++)
        				{
    						inputs[j] = savedInputsAll[k*nIn + j];
    						errorInputsAll[i*nIn + j] = inputs[j];
        				}
    					for( int j = 0; j < nOut; j++)
        				{
    						errorOutputsAll[i*nOut + j] = savedOutputsAll[k*nOut + j];
        				}
    				}
    				else
    				{
    					for( int j = 0; j < nIn; j++)
        				{
    						samplingInputsAll[samplingDataIndex++] = savedInputsAll[k*nIn + j];
        				}
    					for( int j = 0; j < nOut; j++)
        				{
    						samplingOutputsAll[qIdx++] = savedOutputsAll[k*nOut + j];
        				}
    				}
    			}
    			
    			// The fit is told the reduced count. The finally block resets nPoints to the
    			// original count.
    			nPoints = nOriginalPoints - 1;
        		fitApproximationToData(env, envVarList, nPoints, samplingInputsAll, samplingOutputsAll);
    			
        		// The approximation was fitted without this point, so the prediction is compared
        		// against a value the fit never saw.
        		double[] ret = evaluate(env,inputs);
    			
    			for (int j = 0; j < nOut; j++)
    			{
    				allApproxOutputs[i*nOut + j] = ret[j];
    			}
    		}
    		    
    		//store the data for analysis
    		storeErrorSamplingPoints(env, errorInputsAll, errorOutputsAll, allApproxOutputs);
        } finally {
        	//always restore sampling data
        	samplingInputsAll = savedInputsAll;
            samplingOutputsAll = savedOutputsAll;
        	nPoints = nOriginalPoints;
        	// Runs only after the full arrays and point count are back, so restore sees the
        	// original dataset rather than the last reduced one.
        	restore(env);
        }
    }

    
    protected abstract void fitApproximationToData(ApproxEnv env, VariableCollection envVarList, int nPoints, double[] samplingInputsAll, double[] samplingOutputsAll) throws IException;


    /**
     * ErrorDatasetOption 1 reuses the stored error points and returns early. Any other value
     * creates new points. Option 2 additionally appends the previously stored points. After a
     * successful run the option is set to 1.
     */
    private void executeStdErrorAnalysis(ApproxEnv env, VariableCollection envVarList) throws IException
    {   
    	double[] allApproxOutputs; //Variable to hold evaluations of approximation

        errorDatasetOption = runtimeEnv.getScalarPropertyByTag("ErrorDatasetOption").getValueObj().getAsInt(); 
        if ( errorDatasetOption == 1 )
        {
        	//Don't execute or choose points, simply use the previously specified dataset:
        	
			restoreErrorPoints(env);
			
			//No stored error data: fall back to creating a new dataset
			if ( errorInputsAll == null || errorInputsAll.length == 0 || errorOutputsAll == null || errorOutputsAll.length == 0 )
			{
				// No stored data, so control falls through to the branch below, which generates a
				// new dataset.
				errorDatasetOption = 0;
			}
			else
			{
		        //Update number of error points:
		        nErrorPoints = errorInputsAll.length/nIn;
		        
		        allApproxOutputs = calculateApproximateOutputs(env, errorInputsAll);
		        //Store the data:
                storeErrorSamplingPoints(env, errorInputsAll, errorOutputsAll, allApproxOutputs);
                return;
			}
        }
        
        // Reached for option 0, for option 2, and for option 1 when it was downgraded above. Every
        // value other than 1 generates points.
        if ( errorDatasetOption != 1 )
        {
	        //Need to execute new points defined from sampling method to obtain the dataset:
	        
	        ArrayList ePtArray = new ArrayList();
	        ArrayList eObjArray = new ArrayList();
	        
	        // 0 selects random points and 2 selects a DOE. Every other value, including 1, reads
	        // the error data file.
	        long epointMethod = runtimeEnv.getScalarPropertyByTag("Error Sampling Method").getValueObj().getAsInt(); 
	        
	        if ( epointMethod == 0 ) //Random points
	        {
	            executeRandomErrorPoints(env, envVarList, ePtArray, eObjArray);
	        }
	        else if ( epointMethod == 2 ) //DOE
	        {
	            executeDoeErrorPoints(env, envVarList, ePtArray, eObjArray);
	        }
	        else //Use data file as source
	        {
	            readDatafilePoints(env, envVarList, "ErrorDataFileParmTag", "ErrorDataFileType", ePtArray, eObjArray, currentProgress, 99, false, false);
	        }
	       
	        // Convert the point lists to raw double[] arrays
	        nErrorPoints = ePtArray.size();
	        
	        errorInputsAll = new double[nErrorPoints*nIn];
	        errorOutputsAll = new double[nErrorPoints*nOut];
	        
	        int eIdx = 0;
	        int objidx = 0;
	        for (int k=0; k<ePtArray.size(); k++)
	        {
	            double[] pt = (double[])ePtArray.get(k);
	            for (int j=0; j<nIn; j++)
	                errorInputsAll[eIdx++] = pt[j];
	            
	            double[] obj = (double[])eObjArray.get(k);
	            for (int j=0; j<nOut; j++)
	                errorOutputsAll[objidx++] = obj[j];
	        }
        }
        
        //If the dataset creation method is 2, retrieve the previous error analysis points and add to the array
        if ( errorDatasetOption == 2 )
        {
        	double[] previousErrorAnalysisData, previousErrorAnalysisResults;
        	// The previous points must be read here, before storeErrorSamplingPoints below
        	// replaces the stored set with the combined data.
        	previousErrorAnalysisData = restoreSamplingVals("ErrorPoints", "InputValsAsString");
		   previousErrorAnalysisResults = restoreSamplingVals("ErrorPoints", "OutputValsAsString");	
		   
        	//Incorporate the previous error points:
        	double[] totalErrorData;//Variable to hold previous and new results
        	double[] totalErrorResults;//Variable to hold previous and new results
        	// Previous rows come first and new rows are appended after them. For example, 4
        	// previous points with nIn 2 fill indices 0..7, and the new values start at offset 8.
        	totalErrorData = new double[previousErrorAnalysisData.length + errorInputsAll.length];
        	totalErrorResults = new double[previousErrorAnalysisResults.length + errorOutputsAll.length];
        	
        	for (int i = 0; i < previousErrorAnalysisData.length; i++)
        	{
        		totalErrorData[i] = previousErrorAnalysisData[i];
        	}
        	int offset = previousErrorAnalysisData.length;
        	for (int i = 0; i < errorInputsAll.length; i++)
        	{
        		totalErrorData[offset] = errorInputsAll[i];
        		offset++;
        	}
        	
        	for (int i = 0; i < previousErrorAnalysisResults.length; i++)
        	{
        		totalErrorResults[i] = previousErrorAnalysisResults[i];
        	}
        	offset = previousErrorAnalysisResults.length;
        	for (int i = 0; i < errorOutputsAll.length; i++)
        	{
        		totalErrorResults[offset] = errorOutputsAll[i];
        		offset++;
        	}
        	
        	errorInputsAll = totalErrorData;
        	errorOutputsAll = totalErrorResults;
        	nErrorPoints = errorInputsAll.length/nIn;
        }
        
        // Also catches the case where NumErrorPoints was zero or negative: no points were run, so
        // the count is 0.
        if ( nErrorPoints < 2 )
        {
        	throw new RtException(new IString(
					CLASS, 
					13943, 
					"Number of successful error analysis points is below 2. \nError Analysis cannot be performed."));	
        }
        
        //Call evaluate to get predicted values:
        env.setProgress(-1, ResMgr.getMessage(CLASS,68832,"Evaluating approximation for all error analysis points")); 
        allApproxOutputs = calculateApproximateOutputs(env, errorInputsAll);
       
        //Store the data:
        storeErrorSamplingPoints(env, errorInputsAll, errorOutputsAll, allApproxOutputs);
        
        try
		{
			// Runs only after the points are stored. A failure anywhere earlier leaves the option
			// unchanged, so the next run generates points again.
			runtimeEnv.getScalarPropertyByTag("ErrorDatasetOption").getValueObj().setValue(1L);
		} catch (VariableException ve)
		{
			throw new SDKException(ve);
		}
    }

    
    /**
     * Evaluates the approximation for each of nErrorPoints rows of the flat input array.
     * nErrorPoints must already match errorInputsAll.length/nIn. The parameter hides the field of
     * the same name.
     */
    private double[] calculateApproximateOutputs(ApproxEnv env, double[] errorInputsAll) throws IException
    {
    	//Variable to hold evaluations of approximation
        double[] allApproxOutputs = new double[nErrorPoints*nOut]; 
    	
    	double ret[];
        double[] inputs = new double[nIn];
        int qIdx=0, idx=0;
        for (int i=0; i<nErrorPoints; i++)
        {
            for (int j=0; j<nIn; j++)
                inputs[j] = errorInputsAll[idx++];
            
            //Evaluate the approximation:
            ret=evaluate(env,inputs);
            
            // Store in objVals
            for (int j=0; ret != null && j<nOut; j++)
            {
            	allApproxOutputs[qIdx++] = ret[j];
            }
        }
        return allApproxOutputs;
    }

    
    private void executeRandomErrorPoints(ApproxEnv env, VariableCollection envVarList, List ePtArray, List eObjArray)
        throws IException
    {
        //Get error sample points
        nErrorPoints = (int)runtimeEnv.getScalarPropertyByTag("NumErrorPoints").getValueObj().getAsInt();
        // Returning leaves both lists empty, and the caller then rejects the run for having fewer
        // than 2 points.
        if (nErrorPoints<=0) // Don't execute any error trial runs
            return;
                
        errorSeed = runtimeEnv.getScalarPropertyByTag("ErrorSeed").getValueObj().getAsInt(); 
        errorUseNumPoints= runtimeEnv.getScalarPropertyByTag("ErrorUseNumPoints").getValueObj().getAsBoolean(); 
        long errorSamplingTime = runtimeEnv.getScalarPropertyByTag("ErrorSamplingTime").getValueObj().getAsInt(); 
        samplingTimeUnits = runtimeEnv.getScalarPropertyByTag("ErrorSamplingTimeUnits").getValueObj().getAsInt();
        
        int errorPointType = 2; //Error point type
        
        int progressStart = currentProgress + 1;
    	int progressEnd = 99;
    	
    	env.setProgress(progressStart, ResMgr.getMessage(CLASS, 68895, "Executing error analysis design points")); // "Executing error analysis design points"
    	
        double[] minOffsetVal = new double[nIn];
        double[] deltaVal = new double[nIn];
        
        //Get limits of design space from the sampling dataset:
        
        //Allocate and store inputs all
        if(samplingInputsAll == null)
        {
            // Loaded on demand when cross-validation or fitting has not already filled it.
            samplingInputsAll = restoreSamplingVals("SamplingPoints", "InputValsAsString");
        }
        
        samplingMinInputVals = new double[nIn];
        samplingMaxInputVals = new double[nIn];
        
        // Starting at the opposite extremes lets the first value of each column replace both
        // bounds.
        for ( int i = 0; i < nIn; i++ )
        {
            samplingMinInputVals[i] = Double.MAX_VALUE;
            samplingMaxInputVals[i] = -Double.MAX_VALUE;            	
        }
        
        // k cycles through 0..nIn-1 and is the column of flat index i. For example, with nIn 3,
        // index 4 is column 1.
        int k=0;
        for (int i=0; i<samplingInputsAll.length; i++)
        {
            if ( k >= nIn )
            	k = 0;
            if ( samplingInputsAll[i] < samplingMinInputVals[k] )
            	samplingMinInputVals[k] = samplingInputsAll[i];
            if ( samplingInputsAll[i] > samplingMaxInputVals[k] )
            	samplingMaxInputVals[k] = samplingInputsAll[i];
            k++;
        }
        
        for (int i=0; i<nIn; i++)
        {
            minOffsetVal[i] = samplingMinInputVals[i];
            // Each input's span over the sampling dataset. It is 0 when all samples of that input
            // are equal, and is passed with the minimum as the offset for the random error points.
            deltaVal[i] = (samplingMaxInputVals[i] - samplingMinInputVals[i]);
        }
        
        executeRandomPoints(env, envVarList, nIn, nOut, inputParms, outputParms, errorSeed, nErrorPoints,
                errorUseNumPoints, errorSamplingTime, samplingTimeUnits, errorPointType, false, progressStart, progressEnd, 
                null, minOffsetVal, deltaVal, ePtArray, eObjArray);
    }


    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public ApproximationPanel getSamplingOptionsPanel() throws EWizardException
    {
    	return getSamplingOptionsPanel(false);
    }

    
    protected ApproximationPanel getSamplingOptionsPanel(boolean datafilePanel) throws EWizardException 
    { 
    	// When sampling data already exists and neither the input nor the output selection has
    	// changed, there is no options page and null is returned.
    	if (samplingDatasetOption == 1) // sampling data already generated
        {
        	//Test if input/output variable selection has changed:
        	try
			{
        		if ( hasSamplingData() 
        				&& !hasAssocListChanged(originalInputs, inputParms)
        				&& !hasAssocListChanged(originalOutputs, outputParms) )
        		{
        			return null;
        		}
			} catch (IException e)
			{
				throw new EWizardException(e);
			}
        }
    	
    	// Created once and reused. The datafilePanel flag only takes effect on the first call.
    	if ( samplingOptionsPanel == null )
    	{
    		samplingOptionsPanel = new SamplingOptionsPanel(datafilePanel);
    	} 
    	
        return samplingOptionsPanel;
    }

    
    protected ApproximationPanel getSamplingDataPanel() throws EWizardException
    {
    	    	return getSamplingDataPanel(false);    	
    }

    
    /**
     * Returns null when there is no sampling data or when the input or output selection differs
     * from the one the data was generated with.
     */
    protected ApproximationPanel getSamplingDataPanel(boolean datafilePanel) throws EWizardException
    {
        try
    	{
            if ( !hasSamplingData() )
    			return null;
            
            if ( hasAssocListChanged(originalInputs, inputParms) ) //If inputs/outputs change, do not show the sampling data panel
            {
            	return null;
            }
            
            if ( hasAssocListChanged(originalOutputs, outputParms) ) //If inputs/outputs change, do not show the sampling data panel
            {
            	return null;
            }
		} catch (IException e)
		{
			throw new EWizardException(e);
		}
        
        return new SamplingDataPanel(datafilePanel);
    }

    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
 	private boolean hasAssocListChanged(AssocList assocList, AssocList newAssocList) throws IException
 	{
 		//Return true if an item of either list is missing from the other list

 		for(Iterator iter = assocList.iterator(); iter.hasNext(); )
 		{
 			// Only parameter references are compared; order and the other AssocParm attributes are
 			// ignored.
 			AssocParm parm = (AssocParm)iter.next();
 			if ( newAssocList.getAssocParm(parm.getParameterRef()) == null )
 				return true;						
 		}
 		
 		for(Iterator iter = newAssocList.iterator(); iter.hasNext(); )
 		{
 			AssocParm parm = (AssocParm)iter.next();
 			if ( assocList.getAssocParm(parm.getParameterRef()) == null )
 				return true;						
 		}
 		
 		return false;
 	}

    
 	/**
 	 * A failure while comparing is reported as no change.
 	 */
 	private boolean inputOutputSelectionChanged()
 	{
        try
    	{
	        if ( hasAssocListChanged(originalInputs, inputParms) )
        		return true;
	        
	        if ( hasAssocListChanged(originalOutputs, outputParms) )
	        	return true;
		} catch (IException e)
		{
			return false;
		}
		return false;
 	}

    
    protected int getNumberExecutedSamplingPoints(int numParms)
    {
        // Guards the division below against zero.
        if ( numParms == 0 )
            return 0;
        
        try //If no sampling points have been generated, need to catch the thrown exception
		{
			double[] q = restoreSamplingVals("SamplingPoints", "InputValsAsString");
			// Values are stored flat, so the point count is length divided by parameter count. For
			// example, 12 values with numParms 4 give 3 points.
			return q.length/numParms;
		} catch (Exception ex )
		{
			return 0;
		}   
    }

    
    protected int getNumberExecutedErrorPoints(int numParms)
    {
        if ( numParms == 0 )
            return 0;
        
        try //If no error points have been generated, need to catch the thrown exception
		{
			return restoreSamplingVals("ErrorPoints", "InputValsAsString").length/numParms;
		} catch (Exception ex )
		{
			return 0;
		}   
    }


    protected int getNumberHistoryPoints(int numParms)
    {
        try
        {
            return restoreSamplingVals("HistoryData", "InputValsAsString").length / numParms;
        }
        catch (IException ex )
		{
			return 0;
		}   
    }


    public ApproximationPanel getDatafileOptionsPanel()
    {
        return new SamplingOptionsPanel(true);
    }

    public String getDatafileName()
    {
    	return dataFileName;
    }

    public void setDatafileName(String datafileName)
    {
    	this.dataFileName = datafileName;
    }

    public int getDataFileStorageType()
    {
    	return dataFileType;
    }

    public void setDataFileStorageType(int type)
    {
    	this.dataFileType = type;
    }

    public int getSamplingType()
    {
    	return samplingType;
    }

    public void setSamplingType(int type)
    {
    	this.samplingType = type;
    }

    
    /**
     * The combo index selects the card shown in bottomPanel and the sampling type stored on the
     * technique.
     */
    public class SamplingOptionsPanel extends AbstractApproxPanel
    	implements TechniqueSelectionListener, PlanChangeListener
    {

    	protected JLabel label = new JLabel( 
    			ResMgr.getMessage(CLASS, 38351, "Sampling method:"));
 //"Sampling method:"
    	protected JComboBox combo1 = 
    		new JComboBox(new String[] { 
    				ResMgr.getMessage(CLASS, 72384, "Random Points"), 
    				ResMgr.getMessage(CLASS, 52002, "Data File"),
    				ResMgr.getMessage(CLASS, 92767, "DOE Matrix")});
 //"DOE Matrix"

        protected CardLayout card = new CardLayout();

        protected JPanel bottomPanel = new JPanel(card);

        protected JPanel randomPanel = new JPanel();
  // card
        protected JPanel radioPanel = new JPanel(new GridBagLayout());
 // sub panel
        protected String SAMPLING_TYPE_RANDOM_PANEL = "SAMPLING_TYPE_RANDOM_PANEL";

        protected JPanel datafilePanel = new JPanel();
 // card
        protected String SAMPLING_TYPE_DATAFILE_PANEL = "SAMPLING_TYPE_DATAFILE_PANEL";


        protected JPanel doePanel = new JPanel();
 // card
        protected String SAMPLING_TYPE_DOE_PANEL = "SAMPLING_TYPE_DOE_PANEL";


        protected JPanel historyPanel = new JPanel();

        protected String SAMPLING_TYPE_HISTORY_PANEL = "SAMPLING_TYPE_HISTORY_PANEL";


        protected ETextArea randomLabel = null;
 //Text areas used as labels
        protected ETextArea datafileLabel = null;

        protected ETextArea doeLabel = null;

        protected ELabel historyLabel = new ELabel();


        // the first radio group
        protected IntegerTextField samplePointsTxt = new IntegerTextField(0);

        protected IntegerTextField timeTxt = new IntegerTextField(0);

        protected JCheckBox useFixedSeedChkBox;

        protected IntegerTextField seedEntry;

        protected JRadioButton samplePointsRadio = new JRadioButton();

        protected JRadioButton timeRadio = new JRadioButton();

        protected JComboBox timeCombo = new JComboBox();


        // the second radio group
        protected JTextField dataFileEntry = new JTextField();

        protected JButton dataFileBrowseBtn = new JButton(ResMgr.getMessage(CLASS, 57072, "Browse..."));
 //"Browse..."

        protected GeneralPanel gPanel = null;


        protected JRadioButton staticFileRadio =  new JRadioButton(ResMgr.getMessage(CLASS, 11017, "Static file"));
 //"Static file"
        protected JRadioButton dynamicFileRadio = new JRadioButton(ResMgr.getMessage(CLASS, 48626, "Dynamic file"));
 //"Dynamic file"
        protected ETextArea fileParameterLabel = new ETextArea();

        protected JRadioButton fileParameterRadio = new JRadioButton(ResMgr.getMessage(CLASS, 28109, "File parameter"));
 //"File parameter"

        protected JButton reloadFileBtn = new JButton(ResMgr.getMessage(CLASS, 63175, "Re-read File"));
 //"Re-read File"
        protected JLabel nDesignsLabel = new JLabel();


        protected boolean automaticMode = false;


        protected DOEPlan myDoePlan = null;

        protected DOETechnique myDoeTechnique = null;

        private int prevNumExp = 0;


        //Execute in parallel checkbox object:
        protected JCheckBox executeInParallelChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 99438, "Execute design points in parallel"));
 //"Execute design points in parallel"
        private AssocList prevInputParms;

        private AssocList prevOutputParms;

        private boolean initializingDOEPlan;

        
        public SamplingOptionsPanel()
        {
        	super();
        	
            this.setLayout(new GridBagLayout());

            this.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(25,10,0,10), 0, 0));
            this.add(combo1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20,10,0,10), 0, 0));
            this.add(bottomPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(15,10,10,10), 0, 0));

            bottomPanel.add(SAMPLING_TYPE_RANDOM_PANEL, randomPanel);
            bottomPanel.add(SAMPLING_TYPE_DATAFILE_PANEL, datafilePanel);
            bottomPanel.add(SAMPLING_TYPE_DOE_PANEL, doePanel);

            combo1.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Deselection events are ignored, as are events fired while no plugin is
                    // attached.
                    if (e.getStateChange() == ItemEvent.SELECTED && SamplingApproximationTechnique.this.plugin!=null)
                    {
                        int type = combo1.getSelectedIndex();
                        // Combo index 3 is stored as sampling type 4.
                        if (type == 3)      // history
                            type = 4;                
                        
                        setSamplingType(type);
                        updateOptionsPanel();
                        
                        changesMade = true; //Update the boolean used to check for user changes
                    }
                }
            });
                
            //Add action listener to Execute in parallel checkbox object:
            executeInParallelChkBox.addActionListener(new ActionListener()
	        {
	        	public void actionPerformed(ActionEvent e)
            	{
        			// Writes straight to the technique's field, so the choice applies as soon as
        			// the box is toggled.
        			SamplingApproximationTechnique.this.executeInParallel = executeInParallelChkBox.isSelected();
            	}
	        });
        }


		/**
		 * Sets the rtGatewayMode flag
		 */
		public void setRtGatewayMode(boolean mode, int numHistoryPoints)
		{
			// Only a change of mode is acted on, and numHistoryPoints is stored only then. Turning
			// the mode off leaves the history entry and panel in place.
			if (rtGatewayMode != mode)
			{
				rtGatewayMode = mode;
				this.numHistoryPoints = numHistoryPoints;
				if (rtGatewayMode)
				{
					// update() expects this entry at combo index 3.
					combo1.addItem(ResMgr.getMessage(CLASS, 12879,
							"Component History Data"));
					bottomPanel.add(SAMPLING_TYPE_HISTORY_PANEL, historyPanel);
					historyPanel.setLayout(new GridBagLayout());
					historyPanel
							.add(historyLabel, new GridBagConstraints(0,
									0, 1, 1, 1.0, 1.0,
									GridBagConstraints.NORTH,
									GridBagConstraints.HORIZONTAL,
									new Insets(10, 10, 0, 10), 0, 0));
				}
			}

		}


		/**
		 * automaticMode is assigned after this() has run, so the no-arg constructor sees it as
		 * false.
		 */
		public SamplingOptionsPanel(boolean automaticMode)
		{
			this();
			this.automaticMode = automaticMode;
			// In automatic mode, or for data-import approximations, the method choice is hidden.
			if (automaticMode || dataImportApproximation)
			{
				this.remove(label);
				this.remove(combo1);
			}
		}


		public String getTitle() throws EWizardException
		{
			return (ResMgr.getMessage(CLASS, 18562, "Sampling Options"));
		}


		protected void setNumberPoints(int nPoints)
		{
			SamplingApproximationTechnique.this.nPoints = nPoints;
		}


		protected int getNumberPoints()
		{
			return SamplingApproximationTechnique.this.nPoints;
		}


		protected void setSamplingTime(long samplingTime)
		{
			SamplingApproximationTechnique.this.samplingTime = samplingTime;
		}


		protected long getSamplingTime()
		{
			return SamplingApproximationTechnique.this.samplingTime;
		}


		protected void setSeed(long randomSeed)
		{
			SamplingApproximationTechnique.this.randomSeed = randomSeed;
		}


		protected long getSeed()
		{
			return SamplingApproximationTechnique.this.randomSeed;
		}


		protected void setUseNumPoints(boolean randomUseNumPoints)
		{
			SamplingApproximationTechnique.this.randomUseNumPoints = randomUseNumPoints;
		}


		protected boolean getUseNumPoints()
		{
			return SamplingApproximationTechnique.this.randomUseNumPoints;
		}


		protected void setTimeUnits(long samplingTimeUnits)
		{
			SamplingApproximationTechnique.this.samplingTimeUnits = samplingTimeUnits;
		}


		protected long getTimeUnits()
		{
			return SamplingApproximationTechnique.this.samplingTimeUnits;
		}


		protected void setSamplingType(int samplingType)
		{
			SamplingApproximationTechnique.this.samplingType = samplingType;
		}


		protected int getSamplingType()
		{
			return SamplingApproximationTechnique.this.samplingType;
		}


		protected long getDatasetOption()
		{
			return SamplingApproximationTechnique.this.samplingDatasetOption;
		}


		/**
		 * Minimum number of new points still needed, at least 1.
		 */
		protected int getMinNumPoints() throws DtModelException
		{
			int executedPoints = 0;
			// Points already executed count against the requirement only when the dataset option
			// is not 3 and the input/output selection is unchanged. Otherwise every point must be
			// new.
			if (samplingDatasetOption != 3 && !inputOutputSelectionChanged())
			{
				executedPoints = getNumberExecutedSamplingPoints(nIn);
			}
			// The result is clamped to at least 1. For example, a minimum of 8 with 5 executed
			// gives 3, and with 10 executed it gives -2, which becomes 1.
			int minPoints = getMinimumNumberOfDesigns(inputParms, null)
					- executedPoints;
			if (minPoints < 1)
			{
				minPoints = 1;
			}
			return minPoints;
		}


		/**
		 * Recommended number of new points, at least 10.
		 */
		protected int getRecommendedNumPoints() throws DtModelException
		{
			int executedPoints = 0;
			if (samplingDatasetOption != 3 && !inputOutputSelectionChanged())
			{
				executedPoints = getNumberExecutedSamplingPoints(nIn);
			}
			// The result is raised to at least 10. For example, 20 recommended with 15 executed
			// gives 5, which becomes 10.
			int recommendedPoints = getRecommendedNumberOfDesigns(inputParms,
					plugin.getPropertyVarCollection()) - executedPoints;
			if (recommendedPoints < 10)
			{
				recommendedPoints = 10;
			}
			return recommendedPoints;
		}


		/**
		 * Updates the GUI
		 */
		public void update() throws EWizardException
		{

			int sampleType = getSamplingType();

			boolean changesMade = false;
			// Type 4 appears at combo index 3, and that entry exists only after
			// setRtGatewayMode(true). Without it the type falls back to 0 and the change is
			// flagged.
			if (sampleType == 4)
			{ // history data is shown at combo index 3
				sampleType = 3;
				if (!rtGatewayMode)
				{
					JOptionPane
							.showMessageDialog(
									this,
									ResMgr
											.getMessage(
													CLASS,
													74914,
													"Sampling type \"Component History Data\" can be used only in Runtime Gateway when history data is available. \nSampling type changed to \"Random Points.\""),
									ResMgr
											.getMessage(CLASS, 5810,
													"Warning: Sampling type changed to \"Random Points\""),
									JOptionPane.WARNING_MESSAGE);
					sampleType = 0;
					setSamplingType(sampleType);
					changesMade = true;
				}
			}
			// setSelectedIndex fires no change when the index already matches, so in that case the
			// options panel is refreshed directly.
			if (combo1.getSelectedIndex() != sampleType)
			{
				combo1.setSelectedIndex(sampleType);
			}
			else
			{
				updateOptionsPanel();
			}
			// This is assigned last, so it replaces any value set while the combo selection
			// changed above.
			this.changesMade = changesMade;
		}


		private void updateOptionsPanel()
		{

			// The stored type chooses the card. Type 4 needs the history panel added by
			// setRtGatewayMode.
			switch (getSamplingType())
			{
				case 0:
					configureRandomPanel();
					card.show(bottomPanel, SAMPLING_TYPE_RANDOM_PANEL);
					break;
				case 1:
					configureDatafilePanel();
					card.show(bottomPanel, SAMPLING_TYPE_DATAFILE_PANEL);
					break;
				case 2:
					// getDoePlan may return null after an error. The DOE card is still shown, but
					// unconfigured.
					myDoePlan = getDoePlan();
					if (myDoePlan != null)
					{
						myDoePlan.addPlanChangeListener(this);
						configureDoePanel();
					}
					card.show(bottomPanel, SAMPLING_TYPE_DOE_PANEL);
					break;
				case 4:
					configureHistoryDataPanel();
					card.show(bottomPanel, SAMPLING_TYPE_HISTORY_PANEL);
					break;
				default:
					break;
			}
		}


		/**
		 * This reacts only to technique changes on the current plan and refreshes the design count
		 * label. Any exception is dropped here.
		 */
		public void planChanged(PlanChangeEvent x)
		{

			try
			{
				if (myDoePlan == null || myDoePlan.getDOETechnique() == null)
				{
					return;
				}
				if (x.getChangeType() != PlanChangeEvent.TECHNIQUE_CHANGED)
				{
					return;
				}

				// Only changes to the technique chosen through techniqueSelected are tracked.
				if (myDoeTechnique != myDoePlan.getDOETechnique())
				{
					return;
				}

				// we have made some changes
				changesMade = true;

				int nExp = myDoePlan.getDOETechnique().getNumberOfExperiments();
				// A repeated count is ignored, so each new matrix size warns at most once.
				if (nExp == prevNumExp)
				{
					return;
				}
				prevNumExp = nExp;
				if (nExp > 0)
				{
					nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
							"Number of designs in the matrix: {0}",
							new Integer(nExp)));
					// Check if the matrix is too small
					int nPointsRequired = getMinNumPoints();
					if (nExp < nPointsRequired)
					{
						// While techniqueSelected runs initDOE this warning is held back, because
						// techniqueSelected shows the same warning itself once init finishes.
						if (initializingDOEPlan == false)
						{
							JOptionPane
									.showMessageDialog(
											this,
											ResMgr
													.getMessage(
															CLASS,
															82106,
															"Warning: Current number of experiments in the DOE matrix is below the required "
																	+ "\n"
																	+ "number of design points ({0}).",
															new Integer(
																	nPointsRequired)),
											ResMgr
													.getMessage(CLASS, 29617,
															"Warning: DOE Matrix Too Small"),
											JOptionPane.WARNING_MESSAGE);
						}

					}

				}
				else
				{
					nDesignsLabel.setText("");
				}
			}
			catch (Exception ex)
			{
			}
		}


		public void techniqueSelected(TechniqueSelectionEvent x)
		{
			DOETechnique doeTechnique = (DOETechnique) x.getTechnique();
            // This is set before initDOE so that plan events raised during init pass the technique
            // identity check in planChanged.
            myDoeTechnique = doeTechnique;
            
			// re-initialize the DOE with the recommended number of designs
			try
			{
				initializingDOEPlan = true;
				initDOE(doeTechnique, getRecommendedNumberOfDesigns(
						inputParms, plugin.getPropertyVarCollection()));
				initializingDOEPlan = false;
				// we have made some changes
				changesMade = true;
				int nExp = doeTechnique.getNumberOfExperiments();
				// Recording the count here means a later planChanged reporting the same number
				// returns early and does not warn a second time.
				prevNumExp = nExp;
				if (nExp > 0)
				{
					nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
							"Number of designs in the matrix: {0}",
							new Integer(nExp)));
					int nPointsRequired = getMinNumPoints();
                    if (nExp < nPointsRequired)
                    {
                        JOptionPane
                                .showMessageDialog(
                                        this,
                                        ResMgr
                                                .getMessage(
                                                        CLASS,
                                                        82106,
                                                        "Warning: Current number of experiments in the DOE matrix is below the required "
                                                                + "\n"
                                                                + "number of design points ({0}).",
                                                        new Integer(
                                                                nPointsRequired)),
                                        ResMgr
                                                .getMessage(CLASS, 29617,
                                                        "Warning: DOE Matrix Too Small"),
                                        JOptionPane.WARNING_MESSAGE);
                    }
				}
				else
				{
					nDesignsLabel.setText("");
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler
						.showSystemError(
								this,
								ex,
								new IString(CLASS, 11718,
										"Could not configure selected DOE technique"));
			}

		}


		/**
		 * Returns the doe plan instance, creating it when needed.
		 */
		protected DOEPlan getDoePlan()
		{
			// The cached plan is kept until the input or output list differs from the snapshot
			// taken when it was created. Then it is detached and rebuilt. If creation fails, the
			// error is shown and null may be returned.
			try
			{
				// determine whether inputs and outputs changed
				// since creating the last plan
				if (myDoePlan != null
						&& (hasAssocListChanged(prevInputParms, inputParms) || hasAssocListChanged(
								prevOutputParms, outputParms)))
				{
					// This is detached first so the discarded plan no longer calls back into this
					// panel.
					myDoePlan.removePlanChangeListener(this);
					doePlan = null;
					myDoePlan = null;
				}

				// No relevant DOE plan found, create a new one
				if (myDoePlan == null)
				{
					myDoePlan = createDoePlan();
					// The lists are snapshotted right after creation so the next call can detect a
					// changed selection.
					recordInputOutputLists();
				}
			}
			catch (Exception e)
			{
				ExceptionHandler
						.showSystemError(
								this,
								e,
								new IString(CLASS, 89711,
										"Could not create a DOE plan instance in sampling panel"));
			}
			return myDoePlan;
		}


		/**
		 * Remembers the current input and output lists.
		 */
		private void recordInputOutputLists() throws IException
		{
			if (prevInputParms == null)
			{
				prevInputParms = DtModelManager
						.createAssocList("prevInputParms");
			}
			else
			{
				prevInputParms.removeAll();
			}
			if (prevOutputParms == null)
			{
				prevOutputParms = DtModelManager
						.createAssocList("prevOutputParms");
			}
			else
			{
				prevOutputParms.removeAll();
			}
			for (Iterator iter = inputParms.iterator(); iter.hasNext();)
			{
				AssocParm element = (AssocParm) iter.next();
				prevInputParms.addAssocParm(element);
			}
			for (Iterator iter = outputParms.iterator(); iter.hasNext();)
			{
				AssocParm element = (AssocParm) iter.next();
				prevOutputParms.addAssocParm(element);
			}
		}


		/**
		 * Initialize random panel
		 */
		protected void createRandomPanel()
		{
			// randomLabel doubles as the built flag, so repeated calls do not add the components
			// twice.
			if (randomLabel != null)
			{
				return;
			}

			randomLabel = new ETextArea();
			randomLabel.setLabelMode();

			// Create button group
			ButtonGroup samplePointsGroup = new ButtonGroup();

			samplePointsGroup.add(samplePointsRadio);
			samplePointsGroup.add(timeRadio);

			// Create time units ComboBox
			timeCombo.addItem(ResMgr.getMessage(CLASS, 18098, "Seconds"));
			timeCombo.addItem(ResMgr.getMessage(CLASS, 18327, "Minutes"));
			timeCombo.addItem(ResMgr.getMessage(CLASS, 2438, "Hours"));
			timeCombo.setSelectedIndex(0);
			timeCombo.setEnabled(false);

			timeCombo.setEditable(false);
			timeCombo.setPreferredSize(new Dimension(100, 23));

			// Add listeners
			timeCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// A selection change also fires DESELECTED for the old item, so validation
					// runs only for the newly SELECTED one.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						validateTime();
					}

					// Units are stored as the combo index, so the addItem order above defines
					// them: 0 seconds, 1 minutes, 2 hours.
					samplingTimeUnits = timeCombo.getSelectedIndex();
				}
			});

			JLabel runLabel = new JLabel(ResMgr.getMessage(CLASS, 98396,
					"sample points "));

			JLabel inLabel = new JLabel(ResMgr.getMessage(CLASS, 71503,
					"As many points as possible in :"));

			samplePointsRadio.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					samplePointsTxt.setEnabled(true);
					samplePointsTxt.setEditable(true);
					timeTxt.setEnabled(false);
					timeCombo.setEnabled(false);
					setUseNumPoints(true);
					changesMade = true;
				}
			});

			timeRadio.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{

					timeTxt.setEnabled(true);
					timeTxt.setEditable(true);
					samplePointsTxt.setEnabled(false);

					timeCombo.setEnabled(true);
					setUseNumPoints(false);
					changesMade = true;
				}
			});

			// Setup radio buttons panel
			JPanel radioBtnPanel = new JPanel();
			radioBtnPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			radioBtnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioBtnPanel.add(samplePointsRadio);
			radioBtnPanel.add(samplePointsTxt);
			radioBtnPanel.add(runLabel);
			samplePointsTxt.setPreferredSize(new Dimension(50, 23));
			// This caps entry at 6 digits, at most 999999.
			samplePointsTxt.setMaxDigits(6);
			samplePointsTxt.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					validateNumberPoints();
				}
			});

			JPanel radioBtnPanel2 = new JPanel();
			radioBtnPanel2.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));
			radioBtnPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioBtnPanel2.add(timeRadio);
			radioBtnPanel2.add(inLabel);
			radioBtnPanel2.add(timeTxt);
			radioBtnPanel2.add(timeCombo);
			timeTxt.setPreferredSize(new Dimension(50, 23));
			timeTxt.setMaxDigits(6);
			timeTxt.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					validateTime();
					// The time is read after validateTime has run on the field.
					samplingTime = timeTxt.getValue();
				}
			});

			useFixedSeedChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 97722,
					"Use a fixed random seed:"));

			String toolTip = ResMgr
					.getMessage(
							CLASS,
							30770,
							"If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
			useFixedSeedChkBox.setToolTipText(toolTip);

			useFixedSeedChkBox.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					boolean useFixedSeed = useFixedSeedChkBox.isSelected();
					seedEntry.setEnabled(useFixedSeed);
					seedEntry.setEditable(useFixedSeed);
					if (useFixedSeed)
					{
						// A seed of 0 or less counts as unset, so turning the fixed seed on starts
						// from 12345.
						if (getSeed() <= 0)
						{
							setSeed(12345);
						}
						seedEntry.setValue(getSeed());
					}
					else
					{
						// A seed of 0 marks the fixed seed as off. The tooltip says the clock time
						// is used then.
						setSeed(0);
						seedEntry.setText("");
					}

				}
			});

			// The checkbox listener above reads seedEntry only when fired, so creating the field
			// here is early enough.
			seedEntry = new IntegerTextField(0);
			seedEntry.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					// An empty field restores the stored seed instead of storing a value.
					if (seedEntry.getText().equals(""))
					{
						seedEntry.setValue(getSeed());
					}
					else
					{
						setSeed(seedEntry.getValue());
					}
				}
			});
			seedEntry.setColumns(10);
			seedEntry.setToolTipText(toolTip);
			// Finally, add everything to the panel
			randomPanel.setLayout(new GridBagLayout());
			randomPanel.add(randomLabel, new GridBagConstraints(0, 0, 2, 1, 1.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(radioBtnPanel, new GridBagConstraints(0, 1, 2, 1,
					1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(radioBtnPanel2, new GridBagConstraints(0, 2, 2, 1,
					1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(useFixedSeedChkBox, new GridBagConstraints(0, 3, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(13, 0, 0, 0), 0, 0));
			randomPanel
					.add(seedEntry, new GridBagConstraints(1, 3, 1, 1, 1.0,
							0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(15, 5, 0, 0),
							0, 0));

		}

		/**
		 * Builds the random-points panel and loads stored settings into it. Missing defaults are
		 * filled in before they are shown.
		 */
		protected void configureRandomPanel() {
			// start off by initialization of the GUI
			createRandomPanel();
			// Row 4 with weighty 1.0 takes the spare height, so the check box sits under the rows
			// above it.
			randomPanel.add(executeInParallelChkBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 0, 0, 0), 0, 0));
	    	
	    	try {
	    		int minPoints = getMinNumPoints();
	            int recommendedPoints = getRecommendedNumPoints();
	            setRandomLabelText(minPoints, recommendedPoints);
	    		// A stored count of 0 means "not yet set" and takes the recommended count. A
	    		// nonzero count below the minimum is raised to the minimum.
	    		if (getNumberPoints() == 0)
	    		    setNumberPoints(recommendedPoints); // set to recommended # of points
	    		else if (getNumberPoints() < minPoints) 
	    		    setNumberPoints(minPoints);
	    		samplePointsTxt.setValue(getNumberPoints()); // update the GUI
	    		// A sampling time of 0 means "not yet set". It defaults to sampling by points,
	    		// with a 60 s limit (60 in unit 0).
	    		if (getSamplingTime() == 0) {
	    			setUseNumPoints(true); 	// set sampling by points
	    			setSamplingTime(60); // set default max sampling time to 1 min       			    	
	    			setTimeUnits(0); // 0 = sec, 1 = min, 2 = hour       			
	    		}
	    		// The controls are loaded only after the defaults above, so they never show an
	    		// unset time of 0.
	    		timeTxt.setValue(getSamplingTime());
	    		timeCombo.setSelectedIndex((int)getTimeUnits());
	    		samplePointsRadio.setSelected(getUseNumPoints());
				timeRadio.setSelected(!getUseNumPoints());  
	    		// Only the controls for the active mode (points or time) are editable.
	    		if (getUseNumPoints()) {
	    			samplePointsTxt.setEnabled(true);
	    			timeTxt.setEnabled(false);
	    			timeCombo.setEnabled(false);
	    		}
	    		else {
					samplePointsTxt.setEnabled(false);
					timeTxt.setEnabled(true);
					timeCombo.setEnabled(true);					
	    		}	
	    		// A seed of 0 or less means no fixed seed. The entry is cleared and locked, and
	    		// the check box is cleared.
	    		if (getSeed() <= 0) {
	    			// seedEntry and useFixedSeedChkBox have no initializer here, so they must
	    			// already exist when this runs. Otherwise the exception is reported as a
	    			// system error.
	    			seedEntry.setText("");
	    			seedEntry.setEnabled(false);
	    			seedEntry.setEditable(false);
	    			useFixedSeedChkBox.setSelected(false);
	    		}
	    		else {
	    			seedEntry.setEnabled(true);
	    			seedEntry.setEditable(true);
	    			seedEntry.setValue(getSeed());	    			
	    			useFixedSeedChkBox.setSelected(true);
	    		}
	    		executeInParallelChkBox.setSelected(executeInParallel);
    		}
	    	catch (Exception e) {
	    		ExceptionHandler.showSystemError(this, e, new IString(CLASS, 49319, "Could not configure random sampling options panel"));
	    	}
		}

		
		/**
		 * Sets the text for the randomLabel.
		 * 
		 * @param minPoints
		 * @param recommendedPoints
		 */
		protected void setRandomLabelText(int minPoints, int recommendedPoints) {
		    // Option 2 adds new random points to points already executed, so the label also shows
		    // that executed count.
		    if (samplingDatasetOption == 2) {
		        try {
                    int executedPoints =
                        getNumberExecutedSamplingPoints(inputParms.size());
		            randomLabel.setText(
		                ResMgr.getMessage(CLASS, 56807,
		                "To initialize your approximation, the system will generate a set of random points and add them to the previously executed {0} points. The accuracy of " +
		                "the approximation is directly dependant on the number of points. \n\n\t - Minimum number of additional points: {1}\n\t - Recommended number of points: {2}" +
		                "\n\nSelect the number of additional points for your approximation:",
                        new Integer(executedPoints),
                        new Integer(minPoints),
		                new Integer(recommendedPoints)));
                } catch (Exception e) {
                    // If the executed count cannot be read, the label keeps its previous text.
                    ExceptionHandler.showSystemError(this, e,
                            new IString(CLASS, 64320,
                                    "Could not get number of executed points from plug-in"));
                }
		    } else {
                randomLabel.setText(ResMgr.getMessage(CLASS, 37159, 
                        "To initialize your approximation, the system will generate a set of random points. The accuracy of " +
                        "the approximation is directly dependant on the number of points.\n\n\t - Minimum required number of points: {0} \n\t - Recommended number of points: {1}" +
                        "\n\nSelect the number of points for your approximation:", 
                        new Integer(minPoints), new Integer(recommendedPoints)));		        
		    }
		}


		/**
		 * Checks and updates the value of the sample points textfield.
		 */
        protected void validateNumberPoints() {
            try {
                // An empty field puts back the stored count rather than treating it as zero.
                if (samplePointsTxt.getText().trim().length() == 0) {
                    samplePointsTxt.setValue(getNumberPoints());
                    return;
                }
                // Non-numeric text throws here and is reported by the catch below. The stored
                // count is left unchanged.
                int points = Integer.parseInt(samplePointsTxt.getText());
                int minPoints = getMinNumPoints();
                int recommendedPoints = getRecommendedNumPoints();
                if (points < minPoints) {
                    JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 85253, 
                                    "The value must be above {0}. The recommended value is {1}.", 
                                    new Integer(minPoints), new Integer(recommendedPoints)),
                            ResMgr.getMessage(CLASS, 9850, "Invalid Entry"),
                            JOptionPane.ERROR_MESSAGE);
                    samplePointsTxt.grabFocus();
                    // A value below the minimum is rejected and the stored count is kept, so the
                    // model never holds fewer than getMinNumPoints() points from this field.
                    samplePointsTxt.setValue(getNumberPoints()); // revert to what was set before
                }
                else {	
                    // Counts the values in the data matrix: e.g. 4 inputs + 6 outputs at 20,000
                    // points gives 200,000, which is not warned; 20,001 points is. The warning
                    // does not block saving the value.
                    int matrixSize = (inputs.size() + outputs.size()) * points;
                    if (matrixSize > 200000) {
                        JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 32877, 
                            "Warning: The entered number of points ({0}) will result in {1} values in the " +
                            "data matrix. \nUsing a very large number of data points may lead to a slow system " +
                            "performance \nor Out Of Memory errors.", 
                            new Integer(points), new Integer(matrixSize)), 
                            ResMgr.getMessage(CLASS, 65447, "Warning: Value Maybe Too Large"), 
                            JOptionPane.WARNING_MESSAGE);
                    }
                    setNumberPoints(points);
                    changesMade = true;
                }
            }
            catch (Exception e) {
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 49380, "Could not validate number of sampling points"));            
            }            
        }


		/**
		 * Checks and updates the sampling length of time.
		 */
		protected void validateTime() {
		    try
		    {
                if (timeTxt.getText().trim().length() == 0) {
                    timeTxt.setValue(getSamplingTime());
                    return;
                }
                int t = Integer.parseInt(timeTxt.getText());
                // The combo index doubles as the unit code: 0 = sec, 1 = min, 2 = hour. Any other
                // index leaves mult at 1, so the value is taken as seconds.
                int ts = timeCombo.getSelectedIndex();
                int mult = 1;
                if (ts == 1) {
                    mult = 60;
                    t = t*60;
                }
                else if (ts == 2) {
                    mult = 3600;
                    t = t*3600;
                }
                // t is in seconds at this point, so the limit 1*60*60*1000 = 3,600,000 s is the
                // 1000 hours named in the message.
                if (t > 1*60*60*1000) {
                    JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 8980, 
                        "The time you have selected exceedes the recommended maximum of {0} hours. A smaller value must be used.", 
                        new Integer(1000)));
                    timeTxt.grabFocus();
                    // set it to the maximum in current time units
                    long timeInUnits = (long) (3.6E06 / mult);
                    timeTxt.setValue(timeInUnits);
                    setSamplingTime(timeInUnits);			
                    changesMade = true;
                }
                else {
                    // The stored sampling time stays in the units chosen in timeCombo; only the
                    // check above uses seconds.
                    setSamplingTime(timeTxt.getValue());
                    changesMade = true;
                }         
		    }
		    catch (Exception e) {
		        ExceptionHandler.showSystemError(this, e, new IString(CLASS, 63300, "Could not validate max sampling time"));
		    }
        }


		/**
		 * Sets the dataFileType.
		 * 
		 * @param type
		 */
		protected void setDataFileType(int type) {
			dataFileType = type;
		}


		/**
		 * Queries for the dataFileType.
		 * 
		 * @return dataFileType.
		 */
		protected int getDataFileType() {
			return dataFileType;
		}


		/**
		 * Sets the dataFileName.
		 * 
		 * @param name
		 */
		protected void setDataFileName(String name) {
			dataFileName = name;
		}


		/**
		 * Queries for the dataFileName.
		 * 
		 * @return dataFileName.
		 */
		protected String getDataFileName() {
			return dataFileName;
		}


		/**
		 * Sets the parameter tag name of the File property of the approximation model.
		 * 
		 * @param name
		 */
		protected void setDataFileParmTag(String name) {
			fileParmTag = name;
		}


		/**
		 * Queries for the parameter tag name of the File property of the approximation model.
		 * 
		 * @return fileParmTag
		 */
		protected String getDataFileParmTag() {
			return fileParmTag;
		}


		/**
		 * Creates the data file selection panel, if not already done so.
		 */
		protected void createDatafilePanel() {
		    // A non-null datafileLabel marks the panel as built. This keeps the listeners below
		    // from being added more than once.
		    if (datafileLabel != null) 
		        return;
		    String labelStr = getDatafileLabelText();
	        datafileLabel = new ETextArea(labelStr);
	        datafileLabel.setLabelMode();		
	        dataFileBrowseBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    browse();
                }
	        });
	        // Enter in the name field re-checks whether Re-read applies to the new name.
	        dataFileEntry.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                configureRereadBtn();
	                changesMade = true;
	            }
	        });
	        // Any key event, including non-editing keys, marks the panel as changed.
	        dataFileEntry.addKeyListener(new java.awt.event.KeyListener() {
                public void keyPressed(KeyEvent e) {
                    changesMade = true;
                }
                public void keyReleased(KeyEvent e) {
                    changesMade = true;
                }
                public void keyTyped(KeyEvent e) {
                    changesMade = true;
                }
	        });
	        reloadFileBtn.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                try {
		                // Re-read needs a non-empty name that is an existing, readable regular
		                // file before applyChanges() reads its data.
		                if (dataFileEntry.getText().trim().length() == 0) {
		                    JOptionPane.showMessageDialog(SamplingOptionsPanel.this, ResMgr.getMessage(CLASS, 90176, 
		                        "Data file name cannot be empty."), ResMgr.getMessage(CLASS, 50795, "Invalid File Name"), JOptionPane.ERROR_MESSAGE);
		                    return;
		                }
		                String fname = dataFileEntry.getText();
		                File f = new File(fname);
		                if (!f.isFile() || !f.canRead()) {
		                    JOptionPane.showMessageDialog(SamplingOptionsPanel.this, ResMgr.getMessage(CLASS, 5478, 
		                        "Data file \"{0}\" does not exist or is non-readable.", fname), ResMgr.getMessage(CLASS, 4785, "File Not Found"), JOptionPane.ERROR_MESSAGE);
		                    return;
		                }
		                applyChanges(); // save data from the file                        
		                changesMade = true;
	                }
	                catch (Exception ex) {
	                    ExceptionHandler.showSystemError(SamplingOptionsPanel.this, ex, new IString(CLASS, 23057, "Failed to read data from file"));
	                }
	            }
	        });
	        // Only one of static, dynamic or file parameter can be selected.
	        ButtonGroup group = new ButtonGroup();
	        group.add(staticFileRadio);
	        group.add(dynamicFileRadio);
	        group.add(fileParameterRadio);
	        ETextArea staticLabel = new ETextArea(ResMgr.getMessage(CLASS, 48522, 
	            "The data in the file never changes. It will be read now and saved in memory for future use."));
	        staticLabel.setLabelMode();
	        String dynamicMessage;
	        // The Abaqus variant of the dynamic-file message omits the note about local-only
	        // execution.
	        if(Util.isISIGHTforAbaqus())
	        {
	            dynamicMessage=ResMgr.getMessage(CLASS, 34160, "The data in the file can change. It will be read from "+
	            "the file system prior to initialization. If " +
	            "the file is changed at any time after initialization, approximation will be cleared and forced to re-initialize.");
	        }
	        else
	        {    
	            dynamicMessage=ResMgr.getMessage(CLASS, 20184, "The data in the file can change. It will be read from "+
	            "the file system prior to initialization. If " +
	                "the file is changed at any time after initialization, approximation will be cleared and forced to re-initialize." +
	                "  (This option is supported in Isight local execution only.  It is not supported by the {0}.)",
	                    "SIMULIA Execution Engine");
	        }
	        ETextArea dynamicLabel = new ETextArea(dynamicMessage);
	        dynamicLabel.setLabelMode();
	        fileParameterLabel.setLabelMode();
	        
	        staticFileRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                // The data file type codes are: 0 = static, 1 = dynamic, 2 = file parameter.
	                setDataFileType(0);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        staticLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                staticFileRadio.setSelected(true);
	            }
	        });
	        dynamicFileRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                setDataFileType(1);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        dynamicLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                dynamicFileRadio.setSelected(true);
	            }
	        });
	        fileParameterRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                setDataFileType(2);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        fileParameterLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                fileParameterRadio.setSelected(true);
	            }
	        });
	        radioPanel.add(staticFileRadio, 		 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(staticLabel,     		 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));
	        radioPanel.add(reloadFileBtn,    		 new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
	        radioPanel.add(dynamicFileRadio, 		 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(dynamicLabel,     		 new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));
	        radioPanel.add(fileParameterRadio, 		 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 	 new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(fileParameterLabel,  	 new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));

	        datafilePanel.setLayout(new GridBagLayout());
			datafilePanel.add(datafileLabel, 	new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			datafilePanel.add(dataFileEntry, 	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 5), 0, 0));
			datafilePanel.add(dataFileBrowseBtn,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
			datafilePanel.add(radioPanel,       new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

		
		protected String getDatafileLabelText() {
	        return ResMgr.getMessage(CLASS, 1449, 
                    "A data file will be used for initializing your approximation. The file must contain input and output names on the first line, and data points (input and output values) on each line after " +
                    "that. Alternatively, you can use a previously saved file with coefficient data from another approximation with the same number of " +
                    "input and output parameters. Data points will be extracted from the file and used for initialization.\n\nPlease specify the name of the data file:");			
		}

		
		protected String getFileParameterLabelText() {
		    return ResMgr.getMessage(CLASS, 19558, "A pre-configured File parameter named \"Initialization Data for {0}\" will be created in the component. You can map this File parameter " +
            "to receive data from another component at run-time. Approximation will then use this data for initialization.", 
            approxModel.getDisplayName());			
		}

		
		/**
		 * Configure the data file selection panel.
		 */
		protected void configureDatafilePanel() {
		    createDatafilePanel();
		    // The label text is set on every call, while the panel itself is built only once.
		    fileParameterLabel.setText(getFileParameterLabelText());
		    updateDatafilePanel();		    
		}

		
		protected void updateDatafilePanel() {
			// A type code other than 0, 1 or 2 selects no radio button here.
			switch (getDataFileType())
			{
			case 0:
				staticFileRadio.setSelected(true);
				break;
			case 1:
			    dynamicFileRadio.setSelected(true);
				break;
			case 2:
				fileParameterRadio.setSelected(true);
				break;
			}
			// The file name must be set before configureRereadBtn(), which compares the field text
			// with the model's file.
			dataFileEntry.setText(getDataFileName());
			configureRereadBtn();			
		}

		
		/**
		 * Enables/disables the "Re-read File" button.
		 */
		protected void configureRereadBtn() {
			// Starts disabled. It is enabled only for a non-empty name with Static selected, when
			// the plug-in has the file property and its resource name equals the typed text
			// exactly.
			reloadFileBtn.setEnabled(false);		
			String txtName = dataFileEntry.getText();
			if (!txtName.equals("") && staticFileRadio.isSelected()) {
				try {
					// With no property under the file tag, the button stays disabled.
					if (!SamplingApproximationTechnique.this.plugin.hasPropertyByTag(getDataFileParmTag()))
						return;
					DtScalarVariable fvar = (DtScalarVariable) SamplingApproximationTechnique.this.plugin.getPropertyByTag(getDataFileParmTag());
					String modelFileName = ((FileValueType) fvar.getValueObj()).getHandler().getResourceName();
					if (modelFileName.equals(txtName)) 
						reloadFileBtn.setEnabled(true); // do not enable if the model file name is not the same
				}
				catch (Exception e) {
					ExceptionHandler.showSystemError(this, e, new IString(CLASS, 35471, "Could not query the data file property of plug-in"));
				}
			}
		}


		/**
		 * Lets the user pick a data file and stores the chosen name.
		 */
		protected void browse() {
		    try {
		        FileChooserDialog dialog = new FileChooserDialog(false);
		        dialog.setSelectedFileName(getDataFileName());
		        dialog.setCurrentDirectory(IOUtil.getLastOpenDir());
		        // A return value of 0 is taken as approval. On cancel the name and change flag
		        // stay as they were.
		        if(dialog.showOpenDialog(this) == 0) {
		            String filename = dialog.getSelectedFileName();
		            dataFileEntry.setText(filename);
		            setDataFileName(filename);				
		            changesMade = true;
		            configureRereadBtn();
		        }
		        // The last-open directory is updated whether or not a file was chosen.
		        IOUtil.setLastOpenDir(dialog.getSelectedFile());		    	
		    }
		    catch (Exception e) {
		        ExceptionHandler.showSystemError(this, e, new IString(CLASS, 99341, "Could not set file name in plug-in"));
		    }
		}


        /**
         * Create DOE pane
         */
        protected void createDoePanel()
        {
            // Create DOE options panel
            if (doeLabel != null)
            {
                // A non-null doeLabel means the panel is already built, which makes this method
                // safe to call on every configuration.
                return;
            }

            doeLabel = new ETextArea();
            doeLabel.setLabelMode();

            gPanel = new GeneralPanel()
                {
                    {
                        // Instance initializer of the anonymous subclass; it runs after the
                        // GeneralPanel constructor, so descViewer exists here and the design-count
                        // label sits in column 1 of row 0.
                        super.descViewer.showImage(false);
                        super.add(nDesignsLabel,
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 10, 10, 0), 0, 0));
                    }
                };

            // The DOE chooser is shown without its import and export button.
            gPanel.showImportExportButton(false);

            doePanel.setLayout(new GridBagLayout());
            doePanel.add(doeLabel,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            doePanel.add(gPanel,
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
            doePanel.add(executeInParallelChkBox,
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }


        /**
         * The message fills {0} with the minimum and {1} with the recommended number of designs.
         */
        protected String getDoeLabelText(int minPoints, int recommendedPoints)
        {
            return ResMgr.getMessage(CLASS, 52145,
                    "To initialize your approximation, the system will generate a DOE " +
                    "matrix and execute the analysis for each design point. \n\n\t - Minimum required number of designs in the " +
                    "selected DOE matrix: {0}\n\t - Recommended number of designs in the selected DOE matrix: {1}",
                    new Integer(minPoints), new Integer(recommendedPoints));
        }


        /**
         * Configure DOE panel
         */
        protected void configureDoePanel()
        {
            createDoePanel();

            // AWT removes a component from its current parent before adding it, so this re-add
            // moves the checkbox rather than duplicating it.
            doePanel.add(executeInParallelChkBox,
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            try
            {
                // The listener is detached while the plan is set, so selection events fired by
                // setPlan do not call back into this panel, and it is re-attached once only, so it
                // is never registered twice.
                gPanel.techChooser.removeTechniqueSelectionListener(this);
                gPanel.setPlan(myDoePlan);
                gPanel.techChooser.addTechniqueSelectionListener(this);

                int minNumPoints = getMinNumPoints();
                int recommendedNumPoints = getRecommendedNumPoints();
                doeLabel.setText(
                    getDoeLabelText(minNumPoints, recommendedNumPoints));

                int curNExpr = myDoePlan.getDOETechnique().getNumberOfExperiments();

                // An unchanged experiment count ends configuration here, before the label refresh
                // and before the checkbox is synced from executeInParallel at the end.
                if (prevNumExp == curNExpr)
                {
                    return;
                }

                prevNumExp = curNExpr;

                // A zero or negative count clears the design-count label and also skips the
                // checkbox sync.
                if (curNExpr <= 0)
                {
                    nDesignsLabel.setText("");

                    return;
                }
                else
                {
                    nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
                            "Number of designs in the matrix: {0}", new Integer(curNExpr)));
                }

            }
            catch (Exception e)
            {
                // After a reported failure, configuration still continues to the checkbox sync.
                ExceptionHandler.showSystemError(this, e,
                    new IString(CLASS, 96038, "Could not create DOE options panel"));
            }

            executeInParallelChkBox.setSelected(executeInParallel);
        }


        /**
         * Validates the DOE Setup.
         *
         * @return true if valid, else false.
         */
        protected boolean validateDoeSetup()
        {
            int curNExpr = 0;
            int minNumPoints = 0;

            try
            {
                curNExpr = myDoePlan.getDOETechnique().getNumberOfExperiments();
                minNumPoints = getMinNumPoints();

                int nInputs = inputParms.size();

                // Only an Orthogonal Array with no experiments is rejected; the caller then resets
                // the point count and falls back to combo index 0.
                if (myDoePlan.getTechnique().getMetaModel()
                    .isOfType("com.elranex.plugin.doe.OrthogonalArray")
                    && curNExpr <= 0)
                {
                    JOptionPane.showMessageDialog(
                        this,
                        ResMgr.getMessage(CLASS, 46288,
                            "Invalid DOE Technique selection - a suitable Orthogonal Array could not be \n"
                            + "found for the selected number of inputs ({0}) and required minimum number \n"
                            + "of design points ({1}).\n\n"
                            + "Sampling method will be changed to \"Random Points\".",
                            new Integer(nInputs), new Integer(minNumPoints)),
                        ResMgr.getMessage(CLASS, 0xC8, "Error: Invalid DOE Technique"),
                        JOptionPane.ERROR_MESSAGE);

                    // Returning false makes the caller switch the sampling method to Random
                    // Points.
                    return false;
                }
                else if (curNExpr <= 0)
                {
                    // zero experiments is okay
                    return true;
                }

                // Too few experiments only warns; the setup is still reported valid.
                if (curNExpr < minNumPoints)
                {
                    // Single warning for too small a DOE matrix
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 82106,
                            "Warning: Current number of experiments in the DOE matrix is below the required \n"
                            + "number of design points ({0}).", new Integer(minNumPoints)),
                        ResMgr.getMessage(CLASS, 29617, "Warning: DOE Matrix Too Small"),
                        JOptionPane.WARNING_MESSAGE);
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the plan is reported and the setup is treated as
                // valid.
                ExceptionHandler.showSystemError(this, e,
                    new IString(CLASS, 8657, "Could not get # experiments"));
            }

            return true;
        }


        /**
         * Check whether the data file holds valid data.
         *
         * @param fname  file name
         * @param label  user label
         * @param minPts minimum number of points
         * @return true if the validation passed; false if some errors were shown
         * @throws IException if something went wrong
         */
        protected boolean validateDataFile(String fname, String label, int minPts)
            throws IException
        {
            BufferedReader rd = null;
            String ln = "";
            ArrayList fields = new ArrayList();

            try
            {
                rd = new BufferedReader(new FileReader(fname));
                ln = rd.readLine();

                // An empty file fails validation with a dialog rather than an exception.
                if (ln == null)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 9107,
                            "Unexpected End of File in {0} \"{1}\"", label, fname),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                // Special handling for sampling approximation technique plug-ins
                // that currently use "CoeffDataFileHeader"

                boolean matchedHeader = false;

                try
                {
                    // Browse through all sampling approximation techniques
                    Iterator vItr = MetaModelManager.instance()
                        .browseMetaModelsByPluginTypeName(
                            "Sampling Approximation Technique").iterator();

                    outer:

                    while (vItr.hasNext())
                    {
                        MetaModel samplingTech = (MetaModel)vItr.next();

                        // Check CoeffDataFileHeaders
                        if (samplingTech.hasProperty("CoeffDataFileHeader"))
                        {
                            String tmplProperty =
                                samplingTech.getProperty("CoeffDataFileHeader")
                                .getReference().getValueObj().getAsString();

                            // Header match is case-insensitive against the CoeffDataFileHeader
                            // property of every sampling approximation plug-in; the first match
                            // stops the search.
                            if (ln.compareToIgnoreCase(tmplProperty) == 0)
                            {
                                matchedHeader = true;
                                break outer;
                            }
                        }
                    }
                }
                catch (MetaModelException mme)
                {
                    // Plug-in lookup failures are rethrown as SDKException, not shown in a dialog.
                    throw new SDKException(mme,
                        new IString(CLASS, 7353,
                            "Error when searching for approximation plug-ins"));
                }

                // Matched layout: the header line, two skipped lines, a run of lines starting with
                // "x", one skipped line for the output count, then a run starting with "y". Each
                // such line is name=value, and the field is the text after '=' with quotes turned
                // to spaces and trimmed, so x1 = "a.b" yields a.b.
                if (matchedHeader)
                {
                    // Read parameter names from data file
                    rd.readLine(); // skip a header line

                    rd.readLine(); // skip a header line
                    ln = rd.readLine().trim();

                    // read in parameters until we get to the outputs
                    for (; ln.startsWith("x"); ln = rd.readLine().trim())
                    {
                        String[] vnm = ln.split("=");
                        vnm[1] = vnm[1].replaceAll("\"", " ");
                        fields.add(vnm[1].trim());
                    }

                    // skip number of outputs line
                    ln = rd.readLine();

                    // read in responses
                    for (ln = rd.readLine().trim(); ln.startsWith("y");
                            ln = rd.readLine().trim())
                    {
                        String[] vnm = ln.split("=");
                        vnm[1] = vnm[1].replaceAll("\"", " ");
                        fields.add(vnm[1].trim());
                    }

                    // We don't care about points - we check for variables in param file
                    minPts = 0;
                }
                else
                {
                    // try in whitespace or comma-delimited
                    String[] fieldArray = null;

                    // Delimiter choice: a .csv name in any case splits on commas; otherwise a tab
                    // anywhere in the header splits on tabs; otherwise each single whitespace
                    // character splits, so two adjacent spaces give an empty field between them.
                    if (fname.toLowerCase().endsWith(".csv"))
                    {
                        fieldArray = ln.split(",");
                    }
                    else if (ln.indexOf('\t') >= 0)
                    {
                        fieldArray = ln.split("\\t");
                    }
                    else
                    {
                        fieldArray = ln.split("\\s");
                    }

                    // remove any quote marks around the field names
                    for (int i = 0; i < fieldArray.length; i++)
                    {
                        String s = fieldArray[i];

                        // Quotes are removed only when a field both starts and ends with one.
                        if (s.startsWith("\"") && s.endsWith("\""))
                        {
                            s = s.substring(1, s.length() - 1);
                        }

                        fields.add(s);
                    }
                }

                // confirm that proper inputs exist
                ArrayList badInputs = new ArrayList();
                // Inputs and outputs alike must match a header field exactly, case included, by
                // their full path name; missing names of both kinds collect in one list.
                Iterator itr = inputParms.iterator();

                while (itr.hasNext())
                {
                    AssocParm ap = (AssocParm)itr.next();
                    String pnm = ap.getParameterRef().getFullPathName();

                    if (!fields.contains(pnm))
                    {
                        badInputs.add(pnm);
                    }
                }

                itr = outputParms.iterator();

                while (itr.hasNext())
                {
                    AssocParm ap = (AssocParm)itr.next();
                    String pnm = ap.getParameterRef().getFullPathName();

                    if (!fields.contains(pnm))
                    {
                        badInputs.add(pnm);
                    }
                }

                if (badInputs.size() > 0)
                {
                    StringBuffer bfr = new StringBuffer("");

                    for (int j = 0; j < badInputs.size(); j++)
                    {
                        bfr.append("    \"" + badInputs.get(j) + "\"\n");

                        // The check follows the append, so at most 11 names are listed before the
                        // ellipsis.
                        if (j >= 10)
                        {
                            bfr.append("    ...");

                            break;
                        }
                    }

                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 14210,
                            "{0} \"{1}\" \n" +
                            "does not contain the following input/output parameters:\n{2}",
                            label, fname, bfr),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                // With no minimum, and always for a matched coefficient header, point counting and
                // the size warning are both skipped.
                if (minPts <= 0)
                {
                    // Nothing more to do
                    return true;
                }

                // Count number of points
                int count = 0;

                // Count the lines that hold data values
                try
                {
                    // Counting starts at the line after the header; only this first data line is
                    // trimmed.
                    ln = rd.readLine();

                    if (ln != null)
                    {
                        ln = ln.trim();
                    }

                    for (; ln != null; ln = rd.readLine())
                    {
                        // Skip "in", "out" and 18N lines
                        if (ln.startsWith("18N") || ln.startsWith("in") ||
                                ln.startsWith("out"))
                        {
                            String[] sp = ln.split("\\s+");
                            boolean found = false;

                            for (int i = 0; i < sp.length; i++)
                            {
                                if (!(sp[i].equals("18N") || sp[i].startsWith("in") ||
                                        sp[i].equals("out")))
                                {
                                    found = true;

                                    break;
                                }
                            }

                            if (!found)
                            {
                                continue;
                            }

                            // else, we got a real line
                            count++;
                        }
                        else
                        {
                            count++;
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new IException(e,
                        new IString(CLASS, 0x13B,
                            "Could not count number of lines in data file {0}", fname));
                }

                if (count < minPts)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 65695,
                            "{0} \"{1}\" has insufficient number of points: {2} \n" +
                            "Minimum number required is: {3}", label, fname,
                            new Integer(count), new Integer(minPts)),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                /**
                 * Now check for a large number of data points, based on the
                 * number of params/responses vs. the number of points.
                 */
                int nparam = inputParms.size() + outputParms.size();

                // With no parameters associated, the header field count stands in for the column
                // count.
                if (nparam == 0)
                {
                    // empty, so read it from the file
                    nparam = fields.size();
                }

                // For example 20 columns by 10001 points gives 200020 values, above the 200000
                // limit, which only warns; validation still passes.
                int vcount = nparam * count;

                if (vcount > 200000)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 68302,
                            "Warning: The number of values in the data file is very large: {0}. \n" +
                            "Using a very large number of data points may lead to a slow system performance \n" +
                            "or Out Of Memory errors.", new Integer(vcount)),
                        ResMgr.getMessage(CLASS, 89132, "Warning: File Maybe Too Large"),
                        JOptionPane.WARNING_MESSAGE);
                }

                return true;
            }
            catch (FileNotFoundException fe)
            {
                // A missing or unopenable file is a user error shown in a dialog; any other read
                // failure propagates as IException.
                JOptionPane.showMessageDialog(this,
                    ResMgr.getMessage(CLASS, 1793,
                        "{0} \"{1}\" does not exist or is non-readable.", label, fname),
                    ResMgr.getMessage(CLASS, 4785, "File Not Found"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
            catch (IOException ie)
            {
                throw new IException(ie,
                    new IString(CLASS, 72680, "Could not read data file \"{0}\"",
                        fname));
            }
            finally
            {
                // The reader is closed on every path; a failure to close is ignored so it cannot
                // mask the result.
                if (rd != null)
                {
                    try
                    {
                        rd.close();
                    }
                    catch (IOException ignore)
                    {
                        ;
                    }
                }
            }
        }


        /**
         * Configure History data panel. Displays the message according to
         * number of history data points
         */
        protected void configureHistoryDataPanel()
        {
            // Read History data (and show message to the user)
            try
            {
                // The number of points sets only the message wording; this panel does not block
                // the selection.
                int hPoints = numHistoryPoints;

                int minNumPoints = getMinNumPoints();

                if (!dataImportApproximation)
                {
                    if (hPoints >= minNumPoints)
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 49313,
                                "<html>{0} will use the History data ({1} points) of the " +
                                "selected component for initializing your approximation.</html>",
                                VersionInfo.instance().getProductName(),
                                Integer.toString(hPoints)));
                    }
                    else
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 91789,
                                "<html>&nbsp;&nbsp;<b>Warning:</b> History data of the selected component ({0} points) " +
                                "is not sufficient for initializing your approximation ({1} points are required). <br><br>Reduce " +
                                "the number of inputs or select a different sampling method.</html>",
                                new Integer(hPoints), new Integer(minNumPoints)));
                    }
                }
                else
                {
                    if (hPoints >= minNumPoints)
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 92139,
                                "<html>{0} will use the imported data ({1} points) for " +
                                "initializing your approximation.</html>",
                                VersionInfo.instance().getProductName(),
                                Integer.toString(hPoints)));
                    }
                    else
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 62169,
                                "<html>&nbsp;&nbsp;<b>Warning:</b> Imported data ({0} points) is not sufficient " +
                                "for initializing your approximation ({1} points are required). <br><br>Reduce " +
                                "the number of inputs to create an approximation from the imported data.</html>",
                                new Integer(hPoints), new Integer(minNumPoints)));
                    }
                }
            }
            catch (IException fException)
            {
                // On failure the label keeps its previous text and the error is reported instead
                // of thrown.
                ExceptionHandler.showSystemError(this, fException,
                    new IString(CLASS, 90797, "Failed to update History data panel"));
            }
        }


        /**
         * Apply changes from this panel
         *
         * @return result of applying the changes
         */
        @Override
        public boolean applyChanges()
            throws EWizardException
        {
            try
            {
                int newComboIndex = combo1.getSelectedIndex();

                // Index 3 is folded into 4 so both entries take the history-data branch below; no
                // case handles 3 directly.
                if (newComboIndex == 3)
                {
                    newComboIndex = 4;
                }

                switch (newComboIndex)
                {
                    case 0:

                        // Dataset option 2 with a seed above zero prompts the user; answering yes
                        // clears the seed to 0, any other answer keeps it.
                        if ((getDatasetOption() == 2L) &&
                                (getSeed() > 0))
                        {
                            int cnfrm =
                                JOptionPane.showConfirmDialog(this,
                                    ResMgr.getMessage(CLASS, 0x736,
                                        "When generating new data points and appending to existing points, \n" +
                                        "using a fixed random seed can produce duplicate data points. \n" +
                                        "A fixed random seed is not recommended when generating and \n" +
                                        "appending new data points.\n\n" +
                                        "Do you want to delete the fixed random seed?"),
                                    ResMgr.getMessage(CLASS, 0xB5F0,
                                        "Fixed Random Seed Not Recommended"),
                                    JOptionPane.YES_NO_OPTION);

                            if (cnfrm == JOptionPane.YES_OPTION)
                            {
                                setSeed(0);
                            }
                        }

                        break;

                    case 2:

                        // check to see if the user has selected 'data file' and has left
                        // the file name empty. If thats the case, switch to 'random points'
                        //
                        MetaModel mm = myDoePlan.getTechnique().getMetaModel();

                        // A DataFile technique with no file handler or a blank resource name falls
                        // back to Random Points before any further validation.
                        if (mm.getName().equals("com.elranex.plugin.doe.DataFile"))
                        {
                            FileValueType valueObj = (FileValueType)myDoePlan.getTechnique()
                                .getOption("File").getValueObj();
                            String fileName = null;

                            if (valueObj.getHandler() != null)
                            {
                                fileName = valueObj.getHandler().getResourceName();
                            }

                            if ((fileName == null) || (fileName.trim().length() == 0))
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 20667,
                                        "Data file name cannot be empty. " +
                                        "Sampling method will be changed to \"Random Points\"."),
                                    ResMgr.getMessage(CLASS, 52349,
                                        "Empty File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                // go to "Random Points"
                                combo1.setSelectedIndex(0);
                                // The fallback selection is marked as a change so the base class
                                // applies it.
                                changesMade = true;

                                return super.applyChanges();
                            }
                        }

                        // Validation runs while the plan listener is still attached; the listener
                        // is removed whatever the outcome.
                        boolean isValid = validateDoeSetup();

                        // stop listening to plan changes
                        myDoePlan.removePlanChangeListener(this);

                        // An invalid setup zeroes the point count, selects Random Points and
                        // returns true without applying the base-class changes.
                        if (!isValid)
                        {
                            // The point count is zeroed before Random Points is selected.
                            setNumberPoints(0);
                            combo1.setSelectedIndex(0);

                            return true;
                        }

                        break;

                    case 1:

                        // Get file name specified and validate
                        if (dataFileEntry.getText().trim().length() == 0)
                        {
                            // if empty, switch to "Random Points" unless another data source applies
                            if (!automaticMode &&
                                    (getDataFileType() != 2))
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 20667,
                                        "Data file name cannot be empty. " +
                                        "Sampling method will be changed to \"Random Points\"."),
                                    ResMgr.getMessage(CLASS, 52349,
                                        "Empty File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                // go to "Random Points"
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // user input empty string, but we can use other methods
                                setDataFileName("");

                                return super.applyChanges();
                            }
                        }

                        String fileName = dataFileEntry.getText();
                        File fle = new File(fileName);

                        // Existence and readability are checked only for data file type 0;
                        // automatic mode warns but keeps the chosen file.
                        if ((getDataFileType() == 0) &&
                                (!fle.isFile() || !fle.canRead()))
                        {
                            if (!automaticMode)
                            {
                                // does not exist
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 99513,
                                        "Data file \"{0}\" does not exist or is non-readable. \n" +
                                        "Sampling method will be changed to \"Random Points\".",
                                        fileName),
                                    ResMgr.getMessage(CLASS, 50795,
                                        "Invalid File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // In automatic mode just warn the user
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 28771,
                                        "Data File \"{0}\" does not exist or is non-readable.",
                                        fileName),
                                    ResMgr.getMessage(CLASS, 0xDF61,
                                        "Warning: File Not Found"),
                                    JOptionPane.WARNING_MESSAGE);

                                return super.applyChanges();
                            }
                        }

                        String fileLabel =
                            ResMgr.getMessage(CLASS, 0xB109, "Sampling Data File");
                        // validate file fields and data count
                        int minPoints = getMinNumPoints();

                        // Content is validated only for type 0; in automatic mode a failure
                        // switches the type to 1 and keeps the file name below.
                        if ((getDataFileType() == 0) &&
                                !validateDataFile(fileName, fileLabel, minPoints))
                        {
                            if (!automaticMode)
                            {
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // Switch the data file type
                                setDataFileType(1);
                                changesMade = true;
                            }
                        }

                        // The file name is stored even when automatic mode has just switched the
                        // type.
                        setDataFileName(fileName);

                        break;

                    case 4:

                        // Check whether the history data is sufficient
                        int min = getMinNumPoints();
                        // History points must reach the technique's minimum.
                        int pgmN = numHistoryPoints;

                        if (pgmN < min)
                        {
                            // For imported data the shortage is an error, yet the selection stays
                            // and processing continues; for history data it falls back to Random
                            // Points.
                            if (dataImportApproximation)
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 21186,
                                        "Imported data ({0} points) are not sufficient for initializing your approximation " +
                                        "({1} points are required)!\n" +
                                        "You must deselect some inputs to be able to use the imported data " +
                                        "for your approximation.", new Integer(pgmN),
                                        new Integer(min)),
                                    ResMgr.getMessage(CLASS, 48805,
                                        "Insufficient Imported Data"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 73110,
                                        "Number of History data points ({0} points) is not sufficient for initialization. \n" +
                                        "Sampling method will be changed to \"Random Points\".",
                                        new Integer(pgmN)),
                                    ResMgr.getMessage(CLASS, 57444,
                                        "Insufficient History Data"),
                                    JOptionPane.WARNING_MESSAGE);
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                        }

                        break;

                    default:
                        break;
                }

                // check for parallel execution
                boolean isExecutableInParallel =
                    ((DtScalarVariable)SamplingApproximationTechnique.this.plugin.getProperty("ExecuteInParallel"))
                    .getValueObj().getAsBoolean();

                if (executeInParallel != isExecutableInParallel)
                {
                    changesMade = true;
                }
            }
            catch (IException e)
            {
                // Every IException raised in this method, including one from validateDataFile,
                // surfaces under this parallel-execution message.
                throw new EWizardException(e,
                    new IString(CLASS, 0x5322, "Could not check parallel execution option"));
            }

            // Each path that does not return earlier applies the base-class changes here.
            return super.applyChanges();
        }

        
        //Inner class overriding how we decide if it's ok to hit
        //Next:
        //  -if in Automatic DOE sampling method (sampleType = 4), then 
        //it is NOT ok to hit Next.
        //  -for a data import approximation, only if there are enough
        //history points.
        //  -in other method, always AllowNext
        public boolean isNextable() throws EWizardException {
            // Automatic DOE sampling (type 4) blocks Next so the wizard ends here through Finish.
            // Otherwise Next is allowed, except for a data import approximation with too few
            // history points.
            if(samplingType == 4 && automaticMode) {
                return false;
            } else if (dataImportApproximation) {
                try {
                    // A DtModelException from the point count is rethrown as EWizardException, so
                    // callers see only wizard exceptions.
                    if (numHistoryPoints < getMinNumPoints()) {
                        return false;
                    }
                } catch (DtModelException dme) {
                    throw new EWizardException(dme);
                }    
            }    
            return true;
        }


        //Inner class overriding how we decide if it's ok to hit
        //Finish:
        //  -for a data import approximation, never if there are too few
        //history points.
        //  -if in Automatic DOE sampling method (sampleType = 4), then 
        //it is ok to hit Finish.
        //  -in other method, never allow Finish
        public boolean isFinishable() throws EWizardException {
            // Too few history points for a data import approximation rules out Finish before the
            // sampling type is checked.
            if (dataImportApproximation) {
                try {
                    if (numHistoryPoints < getMinNumPoints()) {
                        return false;
                    }
                } catch (DtModelException dme) {
                    throw new EWizardException(dme);
                }    
            }
            
            // Finish is allowed only in automatic DOE mode. Every other sampling type has to go on
            // through Next.
            if(samplingType == 4 && automaticMode) {
                return true;
            }
            return false;
        }
    }


    /*
    This is a derived class from SamplingOptionsPanel.
    It is customized to allow for choosing sampling methods
    for an optional Error Analysis option.
    */
    public class ErrorSamplingOptionsPanel extends SamplingOptionsPanel {

        //Constructors
        public ErrorSamplingOptionsPanel() {
            super();
         }

         
        public ErrorSamplingOptionsPanel(boolean rtMode) {
            super(rtMode);
         }


        public String getTitle() throws EWizardException {
            return ResMgr.getMessage(CLASS, 16849, 
             "Error Analysis Sampling Options");
        }


        public void setRtGatewayMode (boolean rtMode, int wizardId) {
            // Returning early when the mode has not changed keeps the components below from being
            // removed twice.
            if (this.rtGatewayMode == rtMode) {
                return;
            } else {
                this.rtGatewayMode = rtMode;
            }
            // The combo and its label are removed only when switching into RT gateway mode for a
            // data import approximation. Switching back does not add them again.
            if (this.rtGatewayMode && dataImportApproximation) {
                remove(label);
                remove(combo1);
            }
        }


        protected void createDatafilePanel() {
            // A non-null label means the datafile panel was already built. This guard keeps the
            // superclass from building it again and keeps the removals below from repeating.
            if (datafileLabel != null){
                return;
            }
            super.createDatafilePanel();
            // Error analysis has no file parameter option, so those controls are taken out. This
            // matches the empty label text from getFileParameterLabelText.
            radioPanel.remove(fileParameterLabel);
            radioPanel.remove(fileParameterRadio);
        }

         
        /**
         * These accessors point the shared panel logic at the error-analysis fields, so edits here
         * never touch the main sampling settings.
         */
        protected void  setNumberPoints(int numPoints) { 
            nErrorPoints = numPoints;
        }

        protected int getNumberPoints() { 
            return nErrorPoints;
        }


        protected void  setSamplingTime(long newTime) { 
            errorTime = newTime;
        }

        protected long getSamplingTime() { 
            return errorTime;
        }


        protected void  setSeed(long newSeed) { 
            errorSeed = newSeed;
        }

        protected long getSeed() { 
            return errorSeed;
        }


        protected void setUseNumPoints(boolean newUseNum) { 
            errorUseNumPoints = newUseNum;
        }

        protected boolean getUseNumPoints() { 
            return errorUseNumPoints;
        }


        protected void  setTimeUnits(long newTime) { 
            errorTimeUnits = newTime;
        }

        protected long getTimeUnits() { 
            return errorTimeUnits;
        }


        protected void  setSamplingType (int newType) { 
            errorSamplingType = newType;
            // Listeners are told about the type change so they can re-check Next and Finish.
            fireApproxPanelStateChangedEvent(
                new ApproxPanelStateChangedEvent(this));
        }

        protected int getSamplingType() { 
            return errorSamplingType;
        }


        /**
         * The dataset option is only read here. This panel never sets it.
         */
        protected long getDatasetOption(){
            return errorDatasetOption;
        }


        protected void  setDataFileType(int newFileType) { 
            errorDataFileType = newFileType;
        }

        protected int getDataFileType() { 
            return errorDataFileType;
        }


        protected void  setDataFileName(String newFileName) { 
            errorDataFileName = newFileName;
        }

        protected String getDataFileName() { 
            return errorDataFileName;
        }


        protected void  setDataFileParmTag(String newParmTag) { 
            errorFileParmTag = newParmTag;
        }

        protected String getDataFileParmTag() { 
            return errorFileParmTag;
        }


        protected int getMinNumPoints(){
            int numExecuted = 0;
            // Error points that were already executed count toward the minimum only when the
            // dataset option is not 3 and the input/output selection is unchanged.
            if(errorDatasetOption != 3L 
                && !inputOutputSelectionChanged()){
                numExecuted = getNumberExecutedErrorPoints(nIn);
            }
            // The minimum is 2 less the executed points, but never below 1. For example, 0
            // executed gives 2, and 5 executed gives 1.
            int minPoints = 2 - numExecuted;
            if(minPoints < 1)
                minPoints = 1;
            return minPoints;
        }


        protected int getRecommendedNumPoints() throws DtModelException{
            int numExecuted = 0;
            if(errorDatasetOption != 3L 
                && !inputOutputSelectionChanged()){
                numExecuted = getNumberExecutedErrorPoints(nIn);
            }
            // Half the recommended design count, less the executed points, with a floor of 10. For
            // example, 30 recommended and 4 executed gives 11, and 12 recommended gives 10.
            int minPoints = getRecommendedNumberOfDesigns(inputParms, 
                    plugin.getPropertyVarCollection())/2 - numExecuted;
            //Recommend at least 10 points
            if(minPoints < 10)
                minPoints = 10;

            return minPoints;
        }


        protected DOEPlan getDoePlan() {
             // The plan is created lazily. If creation fails, the error is shown and null is
             // returned, and the next call tries again.
             try {
                if(myDoePlan == null)
                    myDoePlan = createErrorDoePlan();
            } catch (Exception e) {
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 89711,
                     "Could not create a DOE plan instance in sampling panel"));
            }
            return myDoePlan;
        }


        protected String getDatafileLabelText(){
            return ResMgr.getMessage(CLASS, 76917, 
                "The system will use a data file for error analysis of your approximation. " +
                "The file must contain input and output names on the first line, " +
                "and data points (input and output values) on each line after that.\n\n" +
                "Please specify the name of the data file:");
        }


        protected String getFileParameterLabelText(){
            return "";
        }


        protected String getDoeLabelText(int minPoints, int recommendedPoints){
            return ResMgr.getMessage(CLASS, 16851, 
                "To perform error analysis of your approximation, the system will " +
                "generate a DOE matrix and execute the analysis for each design point." +
                " Remember that you need at least {0} " +
                "designs in the matrix, the recommended value is {1}.", new Integer(minPoints),
                new Integer(recommendedPoints));
        }


        protected boolean validateDoeSetup(){
            try {
                //Check Doe technique selection a second time to catch
                //changes in inputs
                int numExp = myDoePlan.getDOETechnique().getNumberOfExperiments();
                int minPoints = getMinNumPoints();
                int nInParms = inputParms.size();

                // An orthogonal array with no experiments means no suitable array exists for these
                // inputs, so the setup is rejected.
                if (myDoePlan.getTechnique().getMetaModel().isOfType("com.elranex.plugin.doe.OrthogonalArray")
                    && numExp <= 0){
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 46288,
                        "Invalid DOE Technique selection - a suitable Orthogonal Array could not be \n" +
                        "found for the selected number of inputs ({0}) and required minimum number \n" +
                        "of design points ({1}).\n\nSampling method will be changed to \"Random Points\".",
                        new Integer(nInParms), new Integer(minPoints)),
                        ResMgr.getMessage(CLASS, 200, "Error: Invalid DOE Technique"),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // A count of zero or less passes this check. Only a positive count below the
                // minimum is rejected.
                if (numExp > 0 && numExp < minPoints){
                    JOptionPane.showMessageDialog(this, 
                        ResMgr.getMessage(CLASS, 78797,
                        "Number of DOE experiments must be greater than {0} for error analysis.\n" +
                        " Error sampling method will be changed to \"Random Points\".",
                        new Integer(minPoints)),
                        ResMgr.getMessage(CLASS, 33461, "DOE Matrix Too Small"),
                        JOptionPane.WARNING_MESSAGE );
                    return false;
                }
            } catch (Exception e) {
                // Failures are reported to the user, but validation still returns true.
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 8657,
                     "Could not get # experiments"));
            }
            return true;
        }


        /**
         * The error panel always allows Next and never Finish, replacing the parent's
         * automatic-mode and history-point rules.
         */
        public boolean isNextable() throws EWizardException {
            return true;
        }


        public boolean isFinishable() throws EWizardException {
            return false;
        }
    }


    // Over-riding Abstract Method
    public ApproximationPanel getInputParametersPanel() throws EWizardException{
        return getInputParametersPanel(false);
    }


    protected ApproximationPanel getInputParametersPanel(boolean forDataFile) 
            throws EWizardException{
        // With dataset option 1 and both inputs and outputs still matching the original selection,
        // no input panel is needed.
        if (samplingDatasetOption == 1L) {
            try {
                if (!hasAssocListChanged(originalInputs, inputParms) 
                        && !hasAssocListChanged(originalOutputs, outputParms)) {
                    return null;
                }
            } catch (IException e) {
                throw new EWizardException(e);
            }
        } 
        
        // Type 0 gives the random-points panel, type 2 gives the DOE factor panel, and type 1 or
        // any other value gives no panel.
        switch(samplingType) {
            case 1:
                return null;
            case 0:
            {
                if (randomInputsPanel == null)
                    randomInputsPanel = new RandomInputParametersPanel(forDataFile);
                return randomInputsPanel;
            }
            case 2:
            {
                if (doeInputsPanel == null)
                    doeInputsPanel = new DoeInputParametersPanel(ResMgr.getMessage(
                        CLASS, 2090, "DOE Factor Attributes"), doePlan, false);
                else
                    doeInputsPanel.setDoePlan(doePlan);
                return doeInputsPanel;
            }
        }
        return null;
    }


    protected ApproximationPanel getDoeMatrixPanel() throws EWizardException{
        // A matrix panel exists only for DOE sampling (type 2). Like the input panel, it is
        // skipped for dataset option 1 with an unchanged selection.
        if (samplingType != 2){
            return null;
        } else if (samplingDatasetOption == 1L) {
            try {
                if (!hasAssocListChanged(originalInputs, inputParms) 
                        && !hasAssocListChanged(originalOutputs, outputParms)) {
                    return null;
                }
            } catch (IException e) {
                throw new EWizardException(e);
            }
        } 
        // A new matrix panel is built on each call rather than cached.
        return new DoeMatrixPanel(ResMgr.getMessage(CLASS, 16905,
            "DOE Design Matrix"), doePlan, false);
    }


    protected ApproximationPanel getErrorDoeMatrixPanel() throws EWizardException{
        if (errorSamplingType != 2){
            return null;
        }
        // This is built on the error-analysis plan, with the flag set to true, unlike the main
        // matrix panel.
        return new DoeMatrixPanel(ResMgr.getMessage(CLASS, 88767,
            "Error Analysis DOE Design Matrix"), errorDoePlan, true);
    }



   /**
    * Allows the user to set the attributes for the input parameters.
    */
   public class RandomInputParametersPanel extends AbstractApproxPanel {

      private AssocParmTable inputTable;

      private AssocList inputList = null;


      private java.util.Collection attributesBaseline = null;

      private java.util.Collection attributesRange = null;


      private JCheckBox checkbox = new JCheckBox(ResMgr.getMessage(CLASS, 44168, "Update baseline values to the current parameter values before initialization"));

      private JRadioButton rangeRadio = new JRadioButton(ResMgr.getMessage(CLASS, 20028, "Absolute Values"));

      private JRadioButton baselineRadio = new JRadioButton(ResMgr.getMessage(CLASS, 9315, "Relative to Baseline"));

      private ETextArea text1 = new ETextArea(ResMgr.getMessage(CLASS,98317, "Sampling range will be defined by specifying absolute bounds (Lower/Upper) for each input parameter"));

      private ETextArea text2 = new ETextArea(ResMgr.getMessage(CLASS,7957, "Sampling range will be defined by adding/subtracting a fraction (%) or a fixed value to/from the baseline"));

      private NumberRounder nr = new NumberRounder(3);

      private boolean isNextable = true;

      private boolean isFinishable = false;

      private boolean isValid = true;


      protected RandomInputParametersPanel() {
         text1.setLabelMode();
         text2.setLabelMode();

         inputTable = new AssocParmTable(true /* attribute editing */);
         try {
            inputTable.showSelectionColumn(false);
         } catch (IException e) {
            // ignored
         }
         inputTable.setViewOptionsEnable(false);
         inputTable.addAttributeChangeEventListener(new AttributeChangeEventListener() {
            public ValidationResult attributeValueChanged(AttributeChangeEvent event) {
               changesMade = true;
               try {
                  String attrName = event.getAttr().getName();

                  //                     checking for validity of From/To
                  if (attrName.equals("From") ||
                      attrName.equals("To")) {
                     // From/To pairs return before updateParmRange, because the Range text does
                     // not depend on them.
                     if (event.getAssocParm().getAttr("From").getAsReal() >=
                         event.getAssocParm().getAttr("To").getAsReal()) {
                        // The state event fires only when validity flips, so repeated invalid
                        // edits do not re-notify the wizard.
                        if (isValid) {
                           isValid = false;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                        return new ValidationResult(
                              3,
                              null,
                              new IString(CLASS, 81771, "\"Lower\" value must be below \"Upper\" value")
                        );
                     } else {
                        if (!isValid) {
                           isValid = true;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                     }
                     return null;
                  }

                  //                     checking for validity of Lower/Upper
                  if (attrName.equals("Lower")  ||
                      attrName.equals("Upper")) {
                     if (event.getAssocParm().getAttr("Lower").getAsReal() >=
                         event.getAssocParm().getAttr("Upper").getAsReal()) {
                        if (isValid) {
                           isValid = false;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                        // An invalid Lower/Upper pair returns before updateParmRange, so Range
                        // keeps its last valid text.
                        return new ValidationResult(
                              3,
                              null,
                              new IString(CLASS, 81771, "\"Lower\" value must be below \"Upper\" value")
                        );
                     } else {
                        if (!isValid) {
                           isValid = true;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                     }
                  }

                  updateParmRange(event.getAssocParm());
               } catch (Exception e) {
                  ExceptionHandler.showSystemError(RandomInputParametersPanel.this, e, new IString(CLASS, 45619, "Failed in attribute validation"));
               }

               return null;
            }
         });

         try {
            attributesBaseline = getAttributes("RandomAttributesBaseline");
            attributesRange = getAttributes("RandomAttributesRange");
         } catch (Exception e) {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 114, "Could not get input attributes"));
         }

         ButtonGroup group = new ButtonGroup();
         group.add(baselineRadio);
         group.add(rangeRadio);
         baselineRadio.setFont(text1.getFont());
         rangeRadio.setFont(text1.getFont());

         baselineRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // updateAttributes reads the radio selection, not randomUseRangeForSampling, so the
               // flag may be set after it.
               updateAttributes();
               randomUseRangeForSampling = false;
               changesMade = true;
            }
         });
         rangeRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateAttributes();
               randomUseRangeForSampling = true;
               changesMade = true;
            }
         });
         checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateBaselines = checkbox.isSelected();
               changesMade = true;
            }
         });

         inputTable.getTable().getColumnModel().getColumn(0).setPreferredWidth(200);
         inputTable.getTable().getColumnModel().getColumn(0).setMinWidth(100);

         setLayout(new GridBagLayout());
         JPanel radioPanel = new JPanel(new GridBagLayout());
         radioPanel.add(rangeRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         radioPanel.add(text1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 10, 0, 0), 0, 0));

         radioPanel.add(baselineRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         radioPanel.add(text2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 10, 0, 0), 0, 5));
         add(radioPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
         add(inputTable, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
      }


      public RandomInputParametersPanel(boolean showLabel) {
         this();
         // If a label has been requested, add it and the asociated table
         if (showLabel) {
            // Drops the radio panel and text so that only a label and the table remain. The label
            // takes row 0 in its place.
            removeAll();
            add(new JLabel(ResMgr.getMessage(CLASS, 58817, "Set bounds of the sampling range for each input parameter:")), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));
            add(inputTable, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
         }
      }


      public RandomInputParametersPanel(boolean showLabel, boolean isNextable) {
         this(showLabel);
         this.isNextable = isNextable;
         isFinishable = !isNextable;
      }


      /**
       * Next is blocked while any edited bound pair is invalid.
       */
      public boolean isNextable() {
         return isValid;
      }


      public boolean isFinishable() {
         return false;
      }


      public String getTitle() throws EWizardException {
         return ResMgr.getMessage(CLASS, 90765, "Sampling Range");
      }


      /**
       * Swaps the table's attribute set to match the selected radio button. The baseline checkbox
       * is shown only in relative-to-baseline mode and is removed again in absolute mode.
       */
      private void updateAttributes() {
         try {
            if (rangeRadio.isSelected()) {
               inputTable.setAttributes(attributesRange);
               inputTable.allowAttributeCreation(false);
               remove(checkbox);

            } else {
               inputTable.setAttributes(attributesBaseline);
               inputTable.allowAttributeCreation(false);

               //                  force Range column to not be editable
               inputTable.setColumnEditable(inputTable.getTable().getColumn("Range"), false);
               inputTable.getTable().getColumn("Range").setPreferredWidth(150);
               inputTable.getTable().getColumn("Relation").setPreferredWidth(50);
               // Row 3 places the checkbox below the table in row 2.
               add(checkbox, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
            }
         } catch (Exception e) {
            ExceptionHandler.showSystemError(this, e,new IString(CLASS, 27344, "Failed to set attributes in the table"));
         }
      }


      /**
       * Recomputes the read-only "Range" text from Baseline, Lower, Upper and Relation. All five
       * attributes must already exist on the parameter, so applyAttributes has to run first.
       */
      private void updateParmRange(AssocParm inputParm) throws IException {
         double baseline = inputParm.getAttr("Baseline").getAsReal();
         double lower = inputParm.getAttr("Lower").getAsReal();
         double upper = inputParm.getAttr("Upper").getAsReal();
         String relationType = inputParm.getAttr("Relation").getAsString();
         String range = "";
         // With a zero baseline the Lower/Upper values are shown unchanged as absolute bounds,
         // whatever the relation. Otherwise "%" scales by the baseline: baseline 50, Lower -10,
         // Upper 10 gives "50 ... 55" after Lower becomes 45. Any other relation adds fixed
         // offsets: baseline 50, Lower -5, Upper 5 gives "45 ... 55".
         if (baseline != 0.0) {
            if (relationType.equals("%")) {
               lower = baseline + baseline*lower/100.0;
               upper = baseline + baseline*upper/100.0;
            } else {
               lower = baseline + lower;
               upper = baseline + upper;
            }
         }
         range = nr.format(lower) + " ... " + nr.format(upper);
         inputParm.getAttr("Range").setValue(range);
      }


      /**
       * Adds each baseline-mode and range-mode attribute that is missing or has a different type.
       * Existing attributes of the right type keep their values, so user edits survive repeated
       * updates.
       */
      private void applyAttributes(AssocParm inputParm) throws IException {
         java.util.Collection attributes = new ArrayList(attributesBaseline);
         attributes.addAll(attributesRange);
         if (attributes.size() == 0) {
            return;
         }
         // The baseline is the parameter's current value. Failing that, it is the first entry of
         // the variable's value list, and otherwise 0.
         double baseline = 0;
         if (inputParm.getParameterRef().getValueObj() != null) {
            baseline = inputParm.getParameterRef().getValueObj().getAsReal();
         } else if (inputParm.getParameterRef().getVariable().getValueList().size()>0 ){
            baseline = ((Value)inputParm.getParameterRef().getVariable().getValueList().toArray()[0]).getAsReal();
         }

         for (Iterator iter = attributes.iterator(); iter.hasNext();) {
            try {
               Attr attr = (Attr)iter.next();
               Attr oldAttr = inputParm.getAttr(attr.getName());
               if (oldAttr == null || !oldAttr.getType().equals(attr.getType())) {
                  inputParm.addAttr((Attr)attr.clone());
                  if (attr.getName().equals("Baseline")) {
                     inputParm.getAttr("Baseline").setValue(baseline);

                  } else if (attr.getName().equals("From")) {
                     // The default From/To spread is 10% of the absolute baseline, or 1 when the
                     // baseline is 0. Baseline 20 gives 18..22, baseline -20 gives -22..-18, and
                     // baseline 0 gives -1..1.
                     double value = Math.abs(baseline*0.1);
                     if (value == 0.0) {
                        value = 1.0;
                     }
                     inputParm.getAttr("From").setValue(baseline - value);
                  } else if (attr.getName().equals("To")) {
                     double value = Math.abs(baseline*0.1);
                     if (value == 0.0) {
                        value = 1.0;
                     }
                     inputParm.getAttr("To").setValue(baseline + value);
                  }
               }
            } catch (Exception e) {
               throw new IException(e, new IString(CLASS, 59364, "Could not add attribute"));
            }
         }
      }


      public void update() throws EWizardException {
         try {
            // applyAttributes must run before updateParmRange for every parameter, since the range
            // text reads attributes that it may have to create.
            inputTable.setDesignParameters(inputParms);

            HashSet varList = new HashSet();
            for (Iterator iter = inputParms.iterator(); iter.hasNext();) {
               AssocParm inputParm = (AssocParm)iter.next();
               applyAttributes(inputParm);
               updateParmRange(inputParm);
               // Root variables are collected in a set, so parameters sharing a root variable list
               // it once.
               varList.add(VariableUtil.getRootVariable(inputParm.getParameterRef().getVariable()));
            }
            inputTable.setVariableList(varList);

            inputTable.expandAll();
            checkbox.setSelected(updateBaselines);
            // Setting the radio selection from code does not fire its ActionListener, so
            // updateAttributes is called explicitly afterwards.
            rangeRadio.setSelected(randomUseRangeForSampling);
            baselineRadio.setSelected(!randomUseRangeForSampling);
            updateAttributes();

            // Reset after loading, so that filling the table is not counted as a user change.
            changesMade = false;

         } catch (IException e) {
            throw new EWizardException(e);
         }
      }


      public boolean applyChanges() throws EWizardException {
         // Commits a cell that is still being edited, so the typed value is included before
         // changes are applied.
         if (inputTable.getTable().isEditing()) {
            inputTable.getTable().getCellEditor().stopCellEditing();
         }
         return super.applyChanges();
      }
    }



   /**
    * Allows the user to configure the DOE factor attributes for the input parameters.
    */
   class DoeInputParametersPanel extends AbstractApproxPanel implements DesignParameterChangeListener {

      private JLabel description = new JLabel(ResMgr.getMessage(CLASS,19124,"Configure DOE factor attributes for your selected approximation inputs:"));

      private FactorsPanel factorsPanel;

      private DOEPlan myDoePlan;

      private String myTitle;

      private boolean finishable;



      protected DoeInputParametersPanel(String name, DOEPlan plan, boolean finish) {
         myDoePlan = plan;
         myTitle = name;
         finishable = finish;

         factorsPanel = new FactorsPanel();
         factorsPanel.getFactorsTable().showSelectionColumn(false);
         factorsPanel.getFactorsTable().setShowActionsPanel(false);
         factorsPanel.getFactorsTable().allowAttributeMapping(false);
         description.setHorizontalAlignment(SwingConstants.CENTER);

         setLayout(new GridBagLayout());
         add(description, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0));
         add(factorsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

      }


      public String getTitle() throws EWizardException {
         return myTitle;
      }


      public void designParameterChanged(DesignParameterChangeEvent designparameterchangeevent) {
         changesMade = true;
      }


      public void setDoePlan(DOEPlan plan) {
         myDoePlan = plan;
      }


      public void update() throws EWizardException {
         ArrayList variableList = new ArrayList();
         ArrayList parmList = new ArrayList();
         try {
            factorsPanel.setPlan(myDoePlan);
            for (Iterator iter = inputParms.iterator(); iter.hasNext();) {
               AssocParm inputParm = (AssocParm)iter.next();
               // Variables are de-duplicated while keeping their first-seen order. Every
               // parameter's full path is still listed.
               if (!variableList.contains(inputParm.getParameterRef().getVariable())) {
                  variableList.add(inputParm.getParameterRef().getVariable());
               }
               parmList.add(inputParm.getParameterRef().getFullPathName());
            }
            factorsPanel.getFactorsTable().setVariableList(variableList);
            factorsPanel.getFactorsTable().showNames(parmList);

            // A listener is registered on each factor here and removed in applyChanges. Any edit
            // to a factor then marks the panel as changed.
            for (Iterator iter = myDoePlan.getFactors().iterator(); iter.hasNext();) {
               Factor factor = (Factor)iter.next();
               factor.addDesignParameterChangeListener(this);
            }
            changesMade = false;

         } catch (IException e) {
            throw new EWizardException(e);
         }

      }


      public boolean applyChanges() throws EWizardException {
         // Undoes the per-factor registration made in update.
         for (Iterator iter=myDoePlan.getFactors().iterator(); iter.hasNext();) {
            Factor factor = (Factor)iter.next();
            factor.removeDesignParameterChangeListener(this);
         }
         return super.applyChanges();
      }


      public boolean isNextable() throws EWizardException {
         return true;
      }


      public boolean isFinishable() throws EWizardException {
         return false;
      }
    }




   class DoeMatrixPanel extends AbstractApproxPanel implements PlanChangeListener {

      private DesignMatrixViewer matrixViewer = new DesignMatrixViewer();

      private DOEPlan myDoePlan;

      private String myTitle;

      private boolean finishable;



      protected DoeMatrixPanel(String name, DOEPlan plan, boolean finish) {
         myDoePlan = plan;
         myTitle = name;
         finishable = finish;

         setLayout(new GridBagLayout());

         add(matrixViewer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
      }


      public String getTitle() throws EWizardException {
         return myTitle;
      }


      public void update() throws EWizardException {
         try {
            // Paired with the removal in applyChanges, so plan changes mark the panel as changed
            // only while it is shown.
            myDoePlan.addPlanChangeListener(this);
            matrixViewer.setPlan(myDoePlan);
            changesMade = false;
         } catch (IException e) {
            throw new EWizardException(e);
         }
      }


      public boolean applyChanges() throws EWizardException {
         myDoePlan.removePlanChangeListener(this);
         return super.applyChanges();
      }


      public boolean isNextable() throws EWizardException {
         return true;
      }


      public boolean isFinishable() throws EWizardException {
         return false;
      }


      public void planChanged(PlanChangeEvent eve) {
         changesMade = true;
      }
    }


   public ApproximationPanel getErrorSamplingOptionsPanel() throws EWizardException {
      // Option 3 returns no panel, so callers must handle null. Option 2 gives cross-validation
      // options, and every other value gives error-sampling options.
      if (errorAnalysisMethodOption == 3L) {
         return null;
      } else if (errorAnalysisMethodOption == 2L) {
         return new CrossValidationOptionsPanel();
      }

      return new ErrorSamplingOptionsPanel();
   }


   public String getDisplayCoeffData(AssocList inputlist, AssocList outputlist,
                                     VariableCollection varcoll) throws SDKException {
      String coeffData = "Sampling data points:";

      try {
         double[] inputdata = restoreSamplingVals("SamplingPoints", "InputValsAsString");
         double[] outputdata = restoreSamplingVals("SamplingPoints", "OutputValsAsString");
         // No stored samples yields an empty string rather than the header alone.
         if (inputdata.length == 0) {
            return "";
         }
         coeffData += "\n\n# ";
         int inputCount = inputlist.size();
         int outputCount = outputlist.size();

         for (Iterator inputIter = inputlist.iterator(); inputIter.hasNext();) {
            coeffData += ((AssocParm)inputIter.next()).getParameterRef().getName() + " ";
         }

         for (Iterator outputIter = outputlist.iterator(); outputIter.hasNext();) {
            coeffData += ((AssocParm)outputIter.next()).getParameterRef().getName() + " ";
         }

         coeffData += "\n";

         // Stored values are flattened row by row, inputCount per sample, and the sample count
         // comes from the input array. With 2 inputs, 1 output and 6 input values there are 3
         // samples, and row i reads inputdata[2i], inputdata[2i+1] and outputdata[i]. The list
         // order must match the order the values were stored in.
         int nSamples = inputdata.length / inputCount;
         for (int i = 0; i < nSamples; i++) {
            coeffData += String.valueOf(i + 1) + ": ";
            for (int j = 0; j < inputCount; j++) {
               coeffData += inputdata[i * inputCount + j] + " ";
            }

            for (int j = 0; j < outputCount; j++) {
               coeffData += outputdata[i * outputCount + j] + " ";
            }

            coeffData += "\n";
         }

         return coeffData;
      } catch (IException e) {
         throw new SDKException(e, new IString(CLASS,69278,"Could not get coeff data from plug-in property"));
      }

   }


    class SamplingDataPanel extends AbstractApproxPanel
    {

        private ETextArea label = new ETextArea();


        private JRadioButton radio1 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        58423,
                        "Use existing sampling data"));


        private JRadioButton radio2 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        37875,
                        "Preserve existing sampling data and generate additional points"));


        private JRadioButton radio3 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        11029,
                        "Delete existing sampling data and generate a new data set"));


        /**
         * When true, reusing existing sampling data is never offered.
         */
        private boolean automatic = false;


        public SamplingDataPanel(boolean automatic)
        {
            this();
            this.automatic = automatic;
        }


        public SamplingDataPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 30, 30, 30), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 50, 0, 0), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Clicking the button that is already selected must not mark the panel as
                    // changed.
                    if (samplingDatasetOption != 1L)
                    {
                        samplingDatasetOption = 1L;
                        changesMade = true;
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (samplingDatasetOption != 2L)
                    {
                        samplingDatasetOption = 2L;
                        changesMade = true;
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (samplingDatasetOption != 3L)
                    {
                        samplingDatasetOption = 3L;
                        changesMade = true;
                    }
                }
            });

            label.setLabelMode();
        }


        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 89782, "Sampling Data Set");
        }


        public void update() throws EWizardException
        {
            try
            {
                // IException from the counting calls is rethrown as EWizardException, so the
                // wizard sees a single exception type.
                int nPts = getNumberExecutedSamplingPoints(inputParms.size());
                int minNumOfDesigns = getMinimumNumberOfDesigns(inputParms, null);

                // Reusing the existing points cannot work if there are fewer of them than the
                // technique's minimum, or if the panel is automatic. Option 1 is disabled in that
                // case, and an unset (0) or "use existing" (1) choice is moved to "preserve and
                // add" (2). Nothing shown here enables the button again.
                if (automatic || nPts < minNumOfDesigns)
                {
                    radio1.setEnabled(false);
                    if (samplingDatasetOption <= 1L)
                    {
                        samplingDatasetOption = 2L;
                    }
                }

                label.setText(ResMgr
                        .getMessage(
                            CLASS,
                            85850,
                            "Your approximation contains {0} previously executed sampling points. Select one of the following options:",
                            new Integer(nPts)));
            }
            catch (IException e)
            {
                throw new EWizardException(e);
            }

            // setSelected on a radio button fires no ActionEvent, so these calls do not run the
            // listeners above.
            if (samplingDatasetOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (samplingDatasetOption == 2L)
            {
                radio2.setSelected(true);
            }
            else if (samplingDatasetOption == 3L)
            {
                radio3.setSelected(true);
            }
            else
            {
                // Any unrecognised option value falls back to "use existing data".
                radio1.setSelected(true);
                samplingDatasetOption = 1L;
            }

            // Reset last, so that displaying the panel and any default forced above do not count
            // as user changes.
            changesMade = false;
        }


        public boolean applyChanges() throws EWizardException
        {
            // The seed is cleared only when the user changed the selection on this visit and ended
            // on "preserve and add". Revisiting the panel without changing anything keeps the
            // seed.
            if (changesMade && radio2.isSelected())
            {
                randomSeed = 0;
            }
            return super.applyChanges();
        }
    }


    class ErrorAnalysisMethodPanel extends AbstractApproxPanel
    {

        private ETextArea label = new ETextArea(ResMgr
                .getMessage(CLASS, 11038,
                        "Select one of the following error analysis methods for your approximation:"));


        private JRadioButton radio1 = new JRadioButton();


        private JRadioButton radio2 = new JRadioButton();


        private JRadioButton radio3 = new JRadioButton();


        private ETextArea text1 = new ETextArea(ResMgr
                .getMessage(
                    CLASS,
                    64471,
                    "Separate data set - generate and execute a new set of data points and compare exact and approximate output values for each data point"));


        private ETextArea text2 = new ETextArea(ResMgr
                .getMessage(
                    CLASS,
                    93995,
                    "Cross-validation - select a subset of points from the main data set, remove each point one at a time, re-calculate coefficients, compare exact and approximate output values at each removed point"));


        private ETextArea text3 = new ETextArea(ResMgr.getMessage(CLASS, 43661,
                "No error analysis"));


        /**
         * Expected total number of sampling points after this run. It is recomputed in update()
         * and read by isCrossValidationPossible(). A value of 0 means the total is unknown.
         */
        private int nTotal = 0;


        public ErrorAnalysisMethodPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 20, 30, 20), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(0, 40, 0, 0), 0, 0));
            super.add(text1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(3, 10, 0, 20), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 40, 0, 0), 0, 0));
            super.add(text2, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(13, 10, 0, 20), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 40, 0, 0), 0, 0));
            super.add(text3, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(13, 10, 0, 20), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 1L)
                    {
                        errorAnalysisMethodOption = 1L;
                        changesMade = true;
                        // Listeners are told about the change because the later panels depend on
                        // this option. For example, getErrorDatasetSelectionPanel returns a panel
                        // only for option 1.
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 2L)
                    {

                        // The ButtonGroup has already moved the selection to radio2, so a rejected
                        // choice must restore the previous button by hand. Any previous value
                        // other than 1 restores radio3. The stored option is left unchanged.
                        if (!isCrossValidationPossible())
                        {
                            if (errorAnalysisMethodOption == 1L)
                            {
                                radio1.setSelected(true);
                            }
                            else
                            {
                                radio3.setSelected(true);
                            }
                            return;
                        }
                        errorAnalysisMethodOption = 2L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 3L)
                    {
                        errorAnalysisMethodOption = 3L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            label.setLabelMode();
            text1.setLabelMode();
            text2.setLabelMode();
            text3.setLabelMode();
        }


        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 68291, "Error Analysis Method");
        }


        public void update() throws EWizardException
        {
            // Estimate of the total point count. For example, with 10 executed points and random
            // sampling of 20 points, the total is 30. With DOE, it is the executed count plus the
            // plan's experiments. Any other sampling setup gives 0 (unknown).
            int nExisting = getNumberExecutedSamplingPoints(nIn);
            if (samplingDatasetOption == 1L)
            {
                nTotal = nExisting;
            }
            else if (samplingType == 0
                    && randomUseNumPoints)
            {
                nTotal = nExisting + nPoints;
            }
            else if (samplingType == 2)
            {
                try
                {
                    nTotal = nExisting
                            + doePlan.getDOETechnique().getNumberOfExperiments();
                }
                catch (DesignDriverException e)
                {
                    throw new EWizardException(e, new IString(CLASS, 74383,
                            "Could not get number of experiments from DOE technique"));
                }
            }
            else
            {
                nTotal = 0;
            }

            if (errorAnalysisMethodOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (errorAnalysisMethodOption == 2L)
            {
                // A stored cross-validation choice is checked again because nTotal may have shrunk
                // since it was made. If it is no longer possible, the dialog appears during
                // update() and the option falls back to a separate data set.
                if (isCrossValidationPossible())
                {
                    radio2.setSelected(true);
                }
                else
                {
                    errorAnalysisMethodOption = 1L;
                    radio1.setSelected(true);
                }
            }
            else if (errorAnalysisMethodOption == 3L)
            {
                radio3.setSelected(true);
            }
            else if (rtGatewayMode
                    && samplingType == 4)
            {
                radio2.setSelected(true);
                errorAnalysisMethodOption = 2L;
            }
            else
            {
                radio1.setSelected(true);
                errorAnalysisMethodOption = 1L;
            }

            changesMade = false;
        }


        /**
         * Shows an error dialog and returns false when there are too few points. Callers must not
         * show a second message.
         */
        protected boolean isCrossValidationPossible()
        {
            try
            {
                int minNumOfDesigns =  getMinimumNumberOfDesigns(inputParms, null);

                // Each point is left out once, so the remaining points must still meet the
                // minimum. For example, a minimum of 6 requires at least 7 points. A total of 0
                // (unknown) is always allowed.
                if (nTotal == 0 || nTotal >= minNumOfDesigns + 1)
                {
                    return true;
                }
                JOptionPane
                        .showMessageDialog(
                            this,
                            ResMgr
                                    .getMessage(
                                        CLASS,
                                        2175,
                                        "Cross-validation cannot be used. To perform cross-validation, total number \nof design points must be higher than the minimum required number of points ({0}).",
                                        new Integer(minNumOfDesigns)),
                            ResMgr.getMessage(CLASS, 95135,
                                    "Cross-validation cannot be used"),
                            JOptionPane.ERROR_MESSAGE);
                return false;
            }
            catch (Exception e)
            {
                ExceptionHandler
                        .showSystemError(
                            this,
                            e,
                            new IString(
                                    CLASS,
                                    21591,
                                    "Failed when checking cross-validation setup"));
            }
            return true;
        }


        public boolean isNextable() throws EWizardException
        {
            return true;
        }


        public boolean isFinishable() throws EWizardException
        {
            return false;
        }
    }


    /**
     * A new panel is built on every call. Its state comes from the fields each time update() runs.
     */
    public ApproximationPanel getErrorAnalysisMethodPanel()
            throws EWizardException
    {
        return new ErrorAnalysisMethodPanel();
    }


    class ErrorSamplingDataPanel extends AbstractApproxPanel
    {

        private ETextArea label = new ETextArea(ResMgr
                .getMessage(CLASS, 94951,
                        "Your approximation contains previously executed error analysis points. Select one of the following options:"));


        private JRadioButton radio1 =
                new JRadioButton(
                    ResMgr
                            .getMessage(CLASS, 63398,
                                "Use existing error analysis data"));


        private JRadioButton radio2 =
                new JRadioButton(
                    ResMgr
                            .getMessage(
                                CLASS,
                                2959,
                                "Preserve existing error analysis data and generate additional points"));


        private JRadioButton radio3 = new JRadioButton(ResMgr.getMessage(CLASS,
                33499, "Delete existing error analysis data and generate a new dataset"));


        public ErrorSamplingDataPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 30, 30, 30), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 50, 0, 0), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 1L)
                    {
                        errorDatasetOption = 1L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 2L)
                    {
                        errorDatasetOption = 2L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 3L)
                    {
                        errorDatasetOption = 3L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });

            label.setLabelMode();
        }


        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 61325,
                "Error Analysis Data Set");
        }


        public void update() throws EWizardException
        {
            if (errorDatasetOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (errorDatasetOption == 2L)
            {
                radio2.setSelected(true);
            }
            else if (errorDatasetOption == 3L)
            {
                radio3.setSelected(true);
            }
            else
            {
                radio1.setSelected(true);
                errorDatasetOption = 1L;
            }
            changesMade = false;
        }


        public boolean isNextable() throws EWizardException
        {
            return true;
        }


        public boolean isFinishable() throws EWizardException
        {
            return false;
        }


        /**
         * Same rule as the sampling panel, applied to errorSeed.
         */
        public boolean applyChanges() throws EWizardException
        {
            if (changesMade && radio2.isSelected())
            {
                errorSeed = 0;
            }
            return super.applyChanges();
        }
    }


    protected ApproximationPanel getErrorDatasetSelectionPanel()
            throws EWizardException
    {

        // The error-dataset choice applies only to a separate error data set.
        if (errorAnalysisMethodOption != 1L)
        {
            return null;
        }

        try
        {
            // The value stored on the plugin is checked as well as the field. A stored
            // cross-validation choice also suppresses the panel.
            ScalarVariable var = (ScalarVariable) plugin
                    .getPropertyByTag("ErrorAnalysisMethodOption");
            if (var.getValueObj().getAsInt() == 2L)
            {
                return null;
            }

            // With no existing error analysis points, there is nothing to keep or delete.
            if (!hasErrorAnalysisData())
            {
                return null;
            }

            // if input and/or output parameters changed, do not show the
            // selection panel
            if (hasAssocListChanged(originalInputs, inputParms))
            {
                return null;
            }
            if (hasAssocListChanged(originalOutputs, outputParms))
            {
                return null;
            }
        }
        catch (IException e)
        {
            throw new EWizardException(e);
        }
        return new ErrorSamplingDataPanel();
    }


    public ApproximationPanel getErrorInputParametersPanel()
            throws EWizardException
    {

        if (errorAnalysisMethodOption != 1L)
        {
            return null;
        }

        // Error sampling type 0 has no input-parameters panel.
        if (errorSamplingType == 0)
        {
            return null;
        }

        return getErrorInputParametersPanel(false);
    }


    protected ApproximationPanel getErrorInputParametersPanel(boolean alwaysShow)
            throws EWizardException
    {
        // Only the DOE type (2) has a panel. Every other type returns null, meaning the step is
        // not shown.
        switch (errorSamplingType)
        {
        case 2:
            return new DoeInputParametersPanel(ResMgr.getMessage(CLASS, 35837,
                    "Error Analysis DOE Factor Attributes"), errorDoePlan,
                    false);

        default:
            return null;
        }
    }

	
	
    /**
     *  Wizard panel for the number of cross-validation points and the random seed.
     */
    class CrossValidationOptionsPanel extends AbstractApproxPanel
    {

        private ETextArea label = new ETextArea();

        private ETextArea label2 = new ETextArea();

        private IntegerTextField nPointsEntry;

        /**
         * A value of 0 means the total is unknown and puts no upper limit on the count.
         */
        private int nTotal = 0;

        private JCheckBox useFixedSeedChkBox;

        private IntegerTextField seedEntry;


        public CrossValidationOptionsPanel()
        {
            label.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 25111, "For cross-validation error analysis, a number of data points will be removed from the sampling data set, one at a time. For each of the removed points, the approximation coefficients will be re-calculated, and the exact and approximate output values will be compared. The removed point is then put back into the data set and the next point is removed. The points are selected randomly." ));

            nPointsEntry = new IntegerTextField( 0 );
            nPointsEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    CrossValidationOptionsPanel.this.validateNumPoints();
                }
            });
            nPointsEntry.setColumns( 6 );

            useFixedSeedChkBox = new JCheckBox( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 25032, "Use a fixed random seed for selecting points:" ));
            String tip = ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 30770, "If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
            useFixedSeedChkBox.setToolTipText( tip );
            useFixedSeedChkBox.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent event )
                {
                    boolean selected = CrossValidationOptionsPanel.this.useFixedSeedChkBox.isSelected();
                    CrossValidationOptionsPanel.this.seedEntry.setEnabled( selected );
                    CrossValidationOptionsPanel.this.seedEntry.setEditable( selected );
                    if( selected )
                    {
                        // default seed when none was set before
                        if( SamplingApproximationTechnique.this.crossValSeed <= 0L )
                            SamplingApproximationTechnique.this.crossValSeed = 12345L;
                        // The box shows the stored seed, or the default chosen above, so that
                        // checking it always displays a positive value.
                        CrossValidationOptionsPanel.this.seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
                    }
                    else
                    {
                        // A seed of 0 means no fixed seed, and the generator then uses the clock
                        // time.
                        SamplingApproximationTechnique.this.crossValSeed = 0L;
                        CrossValidationOptionsPanel.this.seedEntry.setText( "" );
                    }
                    CrossValidationOptionsPanel.this.changesMade = true;
                }
            });

            seedEntry = new IntegerTextField( 0 );
            seedEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the seed field restores the stored seed instead of accepting an
                    // empty value.
                    if( CrossValidationOptionsPanel.this.seedEntry.getText().equals( "" ) )
                        CrossValidationOptionsPanel.this.seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
                    else
                        SamplingApproximationTechnique.this.crossValSeed = CrossValidationOptionsPanel.this.seedEntry.getValue();
                    CrossValidationOptionsPanel.this.changesMade = true;
                }
            });
            seedEntry.setColumns( 10 );
            seedEntry.setToolTipText( tip );

            super.setLayout( new GridBagLayout() );
            super.add( label, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 30, 20, 20, 20 ), 0, 0 ));
            super.add( label2, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 20, 0, 20 ), 0, 0 ));
            super.add( nPointsEntry, new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 40, 0, 20 ), 0, 0 ));
            super.add( useFixedSeedChkBox, new GridBagConstraints( 0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 13, 40, 0, 0 ), 0, 0 ));
            super.add( seedEntry, new GridBagConstraints( 1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 5, 0, 20 ), 0, 0 ));
            label.setLabelMode();
            label2.setLabelMode();
        }


        private void validateNumPoints()
        {
            // A blank entry silently restores the stored count instead of reporting an error.
            if( nPointsEntry.getText().trim().length() == 0 )
            {
                nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );
                return;
            }

            // A text that does not parse stays at -1, so it fails the range check below and is
            // treated as an invalid entry.
            int value = -1;
            try
            {
                value = Integer.parseInt( nPointsEntry.getText() );
            }
            catch( Exception e )
            {
            }

            // an unknown total (0) puts no upper limit on the entry
            if( value > 0 && ( nTotal <= 0 || value <= nTotal ) )
            {
                SamplingApproximationTechnique.this.nCrossValidationPoints = value;
                changesMade = true;
            }
            else
            {
                JOptionPane.showMessageDialog( this,
                        ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 82352, "The value must be between 1 and {0}.", new Integer( nTotal ) ),
                        ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 9850, "Invalid Entry" ),
                        JOptionPane.ERROR_MESSAGE );
                nPointsEntry.grabFocus();
                // Focus returns to the entry, and its text goes back to the last accepted count,
                // so a rejected value is never stored.
                nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );
            }
        }


        public String getTitle()
        throws EWizardException
        {
            return ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 2421, "Cross-Validation Options" );
        }


        public void update()
        throws EWizardException
        {
            // Computes the pool size the cross-validation count is checked against. Option 1
            // re-uses only already executed points, so only they count. A point-limited random run
            // or a DOE run adds its new points; for example, 40 executed plus 60 random points
            // gives 100. Time-limited random runs, files and the other sampling types leave the
            // total unknown, stored as 0.
            int executed = SamplingApproximationTechnique.this.getNumberExecutedSamplingPoints( SamplingApproximationTechnique.this.nIn );
            if( SamplingApproximationTechnique.this.samplingDatasetOption == 1L )
                nTotal = executed;
            else
            if( SamplingApproximationTechnique.this.samplingType == 0 && SamplingApproximationTechnique.this.randomUseNumPoints )
                nTotal = executed + SamplingApproximationTechnique.this.nPoints;
            else
            if( SamplingApproximationTechnique.this.samplingType == 2 )
            {
                try
                {
                    nTotal = executed + SamplingApproximationTechnique.this.doePlan.getDOETechnique().getNumberOfExperiments();
                }
                catch( DesignDriverException e )
                {
                    // A failing DOE technique is reported as a wizard error, because the total
                    // cannot be computed without it.
                    throw new EWizardException( e, new IString(SamplingApproximationTechnique.CLASS, 67887, "Could not get number of experiements from DOE technique" ));
                }
            }
            else
                nTotal = 0;

            if( nTotal > 0 )
                label2.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 79642, "Specify how many points from the total number of sampling points ({0}) you want to use for cross-validation error analysis:", new Integer( nTotal ) ));
            else
                label2.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 68393, "Specify how many points from the total number of sampling points you want to use for cross-validation error analysis:" ));

            // default to a tenth of the points, at least 10
            if( SamplingApproximationTechnique.this.nCrossValidationPoints == 0L )
            {
                // Only a stored value of 0 gets this default, so a count the user already chose is
                // kept. A total of 250 gives 25, and a total of 40 gives 4, which is raised to 10.
                // An unknown total of 0 also ends at 10.
                SamplingApproximationTechnique.this.nCrossValidationPoints = nTotal / 10;
                if( SamplingApproximationTechnique.this.nCrossValidationPoints < 10L )
                    SamplingApproximationTechnique.this.nCrossValidationPoints = 10L;
            }
            // The count is clamped to a known total even when the user set it earlier, so a total
            // of 6 turns 10 into 6. With an unknown total no clamp applies.
            if( nTotal != 0 && SamplingApproximationTechnique.this.nCrossValidationPoints > nTotal )
                SamplingApproximationTechnique.this.nCrossValidationPoints = nTotal;
            nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );

            // Only a positive seed counts as fixed. A seed of 0 or below shows as an unchecked box
            // with an empty, disabled field, which means clock-time seeding.
            boolean useSeed = SamplingApproximationTechnique.this.crossValSeed > 0L;
            if( useSeed )
                seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
            else
                seedEntry.setText( "" );
            seedEntry.setEnabled( useSeed );
            seedEntry.setEditable( useSeed );
            useFixedSeedChkBox.setSelected( useSeed );
            // This runs after the fields are filled from the stored values, so loading the panel
            // never counts as a user edit.
            changesMade = false;
        }


        public boolean isNextable()
        throws EWizardException
        {
            return true;
        }


        public boolean isFinishable()
        throws EWizardException
        {
            return false;
        }


        public boolean applyChanges()
        throws EWizardException
        {
            // A blank entry keeps the stored count. The flag is raised only when the value really
            // differs.
            if( !nPointsEntry.getText().equals( "" ) && SamplingApproximationTechnique.this.nCrossValidationPoints != nPointsEntry.getValue().longValue() )
            {
                SamplingApproximationTechnique.this.nCrossValidationPoints = nPointsEntry.getValue();
                changesMade = true;
            }
            // The seed is copied only while the fixed-seed box has enabled the field. An unchecked
            // box therefore leaves crossValSeed at 0.
            if( seedEntry.isEnabled() && !seedEntry.getText().equals( "" ) && SamplingApproximationTechnique.this.crossValSeed != seedEntry.getValue().longValue() )
            {
                SamplingApproximationTechnique.this.crossValSeed = seedEntry.getValue();
                changesMade = true;
            }
            return super.applyChanges();
        }
    }

	  
    /**
     *  Return the number of custom wizard panels supplied
     *  by this object, if any.
     */
    public int getNumberOfCustomWizardPanels()
    throws EWizardException
    {
        // Must match the highest index served by getCustomWizardPanel, which uses indices 1 to 11.
        // Index 0 falls to the default case and returns null.
        return 11; 
    }

    

    /**
     *  Return the requested custom wizard panel, for this
     *  object's use, if any.  If there is none, then return null.
     */
    public ApproximationPanel getCustomWizardPanel( int panelIndex )
    throws EWizardException
    {
        // Type 3 reads saved coefficients, so panels 1 to 4 are skipped. Panels 5 to 11 are still
        // returned.
        if ( samplingType == 3 && panelIndex <= 4 )
            return null;//a saved coefficients file needs no sampling panels
        
        switch (panelIndex)
        {
            case 1:
                return getTechniqueOptionsPanel();
            case 2:
                return getSamplingDataPanel();
            case 3:
                return getSamplingOptionsPanel();
            case 4:
                return getInputParametersPanel();
            case 5:
                return getDoeMatrixPanel();
            case 6:
                return getErrorAnalysisMethodPanel();
            case 7:
                return getErrorDatasetSelectionPanel();
            case 8:
                return getErrorSamplingOptionsPanel();
            case 9:
                return getErrorInputParametersPanel();
            case 10:
                return getErrorDoeMatrixPanel();
            case 11:
                return getRuntimeOptionsPanel();
            default:
                return null;
        }
    }

    
    
    public String getInitializationPanelMessage()
    throws EWizardException
    {
        boolean doInitialization = true;

        StringBuffer buf = new StringBuffer();
        
        try
        {
        	// inputParms must be set before the message is built, because its size is passed as
        	// the input count.
        	int count = getNumberExecutedSamplingPoints(inputParms.size());
            // Existing points are re-used only when option 1 is chosen and some points exist. With
            // none, the text falls through and describes generating new ones. Option 2 reports the
            // existing points and still describes the new ones.
            if( samplingDatasetOption == 1L && count > 0 )
            {
                buf.append( ResMgr.getMessage(CLASS, 77987, "For initialization, approximation will re-use previously executed data points ({0}) and calculate new coefficients.\n\n",
                		new Integer( count ) ));
                doInitialization = false;
            }
            else
            if( samplingDatasetOption == 2L && count > 0 )
            {
            	buf.append( ResMgr.getMessage(CLASS, 31714, "Approximation contains {0} previously executed sampling data points.\n\n", new Integer( count ) ));
            }
            
            if( doInitialization && samplingType == 0 )
            {
                if( randomUseNumPoints )
                	buf.append( ResMgr.getMessage(CLASS, 15488, "For initialization, approximation will generate and analyze {0} random data points.\n\n", new Integer( nPoints ) ));
                else
                {
                    // Units outside 0 to 2 leave the unit text empty.
                    String units = "";
                    if( samplingTimeUnits == 0L )
                        units = ResMgr.getMessage(CLASS, 44102, "second(s)");
                    else
                    if( samplingTimeUnits == 1L )
                        units = ResMgr.getMessage(CLASS, 39665, "minute(s)");
                    if( samplingTimeUnits == 2L )
                        units = ResMgr.getMessage(CLASS, 48200, "hour(s)");

                    buf.append( ResMgr.getMessage(CLASS, 31947, "For initialization, approximation will be analyzing random data points for {0} {1}.\n\n",
                    		new Long( samplingTime ),
                            units) );
                }
            }
            else
            if( doInitialization && samplingType == 2 )
            {
            	// A non-positive experiment count means the size is not known, so the generic DOE
            	// text is used.
            	int cnt = doePlan.getDOETechnique().getNumberOfExperiments();
                
                if( cnt > 0 )
                    buf.append( ResMgr.getMessage(CLASS, 78140, "For initialization, approximation will generate and analyze {0} data points using a DOE matrix.\n\n", new Integer( cnt ) ));
                else
                	buf.append( ResMgr.getMessage(CLASS, 42193, "For initialization, approximation will execute a DOE matrix.\n\n" ));
            }
            else
            if( doInitialization && samplingType == 1 )
            {
            	if( dataFileType == 0 )
                    buf.append( ResMgr.getMessage(CLASS, 62433, "For initialization, approximation will read new sampling points from static (in memory) data file \"{0}\".\n\n",
                    		dataFileName ));
            	else if( dataFileType == 1 )
            		buf.append( ResMgr.getMessage(CLASS, 18243, "For initialization, approximation will read new sampling points from dynamic (on disk) data file \"{0}\".\n\n",
            			dataFileName ));
            	else if( dataFileType == 2 )
            		buf.append( ResMgr.getMessage(CLASS, 97280, "For initialization, approximation will read new sampling points from File Parameter \"{0}\".\n\n",
            			fileParmVar.getName() ));
            }
            else
            if( doInitialization && samplingType == 3 )
            {
            	buf.append( ResMgr.getMessage(CLASS, 26586, "For initialization, approximation will read previously saved coefficients data file \"{0}\".\n\n",
            			dataFileName ));
            }
			else
			if( doInitialization && samplingType == 4 )
			{
				if( !dataImportApproximation )
				{
					buf.append( ResMgr.getMessage(CLASS, 25316, "For initialization, approximation will use the History data of the selected component.\n\n" ) );
				}
				else 
				{
					buf.append( ResMgr.getMessage(CLASS, 34278, "For initialization, approximation will use the imported data.\n\n" ) ) ;
				}
			}
            
            // count is reused here for error analysis points with the same input count.
            count = getNumberExecutedErrorPoints(inputParms.size());
            
            // Option 1 uses separate error analysis points and option 2 uses cross-validation. Any
            // other value adds no error analysis text.
            if( errorAnalysisMethodOption == 1L )
            {
                boolean doErrorInit = true;
                // Option 1 re-uses the executed error points and skips the generation text. When
                // no points exist, it falls through like the initialization branch.
                if( errorDatasetOption == 1L && count > 0 )
                {
                	buf.append( ResMgr.getMessage(CLASS, 3714, "For error analysis, approximation will re-use previously executed error analysis points ({0}).\n\n",
                			new Integer( count ) ));
                	doErrorInit = false;
                }
                else
                if( errorDatasetOption == 2L && count > 0 )
                {
                	buf.append( ResMgr.getMessage(CLASS, 45970, "Approximation contains {0} previously executed error analysis points.\n\n",
                			new Integer( count ) ));
                }
                
                if( doErrorInit && errorSamplingType == 0 )
                {
                    if( errorUseNumPoints )
                    	buf.append( ResMgr.getMessage(CLASS, 26372, "For error analysis, approximation will generate and analyze {0} random data points.\n\n", new Integer( nErrorPoints ) ));
                    else
                    {
                        String units = "";
                        if( errorTimeUnits == 0L )
                            units = ResMgr.getMessage(CLASS, 44102, "second(s)");
                        else
                        if( errorTimeUnits == 1L )
                            units = ResMgr.getMessage(CLASS, 39665, "minute(s)");
                        if( errorTimeUnits == 2L )
                            units = ResMgr.getMessage(CLASS, 48200, "hour(s)");

                        buf.append( ResMgr.getMessage(CLASS, 35142, "For error analysis, approximation will be analyzing random data points for {0} {1}.\n\n",
                        		new Long( errorTime ), units ));
                    }
                }
                else
                if( doErrorInit && errorSamplingType == 2 )
                {
                    int cnt = errorDoePlan.getDOETechnique().getNumberOfExperiments();
                    
                    if( cnt > 0 )
                        buf.append( ResMgr.getMessage(CLASS, 17462, "For error analysis, approximation will generate and analyze {0} data points using a DOE matrix.\n\n", new Integer( cnt ) ));
                    else
                    	buf.append( ResMgr.getMessage(CLASS, 61615, "For error analysis, approximation will execute a DOE matrix.\n\n" ));
                }
                else
                if( doErrorInit && errorSamplingType == 1 )
                {
                    buf.append( ResMgr.getMessage(CLASS, 8833, "For error analysis, approximation will read new data points from data file \"{0}\".\n\n",
                    		errorDataFileName ));
                }
            }
            else
            if( errorAnalysisMethodOption == 2L )
            {
                buf.append( ResMgr.getMessage(CLASS, 55201, "For error analysis, approximation will randomly select {0} points from the initialization data and perform cross-validation.\n\n", new Long( nCrossValidationPoints ) ));
            }
        }
        catch( IException e )
        {
            // Failures from the DOE technique and the executed-point counts surface as a wizard
            // error.
            throw new EWizardException( e );
        }
        
        // The closing prompt is always appended, whatever options are set.
        buf.append( ResMgr.getMessage(CLASS, 38162, "Click the button below to start initialization." ));
        return buf.toString();
    }

    
    
    /**
     *  Return whether or not the approximation has all the necessary information to
     *  execute properly.  This will be called before the approximation component
     *  is executed, so if for some reason the component is not initialized the user
     *  has one last opportunity to cancel the execution, and make the necessary changes.
     *
     *  If this method returns FALSE then the user will be informed that the execution
     *  of the component will not continue until the technique is properly initialized
     *  (as determined by this method).
     */
    public boolean isInitialized(ApproxEnv arg, VariableCollection input, VariableCollection status)
    throws SDKException
    {
        try
        {
            // fall back to the runtime property variables when none are passed in
            if (status == null && this.runtimeEnv != null)
            {
                // Without an explicit status collection, the runtime environment's property
                // variables are checked instead. If neither exists, the answer is false.
                status = runtimeEnv.getPropertyVarList();
            }
            
            if( status == null )
                return false;
            else
            {
            	// A missing status tag means the component has not been initialized yet. It is not
            	// treated as an error.
            	if(!status.has("IsInitialized"))
            	{
            		return false;
            	}

            	if(!status.has("Sampling Method") || !status.has("DataFileType"))
            	{
            		return false;
            	}
            	
            	// the dynamic data file option works only in local execution
            	int compType = (int) status.getScalarByTag("Sampling Method").getValueObj().getAsInt();
            	// Sampling Method 1 is file sampling, and DataFileType 1 is the dynamic (on disk)
            	// file. That combination is refused for station types 1 to 3 and allowed for all
            	// others. The check comes before the IsInitialized test, so it raises an error
            	// even for an initialized component.
            	if( compType == 1 && (int) status.getScalarByTag("DataFileType").getValueObj().getAsInt() == 1 )
            	{
            		// get type from runtime
            		switch(arg.getStationType())
            		{
        				case 1:
        				case 2:
        				case 3:
        				{
        					throw new SDKException( new IString(CLASS, 34096,
        						"Approximation initialization with the dynamic file option is not supported " +
        						"in this execution environment.  This option is supported only in local execution."));
        				}
            		}
            	}
            	
            	if(!status.getScalarByTag("IsInitialized").getValueObj().getAsBoolean())
                    return false;
            	
            	//Sampling from a file: check if the file is changed
    			if( compType == 1 )
    			{
    				// file was changed
    				if (dataFileChanged(input, status))
    				{
						return false;
					}
    			}
            	
            	String oldAlias = getArrayElementNames(arg, input);
                // With no array element names to compare, an initialized flag is enough.
                if (oldAlias.length() == 0)
                {
                    return true;
                }
            	//Compare the alias names with the one stored in property vars
                if(oldAlias.equals( status.getScalarByTag("DynamicArraysElementNameList").getValueObj().getAsString()))
                {
                	return true;
                }
                
                return false;
            }
        }
        catch( SDKException e )
        {
           // The SDKException is rethrown unchanged so the station-type message reaches the caller
           // unwrapped. Every other Throwable, including runtime exceptions, is wrapped below.
           throw e;
        }
        catch( Throwable e )
        {
            throw new SDKException( e, new IString(CLASS,35349,"Approximation initialization check failed."));
        }
    }


	/**
	 * Test if the sampling data file has changed
	 * @param rtImpl runtime variable collection used to resolve the file parameter
	 * @param plugin plugin properties holding the recorded state of the data file
	 * @return boolean flag indicated need for initialization or not
	 * @throws IException
	 * @throws ElranexIOException 
	 * @throws IOException 
	 */
	private boolean dataFileChanged(
			VariableCollection rtImpl, VariableCollection plugin)
	throws IException, IOException, ElranexIOException {

	DataHandler file = null;
	InputStream istr = null;
	ScalarVariable fileScl = null;
	String parmTag = 
		plugin.getScalarByTag("DataFileParmTag").
			getValueObj().getAsString();
	
	int filetype = (int)plugin.getScalarByTag("DataFileType").
			getValueObj().getAsInt();

	// File type 1 resolves the parameter from the plugin properties and type 2 from the runtime
	// collection. Any other type never reports a change.
	if (filetype == 1) {
		fileScl = 
			plugin.getScalarByTag(parmTag);
	} else if (filetype == 2) {
		fileScl = 
			(ScalarVariable) 
				rtImpl.getVariableByTag(parmTag);
	
		// While the file variable is mapped, replace it with the source of its first incoming data
		// flow in the grandparent component, so the handler read below belongs to the variable
		// that actually holds the file.
		while (fileScl instanceof DtScalarVariable && 
			((DtScalarVariable) fileScl).isMapped(1)){
			DtComponent c = 
				((DtVariable) fileScl).getParentComponent().getParentComponent();
	
			Collection eCol = ((DtScalarVariable) fileScl).getToDataFlowList(c);
			if (eCol != null && eCol.iterator().hasNext())
				fileScl = 
		(ScalarVariable) ((DtDataFlow) eCol.iterator().next()).getFrom();
		}
	} 
	else {
		return false;
	}
	
	file = ((FileValueType)fileScl.getValueObj()).getHandler();
	
	if (file == null || file.getResourceName() == null) {
		return false;
	}
	
	// A resource name whose symbolics cannot be substituted counts as unchanged rather than as an
	// error.
	try {
		FileUtil.substituteSymbolics(
			file.getResourceName(), 
				rtImpl.getList(), null, true);
	} catch (SubstitutionException ss) {
		return false;
	}
	
	if (file != null && file.getFile() != null){
		// A file not newer than the recorded initialization time is treated as unchanged. A newer
		// file with a different size is changed, and a newer file of the same size falls through
		// to the CRC comparison.
		if (file.getFile().lastModified() <= 
			plugin.getScalarByTag("DataFileInitializationTime").getValueObj().getAsInt()){
			return false; //if the date is older
		}
		if (file.getFile().length() !=
		plugin.getScalarByTag("DataFileByteSize").
			getValueObj().getAsInt())
	
		return true;
	}
			
	//when the date is weird in the file...the above statement is not 
	//correct, need to check for the CRC's.
	try {
		// Reads the whole file so its combined length and CRC can be compared with the recorded
		// DataFileCRC. The stream is nulled after closing so the finally block does not close it
		// twice.
		istr = file.getInputStream();
		byte [] byba = IOUtil.readStream(istr, 0);
		try {
			istr.close();
			istr = null;
		} catch (IOException e) {
		}
		CRCUtil crc = new CRCUtil();
		crc.add(byba);
		return 
	(crc.getCombinedLengthAndCRC() !=
		plugin.getScalarByTag("DataFileCRC").
			getValueObj().getAsInt());
	} finally {
		if (istr != null) {
			istr.close();
		}
	}
	}

		
	/**
	 * Helper function allowing the subclasses to set the flag on the plug In 
	 * RuntimeInstance to indicate that this approaxmation was initialized
	 */
	protected void setIsInitialized(boolean flag, ApproxEnv env, VariableCollection plugin)throws IException{
		if (flag == true) {
			// The coefficient file is written before the flag is stored, so a write failure leaves
			// IsInitialized unchanged.
			checkAndCreateRuntimeCoefficientsDataFile(env, plugin);
		}
		runtimeEnv.getScalarPropertyByTag("IsInitialized").getValueObj().setValue(flag);
	
		// Record the element names of the array parameters
		if (flag == true) {
			String elementNames =
				getArrayElementNames(env, plugin);
			runtimeEnv.getScalarPropertyByTag("DynamicArraysElementNameList").getValueObj().setValue(elementNames);
		}
		
	}


	protected void checkAndCreateRuntimeCoefficientsDataFile(
			ApproxEnv env, VariableCollection plugin)throws IException {		
	
		// 0. check if Store Coeff option is checked
		if(!runtimeEnv.getScalarProperty("StoreCoeffDataRuntimeOption").getValueObj().getAsBoolean())
			return;
		
		// 1. check to see if coefficients file has already been created 
		if(runtimeEnv.getScalarProperty("RuntimeCoefficientFileCreated").getValueObj().getAsBoolean()) {
			return;
		}
		
		// 2. get file parmTag and file to write coefficients to
		String fileParmTag = runtimeEnv.getScalarProperty("StoreCoeffDataFileParmTag").getValueObj().getAsString();
		OutputStream fos = null;
		try {
			try {
				// Outside the runtime gateway, a failed file lookup is swallowed and nothing is
				// written. The created flag then stays false, so a later initialization tries
				// again.
				try {
					// lookup the file
					fos = new FileOutputStream(
							((FileValueType)plugin.getScalarByTag(fileParmTag).getValueObj()).getLocalFile());
				} catch (IException e) {
					// if we are running in RuntimeGateway, throw exception so that users can be
					// notified that the file cannot be found
					if (CompRunner.getThreadRuntimeEnv() != null)
						throw e;
				}
				
				if (fos != null) {
					fos.write(getDisplayCoeffData(env.getInputs().expandArrays(), 
										 env.getOutputs().expandArrays(),
										 runtimeEnv.getPropertyVarList()).getBytes());
					// refresh property as coefficients write succeeded
					runtimeEnv.getScalarProperty("RuntimeCoefficientFileCreated").getValueObj().setValue(true);
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (IOException e) {
			// An IOException from either the write or the close is reported as an SDKException.
			throw new SDKException(e, ResMgr.getMessage(CLASS, 31405,"Failed when writing approximation coefficient data to a file in runtime directory"));
		}
	}

	
	/**
	 * Builds a '|' separated list holding each array-structured input and then output: its full
	 * path name followed by its element names from the plugin copy, sorted. For example, input "A"
	 * with elements "y","x" gives "A|x|y". The result is an empty string when there are no array
	 * parameters.
	 */
	private String getArrayElementNames(ApproxEnv env, VariableCollection plugin) throws IException {
			StringBuffer arrayElementNames = new StringBuffer();
			ArrayList <String>  sortedNamesList = null;
			
			Iterator inIter = env.getInputs().iterator();
			while (inIter.hasNext()) {
				AssocParm cur = (AssocParm) inIter.next();
				if (cur.getParameterRef().getStructure() == Variable.STRUCT_ARRAY) {
					ArrayVariable inArrayVar = (ArrayVariable ) cur.getParameterRef().getVariable();
					arrayElementNames.append(cur.getParameterRef().getFullPathName() + "|");
					ArrayVariable pluginArrayVar = (ArrayVariable) (
							plugin.getVariableByRef(cur.getParameterRef()).getVariable());
					sortedNamesList = new ArrayList <String> (pluginArrayVar.getNameList());
					// Sorting makes the recorded list independent of the order of the name list.
					Collections.sort(sortedNamesList);
					for (String elemName : sortedNamesList) {
						arrayElementNames.append(elemName + "|");
					}
				}
			}
			Iterator outIter = env.getOutputs().iterator();
			while (outIter.hasNext()) {
				AssocParm cur = (AssocParm) outIter.next();
				if (cur.getParameterRef().getStructure() == Variable.STRUCT_ARRAY) {
					ArrayVariable outArrayVar = (ArrayVariable ) cur.getParameterRef().getVariable();
					arrayElementNames.append(cur.getParameterRef().getFullPathName() + "|");
					ArrayVariable pluginArrayVar = (ArrayVariable) (
							plugin.getVariableByRef(cur.getParameterRef()).getVariable());
					sortedNamesList = new ArrayList <String> (pluginArrayVar.getNameList());
					Collections.sort(sortedNamesList);
					for (String elemName : sortedNamesList) {
						arrayElementNames.append(elemName + "|");
					}
				}
			}
			 
			// Drops the trailing separator left by the last append.
			if (arrayElementNames.length() > 0) {
				arrayElementNames.deleteCharAt(arrayElementNames.length() - 1);					 
			}
			return arrayElementNames.toString();
	}

	
	/**
	 * Abstract implementation of validate() for SamplingApproximationTechniques.
	 * The derived classes should call it first to perform the validation for the
	 * generic sampling information. Then they should
	 * perform the validation specific for their own technique.
	 * @param results list receiving the validation results
	 * @param approx the approximation being validated
	 * @param in the input parameters
	 * @param out the output parameters
	 * @param runtimeImpl the runtime variable collection
	 */
	@Override
	public void validate(List results,
			DtApproximation approx,
			AssocList in,
			AssocList out,
			VariableCollection runtimeImpl) throws SDKException{
	
	int totalNPoints = 0;
	int reqPoints = 0;
	try {
		// Configures lazily on the first validation.
		if (plugin == null){
			configure (approx.getTechniquePlugin(), approx, in, out);
		}
	
		// Returns without any results until both inputs and outputs exist.
		if (in.size() == 0 || out.size() == 0){
			return; // Wait until all required info is defined
		}
	
		// Validate the sampling information AND that there are an appropirate 
		// number of points supplied
	
		int nExistingPoints = getNumberExecutedSamplingPoints(in.size());
	
		// Option 1 counts only the points already executed. Random sampling adds the configured
		// point count to them.
		if (samplingDatasetOption == 1L ) { 
			totalNPoints = nExistingPoints;
		} else if (samplingType == 0 && randomUseNumPoints ) {
			if (plugin != null){
				totalNPoints = nExistingPoints + nPoints;
			} else {
				totalNPoints = nExistingPoints +
		(int) runtimeImpl.getScalarByTag("NumRandomPoints").
			getValueObj().getAsInt();
			}
		} else if (samplingType == 2) {
			DOETechnique tech = null;
	
			// A saved DOE plan takes precedence over the runtime DOE technique.
			if (doePlan != null) {
				tech = doePlan.getDOETechnique();
			} else {
				tech = runTimeDoeTechnique;
			}
	
			int nPoints = tech.getNumberOfExperiments();
	
			// A non-positive experiment count leaves the total at 0, which skips the
			// minimum-points check below.
			if (nPoints > 0){
				totalNPoints = nExistingPoints + nPoints;
			}
		} else if (samplingType == 1) {
			// the encoding in the file is needed by this validation method
			// not the encoding in the project description
	
			DtScalarVariable var = null;
			// Data file type 2 looks the parameter up on the parent component; other types look it
			// up in the runtime collection.
			if (dataFileType == 2) {
				if (approx.getParentComponent().hasParameterByTag(fileParmTag)){
					var = (DtScalarVariable)
					approx.getParentComponent().getParameterByTag(fileParmTag);
				}
			} else {
				if (runtimeImpl.hasTag(fileParmTag)){
				var = (DtScalarVariable)
					runtimeImpl.getScalarByTag(fileParmTag);
				}
	
			}
	
			FileValueType vt = null;
			DataHandler file = null;
	
			InputStream istr = null;
			BufferedReader br = null;
			if (var != null) {
				vt = (FileValueType)var.getValueObj();
				file = vt.getHandler();
			}
	
			if (file != null && file.getResourceName() != null) {
				try {
					istr = file.getInputStream();
					br = new BufferedReader(
							new InputStreamReader(istr, vt.getDataEncoding()));
				} catch (VariableException e) {
					// Failing to open the file is fatal only for data file type 0. Otherwise the
					// file is dropped and no points are counted.
					if (dataFileType == 0) {
						throw new SDKException(e,
								new IString(CLASS, 67342, "Could not open data file \"{0}\" for reading",
										dataFileName));
					} else
			file = null;
				}
			}
			// An empty file is not read, and the total stays 0.
			if (file != null && file.getResourceName() != null && file.getFileSize() != 0) {
		try {
			String sline = br.readLine();
			if (sline == null)
				throw new SDKException(new IString(CLASS, 60368,
								"Unexpected EOF in sampling data file \"{0}\" \nwhen reading the first line, file maybe empty",
								dataFileName));
	
			// If the first line matches, ignoring case, any sampling technique's
			// CoeffDataFileHeader, the file is a saved coefficient snapshot and its point count
			// comes from the "Number of recorded designs:" line. For example, "Number of recorded
			// designs: 25" gives 25, and a file without that line gives 0.
			boolean isFileSamplingDataFileSA = false;
			Collection<MetaModel> samplingTechniqueMetaModels=null;
			try {
				samplingTechniqueMetaModels = MetaModelManager.instance()
								.browseMetaModelsByPluginTypeName("Sampling Approximation Technique");
	
				for (MetaModel samplingTechniqueMetaModel : samplingTechniqueMetaModels) {
								if (samplingTechniqueMetaModel.hasProperty("CoeffDataFileHeader")) {
									if (sline.compareToIgnoreCase(
													samplingTechniqueMetaModel.getProperty(
																	"CoeffDataFileHeader").getReference()
													.getValueObj().getAsString()) == 0) {
										isFileSamplingDataFileSA = true;
										break;
									}
								}
				}
						} catch (MetaModelException e) {
				throw new SDKException(e,
								new IString(CLASS, 7353,
												"Error when searching for approximation plug-ins"));
			}
	
			int numPtsRecorded = 0;
			if (isFileSamplingDataFileSA) {
				// if file sampling from a previous snapshot of approximation
				// search for "Number of recorded designs" in the file
				while ((sline = br.readLine()) != null) {
								int foundIndex = sline.indexOf(
												"Number of recorded designs:");
								if (foundIndex >= 0) {
									foundIndex = sline.indexOf(':');
									sline = sline.substring(foundIndex + 1);
									// A non-numeric count throws NumberFormatException, which the
									// outer catch wraps into an SDKException.
									numPtsRecorded = Integer.parseInt(sline
													.trim());
									break;
								}
				}
			} else {
				// otherwise, normal CVS file sampling; the first line is not counted
				while ((sline = br.readLine()) != null) {
								// Every line after the header counts as one point, except rows
								// starting with a name token in which every whitespace-separated
								// column passes the name test below; a single other column makes
								// the row count.
								if (sline.startsWith("18N") || sline.startsWith("in")
												|| sline.startsWith("out")) {
									String[] columns = sline.split("\\s+");
									// We should be counting total
									// number of samples taken per parameter name (i.e.
									// column in file), as well as the count of samples
									// per each row.
									boolean bSkipRow = true;
									for (int i = 0; i < columns.length; i++) {
										if (!columns[i].equals("18N")
														&& !columns[i].startsWith("in")
														&& !columns[i].equals("out")) {
											// We have a non-parameter name column, so
											// this row should not be skipped when
											// counting.
											bSkipRow = false;
											break;
										}
									}
									// Check to see if this row is not taking all
									// columns.
									if (bSkipRow) {
										continue;
									}
								}
								numPtsRecorded++;
				}
			}
			
	
			// For file sampling, the file count replaces the total, and executed points are not
			// added.
			totalNPoints = numPtsRecorded;
	
		} finally {
			try {
				 if (br != null) 
					 br.close();
			} catch (Exception ex2) {
				// The stream couldn't be closed---unlikely and hard to handle 
				// anyways
			}
		}
	
	} else {
		// When no readable file exists, a problem is reported only for data file type 2 with a
		// parameter not mapped as isMapped(1) tests.
		if (dataFileType == 2 && var != null && 
					!var.isMapped(1)) {
					results.add(new ValidationResult(
							2,
							approx.getParentComponent(),
							new IString(
									CLASS, 
									51708,
									"Approximation \"{0}\" cannot be initialized due to configuration problems. \nFile Parameter \"{1}\" is not configured or has no data.",
									approx.getDisplayName(),
									var.getName())));
				}
			}
		}
	
		// A total of 0 means nothing could be counted, so the minimum is not checked.
		if (totalNPoints > 0) {
	
			reqPoints = getMinimumNumberOfDesigns(in, runtimeImpl);
			String name = approx.getDisplayName();
			DtComponent comp = approx.getParentComponent();
	
			if (totalNPoints < reqPoints) {
				// File sampling uses a message naming the data file.
				if(samplingType != 1){
					results.add(new ValidationResult (
							2, 
						comp, 
						new IString(CLASS, 69971, 
								"Approximation \"{0}\" cannot be initialized due to configuration problems. \nTotal number of sampling points configured for initialization ({1}) \nis below the required minimum number of points ({2}).",
								name,
								new Integer(totalNPoints), 
								new Integer(reqPoints))));
			} else {
		results.add(new ValidationResult (
							2, 
							comp, 
							new IString(CLASS, 64847, 
									"Approximation \"{0}\" cannot be initialized due to configuration problems. \nTotal number of sampling points in data file \"{1}\" \n({2} points) is below the required minimum number of points ({3}).",
									name,
			 dataFileName,
			 new Integer(totalNPoints), 
			 new Integer(reqPoints))));
	
			}
			
			}
			else {
			// Option 2 requires strictly more points than the minimum. Since the total is at least
			// the minimum here, only equality fails.
			if (errorAnalysisMethodOption == 2L) {
				 if (totalNPoints == reqPoints) {// we have a problem
				if(samplingType != 1){
					
					results.add(new ValidationResult (
							2, 
							comp, 
							new IString(CLASS, 81542, 
									"Approximation \"{0}\" cannot perform cross-validation error analysis. \nTotal number of sampling points configured for initialization ({1}) \nmust be higher than the required minimum number of points ({2}) \nto execute cross-validation.",
									name,
									new Integer(totalNPoints), 
									new Integer(reqPoints))));
			} else {
							results.add(new ValidationResult (
									2, 
								comp, 
								new IString(CLASS, 1223, 
										"Approximation \"{0}\" cannot perform cross-validation error analysis. \nTotal number of sampling points in data file \"{1}\" \n must be higher than the required minimum number of points ({2}) to execute cross-validation.",
										name,
					 dataFileName,
					 new Integer(reqPoints))));
	
	}
			
			
			}
		
			
			}
			}
		   
			
			
		}
		
		// Sampling type 4 needs a HistoryData tag in the runtime collection.
		if (samplingType == 4 && runtimeImpl.hasTag("HistoryData") == false) {
			// This option can be used only in RuntimeGateway
			String name = approx.getDisplayName();
			DtComponent comp = approx.getParentComponent();
			results.add(new ValidationResult(2, comp,
							new IString(
											CLASS,
											57020,
											"Approximation \"{0}\" cannot be initialized due to configuration problems. "
															+ "\nSampling type is \"Component History Data\" but no history data is available. "
															+ "\nThis sampling type can be used only in Runtime Gateway when history data is available.",
											name)));
		}
		
		// Perform a normal validation
		validateParameters(results, approx, in, out);
		
	} catch (SDKException x){
		// SDKExceptions pass through unchanged, and any other exception is wrapped.
		throw x;
	} catch (Exception x){
		throw new SDKException (x);
	}
	}


	/**
	 * Check that all input and output parameters are of real or integer type
	 */
	private void validateParameters(List results,
				DtApproximation approx,
				AssocList in,
				AssocList out) throws IException
	{
	
	// Only Real and Integer parameters are accepted. Each other parameter adds its own result, and
	// checking continues.
	Iterator it = in.iterator();
	AssocParm p = null;
	while (it.hasNext()){
		p = (AssocParm) it.next();
		String type = p.getParameterRef().getVariable().getType();
	
		if (type.equals("com.elranex.datatype.Real") ||
			type.equals("com.elranex.datatype.Integer")){
			continue;
		}
	
		results.add(new ValidationResult (
			3, 
			approx.getParent(),
			new IString(CLASS, 10667, "Invalid data type for input parameter \"{0}\" of Approximation \"{1}\"", 
				p.getParameterRef().getName(), 
				getDisplayName())));
		}
	
		it = out.iterator();
		p = null;
		while (it.hasNext()){
		p = (AssocParm) it.next();
		String type = p.getParameterRef().getVariable().getType();
	
		if (type.equals("com.elranex.datatype.Real") ||
			type.equals("com.elranex.datatype.Integer")){
			continue;
		}
		results.add(new ValidationResult (
				3, 
				approx.getParent(),
				new IString(CLASS, 42601, "Invalid data type for output parameter \"{0}\" of Approximation \"{1}\"", 
					p.getParameterRef().getName(), 
					getDisplayName())));
		}
	}


	/**
	 * Get the panel used to determine which points should be used to reinit this approximation.
	 * @return the cusomized sampling ui panel, or null for sampling type 3
	 */
	@Override
	public ApproximationPanel getReinitializationPanel() throws EWizardException {
		// Sampling type 3 offers no reinitialization panel.
		if (samplingType == 3)
			return null;
	
	return new ReInitializationPanel();
	}
    

    /**
     * Panel for choosing the error analysis method.
     */
    class ErrorAnalysisPanel extends AbstractApproxPanel
    {

        private JLabel label = new JLabel( ResMgr.getMessage( CLASS, 34206, "Error Analysis Method:" ) );

        private JComboBox combo;

        private JPanel thePanel = new JPanel();

        private CardLayout card = new CardLayout();

        private static final String EMPTY_PANEL = "EMPTY_PANEL";

        private static final String DATAFILE_PANEL = "DATAFILE_PANEL";

        private static final String CROSSVAL_PANEL = "CROSSVAL_PANEL";

        private JPanel emptyPanel = new JPanel();

        private ErrorSamplingOptionsPanel datafilePanel = new ErrorSamplingOptionsPanel(true);

        private CrossValidationOptionsPanel crossvalPanel = new CrossValidationOptionsPanel();


        public ErrorAnalysisPanel()
        {
            super();
            // The order of these entries matters. Index 0, 1 and 2 map to
            // errorAnalysisMethodOption 3, 1 and 2 in the listener and in update().
            combo = new JComboBox( new String[] {ResMgr.getMessage( CLASS, 75213, "No Error Analysis" ),
                                                 ResMgr.getMessage( CLASS, 5913, "Separate Data File" ), ResMgr.getMessage( CLASS, 19378, "Cross-Validation" ) } );
            combo.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent event )
                {
                    try
                    {
                        if( combo.getSelectedIndex() == 0 )
                        {
                            card.show( thePanel, EMPTY_PANEL );
                            // no error analysis
						    errorAnalysisMethodOption = 3L;
                        }
                        else if( combo.getSelectedIndex() == 1 )
                        {
                            card.show( thePanel, DATAFILE_PANEL );
                            errorAnalysisMethodOption = 1L;
                            // Choosing a separate data file also sets errorSamplingType to 1
                            // before the data file panel reloads.
                            errorSamplingType = 1;
                            datafilePanel.update();
                        }
                        else
                        {
                            card.show( thePanel, CROSSVAL_PANEL );
                            errorAnalysisMethodOption = 2L;
                            crossvalPanel.update();
                        }
                        // Any selection counts as an edit. update() clears this afterwards for
                        // programmatic selections.
                        changesMade = true;
                    }
                    catch( Exception e )
                    {
                        ExceptionHandler.showSystemError( ErrorAnalysisPanel.this, e, new IString( CLASS, 19333, "Failed to update error analysis panel" ) );
                    }
                }
            }
            );
            thePanel.setLayout( card );
            thePanel.add( EMPTY_PANEL, emptyPanel );
            thePanel.add( DATAFILE_PANEL, datafilePanel );
            thePanel.add( CROSSVAL_PANEL, crossvalPanel );
            // The empty card is shown until update() selects the card for the stored option.
            card.show( thePanel, EMPTY_PANEL );

            super.setLayout( new GridBagLayout() );
            super.add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 15, 10, 5, 10 ), 0, 0 ) );
            super.add( combo, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 10, 0, 5, 10 ), 0, 0 ) );
            super.add( thePanel, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0,
                                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                         new Insets( 10, 10, 5, 10 ), 0, 0 ) );
        }


        public void setDtApproximation( DtApproximation approx, AssocList approxList, AssocList optionList ) throws EWizardException
        {
            super.setDtApproximation( approx, approxList, optionList );
            // Both option panels are bound to the same approximation, so each can load and save
            // its own settings whichever card is showing.
            datafilePanel.setDtApproximation( approx, approxList, optionList );
            crossvalPanel.setDtApproximation( approx, approxList, optionList );
        }


        public void update() throws EWizardException
        {
            // an unset option is treated as No Error Analysis
            if( errorAnalysisMethodOption == 0L )
            {
                errorAnalysisMethodOption = 3L;
            }
            if( errorAnalysisMethodOption == 3L )
            {
                combo.setSelectedIndex( 0 );
            }
            else if( errorAnalysisMethodOption == 1L )
            {
                combo.setSelectedIndex( 1 );
				datafilePanel.update();
            }
            else if( errorAnalysisMethodOption == 2L )
            {
                combo.setSelectedIndex( 2 );
				crossvalPanel.update();
            }
            // The setSelectedIndex calls above run the combo listener, which sets changesMade.
            // Clearing it last stops a plain reload from counting as an edit.
            changesMade = false;
        }


        public boolean applyChanges() throws EWizardException
        {
            if( errorAnalysisMethodOption == 1L )
            {
                // Edits in the data file panel are merged with the edit flag already set by the
                // combo.
                changesMade = datafilePanel.applyChanges() || changesMade;
                
                // A blank data file name falls back to No Error Analysis. If the stored
                // ErrorAnalysisMethodOption already equals 3, this counts as no change, even when
                // the data file panel reported edits.
                if( errorDataFileName.trim().equals( "" ) )
                {
                    errorAnalysisMethodOption = 3L;
                    try
                    {
                        if( errorAnalysisMethodOption == ((DtScalarVariable)plugin.getProperty( "ErrorAnalysisMethodOption" )).getValueObj().getAsInt() )
                            changesMade = false;
                    }
                    catch( IException e )
                    {
                        // Property access failures surface to the wizard as EWizardException.
                        throw new EWizardException( e );
                    }
                }
            }
            else if( errorAnalysisMethodOption == 2L )
            {
                changesMade = crossvalPanel.applyChanges() || changesMade;
            }
            return super.applyChanges();
        }
    }


    class ReInitializationPanel extends AbstractApproxPanel
    {

        private ETextArea label = new ETextArea( ResMgr.getMessage( CLASS, 1628, "Select one of the following options to re-initialize the approximation:" ) );


        private JRadioButton radio1 = new JRadioButton();

        private ETextArea text1 = new ETextArea( ResMgr.getMessage( CLASS, 29734, "Preserve existing sampling data and generate additional random points using the same input sampling ranges." ) );

        private JLabel label1 = new JLabel( ResMgr.getMessage( CLASS, 17337, "Number of additional random points:" ) );

        private IntegerTextField nPointsEntry = new IntegerTextField( 0 );


        private JRadioButton radio2 = new JRadioButton();

        private ETextArea text2 = new ETextArea( ResMgr.getMessage( CLASS, 70094, "Delete existing sampling points and generate new random points after reducing the input sampling ranges." ) );

        private JLabel label2 = new JLabel( ResMgr.getMessage( CLASS, 46347, "Reduce input sampling ranges by (%):" ) );

        private IntegerTextField percentEntry = new IntegerTextField( 0 );


        private JRadioButton radio3 = new JRadioButton();

        private ETextArea text3 = new ETextArea( ResMgr.getMessage( CLASS, 78294, "Invoke Approximation Wizard to edit the configuration of the approximation." ) );


        /**
         * The default percentage and point count are shown in the entry fields and restored when a
         * field is cleared.
         */
        private long percentValue = 15;

        private long nPointsValue = 10;


        public ReInitializationPanel()
        {
            super.setLayout( new GridBagLayout() );

            super.add( label, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0,
                                                      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 15, 30, 15, 30 ), 0, 0 ) );

            super.add( radio1, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 0, 30, 0, 0 ), 0, 0 ) );
            super.add( text1, new GridBagConstraints( 1, 1, 2, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 3, 0, 0, 10 ), 0, 0 ) );
            super.add( label1, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 5, 0, 0 ), 0, 0 ) );
            super.add( nPointsEntry, new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             new Insets( 10, 10, 0, 10 ), 0, 0 ) );
            super.add( radio2, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 30, 0, 0 ), 0, 0 ) );
            super.add( text2, new GridBagConstraints( 1, 3, 2, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 13, 0, 0, 10 ), 0, 0 ) );
            super.add( label2, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 5, 0, 0 ), 0, 0 ) );
            super.add( percentEntry, new GridBagConstraints( 2, 4, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             new Insets( 10, 10, 0, 10 ), 0, 0 ) );
            super.add( radio3, new GridBagConstraints( 0, 5, 1, 1, 0.0, 1.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 30, 0, 10 ), 0, 0 ) );
            super.add( text3, new GridBagConstraints( 1, 5, 2, 1, 1.0, 1.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 13, 0, 0, 10 ), 0, 0 ) );

            nPointsEntry.setColumns( 6 );
            nPointsEntry.setValue( nPointsValue );
            nPointsEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the field restores the last accepted point count rather than
                    // leaving it empty.
                    if(nPointsEntry.getText().equals( "" )) nPointsEntry.setValue( nPointsValue );
                    else
                    {
                        try
                        {
                            long newValue = nPointsEntry.getValue();
                            // The warning counts values for every input and output parameter. For
                            // example, 10 inputs plus 5 outputs with 20000 points gives 300000
                            // values and triggers the warning. The value is still accepted after
                            // the warning.
                            long totalPoints = (inputParms.size()+outputParms.size())*newValue;
                            if( totalPoints > 200000 )
                            {
                                JOptionPane.showMessageDialog( ReInitializationPanel.this, ResMgr.getMessage( CLASS, 17339, "Warning: The entered number of points ({0}) will result in {1} additional values in the data matrix. \nUsing a very large number of data points may lead to a slow system performance \nor Out Of Memory errors.", new Long( newValue ), new Long( totalPoints ) ), ResMgr.getMessage( CLASS, 65447, "Warning: Value Maybe Too Large" ), JOptionPane.WARNING_MESSAGE );
                            }
                            nPointsValue = newValue;
                        }
                        catch( IException e )
                        {
                            ExceptionHandler.showSystemError( ReInitializationPanel.this, e, new IString( CLASS, 32359, "Failed when validating number of points" ) );
                        }
                    }
                }
            } );

            percentEntry.setColumns( 6 );
            percentEntry.setValue( percentValue );
            percentEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the field restores the last accepted percentage.
                    if(percentEntry.getText().equals( "" )) percentEntry.setValue( percentValue );
                    else
                    {
                        long newValue = percentEntry.getValue();
                        // At 100% each side would move inward by half the width, collapsing every
                        // range to a single value, so only values below 100 are kept. A rejected
                        // value reverts to the last accepted one.
                        if( newValue >= 100 )
                        {
                            JOptionPane.showMessageDialog( ReInitializationPanel.this, ResMgr.getMessage( CLASS, 93593, "Range reduction percentage must be below 100." ), ResMgr.getMessage( CLASS, 90113, "Invalid Value" ), JOptionPane.ERROR_MESSAGE );
                            percentEntry.setValue( percentValue );
                        }
                        else
                        {
                            percentValue = newValue;
                        }
                    }
                }
            } );

            ButtonGroup group = new ButtonGroup();
            group.add( radio1 );
            group.add( radio2 );
            group.add( radio3 );

            label.setLabelMode();
            text1.setLabelMode();
            text2.setLabelMode();
            text3.setLabelMode();

            radio1.setSelected( true );
        }


        public boolean applyChanges() throws EWizardException
        {
            // With the wizard option chosen, nothing is changed and false is returned. The other
            // two options return true.
            if(radio3.isSelected()) return false;
            if(radio1.isSelected())
            {
                // Option 2 keeps the existing points and adds nPoints random points with seed 0.
                // Option 3 replaces the points after the ranges are reduced.
                samplingDatasetOption = 2L;
                // The point count is read straight from the entry field.
                nPoints = nPointsEntry.getValue().intValue();
                randomUseNumPoints = true;
                randomSeed = 0;
            }
            else if(radio2.isSelected())
            {
                samplingDatasetOption = 3L;
            }
            try
            {
                // A non-zero sampling type is switched to 0 with range-based sampling. The new
                // From/To ranges are taken from the actual spread of the existing sampling inputs,
                // and radio2 additionally shrinks them.
                if(samplingType != 0)
                {
                    samplingType = 0;
                    randomUseRangeForSampling = true;
                    // Sampling inputs are read from the model only if they have not already been
                    // loaded.
                    if( samplingInputsAll == null ) samplingInputsAll = restoreSamplingVals("SamplingPoints", "InputValsAsString");
                    samplingMinInputVals = new double[nIn];
                    samplingMaxInputVals = new double[nIn];
                    for( int i = 0;i < nIn;++i )
                    {
                        // Each input starts at the extreme opposite values so the first sampling
                        // point sets both its minimum and its maximum. If there are no sampling
                        // points, these starting values are what ends up written to From and To.
                        samplingMinInputVals[i] = Double.MAX_VALUE;
                        samplingMaxInputVals[i] = -Double.MAX_VALUE;
                    }
                    // determine the range of each input over all sampling points
                    for( int i = 0, k = 0;i < samplingInputsAll.length;++i,++k )
                    {
                        if(k >= nIn) k = 0;
                        if( samplingInputsAll[i] < samplingMinInputVals[k] ) samplingMinInputVals[k] = samplingInputsAll[i];
                        if( samplingInputsAll[i] > samplingMaxInputVals[k] ) samplingMaxInputVals[k] = samplingInputsAll[i];
                    }
                    // Only the delete-and-reduce option shrinks the ranges derived from the data.
                    if( radio2.isSelected() )
                    {
                        for( int i = 0;i<nIn;++i )
                        {
                            double del = samplingMaxInputVals[i] - samplingMinInputVals[i];
                            // Each side moves inward by half the percentage, so the range shrinks
                            // by percentValue percent in total. For min 0, max 10 and 20%, del is
                            // 10 and each side moves by 1, giving [1, 9]. del is a double, so the
                            // division by 200 is not integer division.
                            samplingMinInputVals[i] += del * percentValue / 200;
                            samplingMaxInputVals[i] -= del * percentValue / 200;
                        }
                    }
                    int k = 0;
                    Collection reFromAll = null;                           
                    for( Iterator i = inputParms.iterator(); i.hasNext(); )
                    {
                        AssocParm par = (AssocParm)i.next();
                        Attr fromAttr = par.getAttr( "From" );
                        // A parameter with no From attribute gets copies of the
                        // "RandomAttributesRange" attributes, so that the From and To lookups
                        // below find something. The list is fetched once and cloned for each
                        // parameter, so no two parameters share an Attr instance.
                        if( fromAttr == null )
                        {
                            if(reFromAll == null) reFromAll = getAttributes( "RandomAttributesRange" );
                            for( Iterator m= reFromAll.iterator(); m.hasNext(); )
                            {
                                par.addAttr( (Attr)((Attr)m.next()).clone() );
                            }
                        }
                        // k follows the iteration order of inputParms. That order must match the
                        // column order of samplingInputsAll, and the list must hold exactly nIn
                        // parameters.
                        par.getAttr( "From" ).setValue( samplingMinInputVals[k] );
                        par.getAttr( "To" ).setValue( samplingMaxInputVals[k] );
                        ++k;
                    }
                }
                else if(radio2.isSelected())
                {
                    // With range-based sampling, the shrink is a share of the From/To width.
                    // Otherwise it is a share of each bound's absolute value.
                    if(randomUseRangeForSampling)
                    {
                        for( Iterator i = inputParms.iterator(); i.hasNext(); )
                        {
                            AssocParm par = (AssocParm)i.next();
                            Attr fromAttr = par.getAttr( "From" );
                            double a = fromAttr.getAsReal();
                            Attr toAttr = par.getAttr( "To" );
                            double b = toAttr.getAsReal();
                            double del = b - a;
                            // Same symmetric shrink as applied to the sampled data ranges. From 2
                            // to 12 with 15% becomes 2.75 to 11.25.
                            double a1 = a + del * percentValue / 200;
                            double b1 = b - del * percentValue / 200;
                            par.getAttr( "From" ).setValue( a1 );
                            par.getAttr( "To" ).setValue( b1 );
                        }
                    }
                    else
                    {
                        for( Iterator i = inputParms.iterator(); i.hasNext(); )
                        {
                            AssocParm par = (AssocParm)i.next();
                            Attr fromAttr = par.getAttr( "From" );
                            double a = fromAttr.getAsReal();
                            Attr toAttr = par.getAttr( "To" );
                            double b = toAttr.getAsReal();
                            // Without range-based sampling, each bound moves inward by a
                            // percentage of its own magnitude. For a = -10, b = 20 and 15%, this
                            // gives From = -8.5 and To = 17. A bound of 0 does not move.
                            double a1 = a + Math.abs( a ) * percentValue / 100;
                            double b1 = b - Math.abs( b ) * percentValue / 100;
                            par.getAttr( "From" ).setValue( a1 );
                            par.getAttr( "To" ).setValue( b1 );
                        }
                    }
                }
            }
            catch( Exception e )
            {
                // Any failure while reconfiguring ranges, including a missing To attribute, is
                // reported as one wizard error.
                throw new EWizardException( e, new IString( CLASS, 53976, "Could not re-configure the sampling ranges for re-initialization" ) );
            }
            return true;
        }
    }


    /**
     * Gets the error analysis panel.
     * 
     * @return ApproximationPanel the error analysis panel
     */
    public ApproximationPanel getErrorAnalysisPanel() throws SDKException
    {
        // A new panel is built on every call, and it holds no data until setDtApproximation and
        // update are called.
        return new ErrorAnalysisPanel();
    }


   // Converts sampling and error point arrays of older models into their string-based storage.
   public void modelLoaded(ProgressRange range, AssocList inputs, AssocList outputs, DtPlugin model) throws SDKException {
      try {
         // The two property lookups are cast straight to AggregateVariable, so each must resolve
         // to an aggregate. Each old array member is rewritten and then removed, so a later load
         // finds no old member and skips the conversion.
         AggregateVariable samplingPoint = (AggregateVariable)model.getPropertyByTag("SamplingPoints");
         ArrayVariable vals;
         if (samplingPoint.hasMember("InputValues")) {
            vals = samplingPoint.getArrayMember("InputValues");
            // The copy length comes from dimension 1, and values are read by flat index from 0.
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            // The string form is stored before the old member is removed. If storing throws, the
            // removal is skipped and the old array stays in place.
            this.storeSamplingVals(vData, samplingPoint, "InputValsAsString");
            samplingPoint.removeMember("InputValues");
         }

         if (samplingPoint.hasMember("OutputValues")) {
            vals = samplingPoint.getArrayMember("OutputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, samplingPoint, "OutputValsAsString");
            samplingPoint.removeMember("OutputValues");
         }

         // Error points carry a third array, ApproxValues, which sampling points do not have.
         AggregateVariable idp = (AggregateVariable)model.getPropertyByTag("ErrorPoints");
         if (idp.hasMember("InputValues")) {
            vals = idp.getArrayMember("InputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "InputValsAsString");
            idp.removeMember("InputValues");
         }

         if (idp.hasMember("OutputValues")) {
            vals = idp.getArrayMember("OutputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "OutputValsAsString");
            idp.removeMember("OutputValues");
         }

         if (idp.hasMember("ApproxValues")) {
            vals = idp.getArrayMember("ApproxValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "ApproxValsAsString");
            idp.removeMember("ApproxValues");
         }

      } catch (VariableException e) {
         // Both exception types are wrapped with the same message, so callers cannot tell which
         // step failed.
         throw new SDKException(e, new IString(CLASS, 28981, "Failed to upgrade approximation data into new format"));
      } catch (DtModelException e) {
         throw new SDKException(e, new IString(CLASS, 28981, "Failed to upgrade approximation data into new format"));
      }
   }


   public ApproximationPanel getRuntimeOptionsPanel() throws EWizardException {
      return new RuntimeOptionsPanel();
   }


   public String getErrorAnalysisDatafileName() {
      return this.errorDataFileName;
   }


   public void setErrorAnalysisDatafileName(String errorDataFileName) {
      this.errorDataFileName = errorDataFileName;
   }


   public int getErrorAnalysisType() {
      // The field is a long but is exposed as an int. Values set through the int setter round-trip
      // unchanged, while wider values stored elsewhere are truncated here.
      return (int)this.errorAnalysisMethodOption;
   }


   public void setErrorAnalysisType(int errorAnalysisType) {
      this.errorAnalysisMethodOption = (long)errorAnalysisType;
   }


   public int getErrorAnalysisDataFileStorageType() {
      return this.errorDataFileType;
   }


   public void setErrorAnalysisDataFileStorageType(int fileStorageType) {
      this.errorDataFileType = fileStorageType;
   }


   public int getNumberCrossValidationPoints() {
      // Same narrowing as the error analysis type.
      return (int)this.nCrossValidationPoints;
   }


   public void setNumberCrossValidationPoints(int n) {
      this.nCrossValidationPoints = (long)n;
   }


   public long getCrossValidationRandomSeed() {
      return this.crossValSeed;
   }


   public void setCrossValidationRandomSeed(long seed) {
      this.crossValSeed = seed;
   }


   public int getNumberRandomSamplingPoints() {
      return this.nPoints;
   }


   public void setNumberRandomSamplingPoints(int n) {
      this.nPoints = n;
   }


   public long getRandomSamplingSeed() {
      return this.randomSeed;
   }


   public void setRandomSamplingSeed(long rSeed) {
      this.randomSeed = rSeed;
   }


   public void updateInputOutputLists() throws EWizardException {
      try {
         // The expanded lists are rebuilt only when the selection changed, so otherwise they keep
         // their earlier contents. When it did change, inputParms and outputParms must be
         // non-null.
         if (this.inputOutputSelectionChanged()) {
            this.expandedInputParms = this.inputParms.expandArrays();
            this.expandedOutputParms = this.outputParms.expandArrays();
         }

      } catch (IException e) {
         throw new EWizardException(e);
      }
   }


   public boolean canExportToExcel() {
      return false;
   }


   public VariableCollection getPluginProperties() throws SDKException {
      try {
         // The runtime environment takes precedence over the design-time plugin. With neither set,
         // this returns null.
         if (this.runtimeEnv != null) {
            return this.runtimeEnv.getPropertyVarList();
         } else {
            return this.plugin == null ? null : this.plugin.getPropertyVarCollection();
         }
      } catch (IException e) {
         throw new SDKException(e);
      }
   }


   public Collection<Variable> getFileList(RuntimeEnv re, VariableCollection props) throws SDKException {
      // The list may be returned empty when neither condition below adds a file.
      ArrayList files = new ArrayList();

      try {
         // The coefficient file parameter is added only when the runtime option is true. Its tag
         // is resolved in the run context, not in the properties.
         if (props.getScalar("StoreCoeffDataRuntimeOption").getValueObj().getAsBoolean()) {
            String fParmTag = props.getScalar("StoreCoeffDataFileParmTag").getValueObj().getAsString();
            files.add(re.getContext().getScalarByTag(fParmTag));
         }

         String dataFileParm;
         switch ((int)props.getScalarByTag("Sampling Method").getValueObj().getAsInt()) {
            case 1:
            case 3:
               dataFileParm = props.getScalarByTag("DataFileParmTag").getValueObj().getAsString();
               int selectedOption = (int)props.getScalarByTag("DataFileType").getValueObj().getAsInt();
               // A data file is added only for sampling methods 1 or 3 combined with data file
               // type 2.
               if (selectedOption == 2) {
                  files.add(re.getContext().getScalarByTag(dataFileParm));
               }
               break;
            default:
               break;
         }

         return files;
      } catch (Throwable e) {
         throw new SDKException(e, new IString(CLASS, 97421, "Failed to build approximation file list."));
      }
   }


   public abstract HashMap<String, Object> getTechniqueOptions() throws SDKException;


   public abstract void setTechniqueOptions(HashMap<String, Object> options) throws SDKException;


   public class RuntimeOptionsPanel extends AbstractApproxPanel {

      private ECheckBox chkBoxStoreCoeffDataOption;


      public String getTitle() throws EWizardException {
         return ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 54600, "Runtime Options");
      }


      public RuntimeOptionsPanel() {
         this.setLayout(new GridBagLayout());
         ETextArea surrogateInfo = new ETextArea(ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 8103, "If the approximation is initialized or updated (re-initialized) at run time and the coefficient data is needed for custom postprocessing or for preserving in the database you can use the following option to store coefficient data every time when the approximation is initialized."));
         surrogateInfo.setLabelMode();
         // The parameter name is formatted into the label once, at construction, so a later change
         // to the name is not shown.
         this.chkBoxStoreCoeffDataOption = new ECheckBox(ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 542, "Store coefficient data in file parameter named \"{0}\"", new Object[]{SamplingApproximationTechnique.this.storeCoeffDataFileParmName}));
         // Anchor 12 is NORTHEAST and fill 2 is HORIZONTAL.
         this.add(surrogateInfo, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 12, 2, new Insets(25, 10, 0, 10), 0, 0));
         this.add(this.chkBoxStoreCoeffDataOption, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 12, 2, new Insets(15, 20, 0, 10), 0, 0));
         // This empty panel takes all the extra space through weights of 1.0, which keeps the two
         // rows above pinned to the top.
         this.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, 12, 1, new Insets(0, 0, 0, 0), 0, 0));
      }


      /**
       * This is a final page: the wizard can finish here but cannot advance.
       */
      public boolean isNextable() throws EWizardException {
         return false;
      }


      public boolean isFinishable() throws EWizardException {
         return true;
      }


      public void update() throws EWizardException {
         this.chkBoxStoreCoeffDataOption.setSelected(SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption);
      }


      public boolean applyChanges() throws EWizardException {
         // The changesMade flag is set only when the checkbox differs from the stored option, so
         // an untouched page does not mark the model changed. The superclass apply always runs.
         if (this.chkBoxStoreCoeffDataOption.isSelected() != SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption) {
            SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption = this.chkBoxStoreCoeffDataOption.isSelected();
            this.changesMade = true;
         }

         return super.applyChanges();
      }
    }
}
