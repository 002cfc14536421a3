/*
 * Reads the settings of a sampling approximation into plain fields, lets callers change them in
 * memory, and writes them back to the model in one step. initialize reads the technique's current
 * values, and each setter records a change in changesMade only when the value differs. apply then
 * switches the technique plug-in if the name changed, merges option maps, rebuilds the input and
 * output associations from name arrays, and stores everything through the technique.
 * initializeApproximation applies any pending changes and blocks until the asynchronous
 * initialization reports completion. After that, evaluate and exportCoefficientsData work on the
 * initialized approximation.
 */
package com.elranex.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.metamodel.exceptions.MetaModelNotFoundException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Interface setting HDViews approximation options using the following sequence:
 * 
 * <ul>
 * <li> ApproxAPI approxAPI = approximation.getAPI();
 * <li> calling various approxAPI methods to set options;
 * <li> approxAPI.apply(); // it is also called automatically on
 * approxAPI.intializeApproximation()
 * <li> calling approxAPI.intializeApproximation()
 * </ul>
 * 
 */
public class ApproxAPI {
    
    /**
     * Class key passed to ResMgr and IString so that each message number is looked up for this
     * class.
     */
    private static final transient Class<ApproxAPI> CLASS = ApproxAPI.class;
    
    // Supported sampling options
    public static final int SAMPLING_TYPE_RANDOM = 0;
    public static final int SAMPLING_TYPE_DATAFILE = 1;
    public static final int SAMPLING_TYPE_DOE = 2;
    public static final int SAMPLING_TYPE_REUSE = 3;
    /**
     * HISTORY is above the range setSamplingType accepts (RANDOM to REUSE), so it can only reach
     * samplingType through initialize reading it from the technique.
     */
    public static final int SAMPLING_TYPE_HISTORY = 4;
    
    // Data file types
    public static final int DATA_FILE_TYPE_SAMPLING_POINTS = 1;
    /**
     * These are the only two values setDataFileType accepts; apply uses COEFF_DATA to turn a
     * data-file sampling type into REUSE.
     */
    public static final int DATA_FILE_TYPE_COEFF_DATA = 3;
    
    // Supported data file options
    public static final int DATA_FILE_STORAGE_STATIC = 0;
    /**
     * The main data file accepts all three storage types; the error analysis data file accepts
     * only STATIC and DYNAMIC.
     */
    public static final int DATA_FILE_STORAGE_DYNAMIC = 1;
    public static final int DATA_FILE_STORAGE_FILE_PARAMETER = 2;
    
    // Supported error analysis options
    public static final int ERROR_ANALYSIS_METHOD_STD          = 1;
    /**
     * The values start at 1, so an int field left at its default 0 matches none of them;
     * errorAnalysisType stays 0 when initialize returns before reading a technique.
     */
    public static final int ERROR_ANALYSIS_METHOD_CROSSVALIDATION = 2;
    public static final int ERROR_ANALYSIS_METHOD_NONE         = 3;
    
    // Approximation option names and values for easier use of ApproxAPI.
    
    public static final String POLYNOMIAL_ORDER = "PolynomialOrder";
    // Supported polynomial orders
    public static final int POLYNOMIAL_LINEAR = 0;
    /**
     * Candidate values for the option named by POLYNOMIAL_ORDER; the option map holds Objects, so
     * the AsInteger and AsDouble getters accept either a Number or a parsable string such as "0".
     */
    public static final int POLYNOMIAL_QUADRATIC = 1;
    public static final int POLYNOMIAL_CUBIC = 2;
    public static final int POLYNOMIAL_QUARTIC = 3;
    
    /**
     * Option keys are matched by exact string, and setApproximationTechniqueOption rejects a key
     * that is not already in a non-empty option map.
     */
    public static final String TERM_SELECTION_METHOD = "TermSelectionMethod";
    // Supported term selection methods
    public static final int TERM_SELECTION_NONE = -1;
    public static final int TERM_SELECTION_SEQUENTIAL = 0;
    public static final int TERM_SELECTION_STEPWISE = 1;
    public static final int TERM_SELECTION_TWO = 2;
    public static final int TERM_SELECTION_EXHAUSTIVE = 3;
    
    public static final String TERMS_TO_SELECT = "TermsToSelect";
    
    public static final String SMOOTHING_FILTER = "SmoothingFilter"; 

    // Common approximation API members
    private DtApproximation approximation; 
    /**
     * Parent component of the approximation; updateAssocList resolves parameter names against it
     * and apply stores the rebuilt lists into it.
     */
    private DtComponent component;  
    /**
     * Plug-in the technique stores its values in; null when the approximation has no technique,
     * and replaced in apply when the technique name changes.
     */
    private DtPlugin approximationPlugin;
    /**
     * Technique instance bound to approximationPlugin through configure; apply pushes every
     * setting through it.
     */
    private SamplingApproximationTechnique approximationTechnique; 
    /**
     * Association lists read in initialize and rebuilt in place by apply from inputNames and
     * outputNames.
     */
    private AssocList inputs; 
    private AssocList outputs;
    /**
     * Canonical meta-model name of the chosen technique; apply compares it with the plug-in's
     * meta-model name to detect a switch.
     */
    private String approximationTechniqueName;
    /**
     * DATA_FILE_TYPE_* value, kept in step with samplingType by initialize and setSamplingType.
     */
    private int dataFileType;
    private String dataFileFullPathName;
    private int dataFileStorageType;
    /**
     * Full path names of the selected parameters; they stay a pending selection until apply turns
     * them into associations.
     */
    private String[] inputNames;
    private String[] outputNames;
    /**
     * Option name to value map; null until a technique is known, which makes
     * setApproximationTechniqueOption refuse to run.
     */
    private HashMap<String,Object> techniqueOptions;
    
    private int errorAnalysisType;
    /**
     * Used only when errorAnalysisType is ERROR_ANALYSIS_METHOD_STD; initialize and apply skip
     * these two otherwise.
     */
    private String errorAnalysisDataFileFullPathName;
    private int errorAnalysisDataFileStorageType;
    /**
     * Used only when errorAnalysisType is ERROR_ANALYSIS_METHOD_CROSSVALIDATION.
     */
    private int numCrossValidationPoints;
    private long   crossValidationRandomSeed;
    
    private int samplingType;
    /**
     * Point count and seed for random sampling; apply writes both whatever the sampling type is.
     */
    private int nRandomSamplingPoints;
    private long randomSamplingSeed;
        
    // changes were made to this object that require updating model
    private boolean changesMade;
    
    /**
     * Completion flag and result of one asynchronous initialization, written by the listener and
     * read by the waiting thread, both under this object's monitor.
     */
    private boolean initCompleted = false;
    private Throwable initError = null;

    // ********************************************************************
    // *************** Implementation of public methods *******************
    // ********************************************************************
    
    /**
     * Initializes ApproxAPI from the given approximation and its technique plug-in.
     */
    public void initialize(DtApproximation approx) throws SDKException {

        // Any exception other than SDKException is wrapped into an SDKException with the
        // initialization message.
        try{
            approximation = approx;
            component = approximation.getParentComponent();
            approximationPlugin = approximation.getTechniquePlugin(); 
            inputs = approximation.getInputVariables();
            outputs = approximation.getOutputVariables();
            // Set before the early returns so the field has a defined value even when no technique
            // is present.
            dataFileType = DATA_FILE_TYPE_SAMPLING_POINTS;

            // The arrays are sized from the list sizes and filled in iteration order, so
            // inputNames[i] names the i-th association.
            inputNames = new String[inputs.size()];
            int inputCount = 0;
            Iterator iter = inputs.iterator();
            while (iter.hasNext()) {
                AssocParm assocParm = (AssocParm)iter.next();
                inputNames[inputCount++] = 
                    assocParm.getParameterRef().getFullPathName();
            }

            outputNames = new String[outputs.size()];
            int outputCount = 0;
            iter = outputs.iterator();
            while (iter.hasNext()) {
                AssocParm assocParm = (AssocParm)iter.next();
                outputNames[outputCount++] = 
                    assocParm.getParameterRef().getFullPathName();
            }

            // Without a plug-in or technique instance, the method returns with only the
            // association lists, parameter names and data file type set. techniqueOptions stays
            // null, so options cannot be set until a technique name is chosen.
            if (approximationPlugin == null) {
                return;
            }
            
            // A plug-in without a runtime instance also ends here, with the same partial state as
            // the missing plug-in case.
            ApproximationTechnique instance = approximation.getTechniqueInstance();
            if (instance == null) {
                return;
            }
            
            // Only sampling techniques provide the getters used below; any other technique fails
            // here after the names are already read.
            if (!(instance instanceof SamplingApproximationTechnique)) {
                throw new SDKException(ResMgr.getMessage(CLASS, 95113,
                        "ApproxAPI can only be used for approximation techniques " + 
                        "derived from SamplingApproximationTechnique class"));
            }
            
            // configure binds the instance to this plug-in, approximation and lists, and the
            // getters below are called only after it.
            approximationTechnique = (SamplingApproximationTechnique)instance;
            approximationTechnique.configure(
                    approximationPlugin, approximation, inputs, outputs);
        
            // Stored in the same form that setApproximationTechniqueName stores, so right after
            // initialize apply sees no technique switch.
            approximationTechniqueName = approximationPlugin.getMetaModel().getName();
            
            samplingType = approximationTechnique.getSamplingType();
            nRandomSamplingPoints = approximationTechnique.getNumberRandomSamplingPoints();
            randomSamplingSeed = approximationTechnique.getRandomSamplingSeed();
            
            // Example: samplingType 3 (REUSE) gives DATA_FILE_TYPE_COEFF_DATA (3); samplingType 1
            // or any other type gives DATA_FILE_TYPE_SAMPLING_POINTS (1).
            dataFileType = (samplingType == SAMPLING_TYPE_REUSE) ? DATA_FILE_TYPE_COEFF_DATA : DATA_FILE_TYPE_SAMPLING_POINTS;
            dataFileFullPathName = approximationTechnique.getDatafileName();
            dataFileStorageType = approximationTechnique.getDataFileStorageType();
            
            // This map becomes the one that setApproximationTechniqueOption edits and that apply
            // merges into the technique's defaults.
            techniqueOptions = approximationTechnique.getTechniqueOptions();
            
            
            // Only the settings of the active analysis type are read; the fields for the other
            // type keep their earlier values, zero or null on a fresh object.
            errorAnalysisType = approximationTechnique.getErrorAnalysisType();
            if (errorAnalysisType == ERROR_ANALYSIS_METHOD_STD) {
                errorAnalysisDataFileFullPathName = approximationTechnique.getErrorAnalysisDatafileName();
                errorAnalysisDataFileStorageType = approximationTechnique.getErrorAnalysisDataFileStorageType();
            }
            else
            if (errorAnalysisType == ERROR_ANALYSIS_METHOD_CROSSVALIDATION) {
                numCrossValidationPoints = approximationTechnique.getNumberCrossValidationPoints();
                crossValidationRandomSeed = approximationTechnique.getCrossValidationRandomSeed();
            }
        } catch (SDKException ex) {
            // SDKExceptions pass through unchanged so their message survives; everything else is
            // wrapped below.
            throw(ex);
        }  catch (Exception ex) {
            throw new SDKException(ex, new IString(CLASS, 19714,
                    "Error initializing Approximation API"));
        }
    }

    /**
     * Applies all changes made through ApproxAPI to the given Plug-in.
     */
    public void apply() throws SDKException {
        try {
            // Nothing is written unless a setter recorded a change since construction or the last
            // successful apply.
            if (!changesMade) {
                return;
            }
            
            // The approximation is reset before its settings change, so a later
            // initializeApproximation builds it again instead of keeping the old state.
            if (approximation.isInitialized()) {
                approximation.reset();
            }
            
            // A switch happens when there is no plug-in yet or when the chosen name differs from
            // the current plug-in's meta-model name.
            if (approximationPlugin == null || 
                !approximationTechniqueName.equals(approximationPlugin.getMetaModel().getName())) {
                
                // The new plug-in and its instance are read back from the approximation after
                // setTechniqueType, while approximationPlugin still refers to the old one for
                // transferData.
                approximation.setTechniqueType(approximationTechniqueName, Version.LATEST);
                DtPlugin pluginToStoreValuesIn = approximation.getTechniquePlugin();
                
                // A technique that is not a SamplingApproximationTechnique fails on this cast and
                // is reported through the generic wrapper below.
                approximationTechnique = 
                    (SamplingApproximationTechnique)approximation.getTechniqueInstance();
                
                // carry data over from the previous technique plug-in
                if (approximationPlugin != null) {
                    approximationTechnique.transferData(approximationPlugin,
                            pluginToStoreValuesIn);
                }
                // From here on the fields refer to the new plug-in, and configure binds the new
                // instance to it before any setter is called.
                approximationPlugin = pluginToStoreValuesIn;
                approximationTechnique.configure(
                        approximationPlugin, approximation, inputs, outputs);
                
            }
            
            // preserve already set options, only add default props that were not set yet
            HashMap<String,Object> newOptions = 
                approximationTechnique.getTechniqueOptions(); 
            // Settings go to the technique in a fixed order: sampling, data file, options, error
            // analysis, associations, and finally store writes them into the plug-in.
            approximationTechnique.setNumberRandomSamplingPoints(nRandomSamplingPoints);
            // the data file type tells the two data file sampling types apart
            approximationTechnique.setSamplingType((samplingType == SAMPLING_TYPE_DATAFILE || samplingType == SAMPLING_TYPE_REUSE)
                    ? (dataFileType == DATA_FILE_TYPE_COEFF_DATA ? SAMPLING_TYPE_REUSE : SAMPLING_TYPE_DATAFILE) : samplingType);
            // A DOE plan is created on every apply while DOE sampling is selected, after the
            // sampling type has been set.
            if (samplingType == SAMPLING_TYPE_DOE) {
                approximationTechnique.createDoePlan();
            }
            // Seed, file name and storage type are written for every sampling type, so values set
            // for an inactive mode still reach the technique.
            approximationTechnique.setRandomSamplingSeed(randomSamplingSeed);
            approximationTechnique.setDatafileName(dataFileFullPathName);
            approximationTechnique.setDataFileStorageType(dataFileStorageType);
            
            // Compute intersection of already set options and default options
            if (techniqueOptions != null) {
                // Defaults decide which keys exist and old values win for those keys: old
                // {PolynomialOrder=2, X=1} with defaults {PolynomialOrder=0, TermsToSelect=5}
                // gives {PolynomialOrder=2, TermsToSelect=5}, and X is dropped.
                Set<String> defaultOptionNames = newOptions.keySet();
                for(String defaultOptionName: defaultOptionNames) {
                    if (techniqueOptions.containsKey(defaultOptionName)) {
                        newOptions.put(defaultOptionName, 
                                techniqueOptions.get(defaultOptionName));
                    }
                }
            }    
            // The field now refers to the merged map, so options dropped by the merge no longer
            // appear through the getters.
            techniqueOptions = newOptions; 
            approximationTechnique.setTechniqueOptions(techniqueOptions);
            
            // As in initialize, only the settings of the selected error analysis type are written.
            approximationTechnique.setErrorAnalysisType(errorAnalysisType);
            if (errorAnalysisType == ERROR_ANALYSIS_METHOD_STD) {
                approximationTechnique.setErrorAnalysisDatafileName(errorAnalysisDataFileFullPathName);
                approximationTechnique.setErrorAnalysisDataFileStorageType(errorAnalysisDataFileStorageType);
            }
            else
            if (errorAnalysisType == ERROR_ANALYSIS_METHOD_CROSSVALIDATION) {
                approximationTechnique.setNumberCrossValidationPoints(numCrossValidationPoints);
                approximationTechnique.setCrossValidationRandomSeed(crossValidationRandomSeed);
            }
            
            // update inputs and outputs
            updateAssocList(inputs, inputNames);
            // Each list is stored into the component right after it is rebuilt, and store below
            // writes the same lists into the plug-in.
            component.storeAssocList(inputs);
            updateAssocList(outputs, outputNames);
            component.storeAssocList(outputs);
            
            // write out all changes made through ApproxAPI to plug-in
            approximationTechnique.store(
                    approximationPlugin, approximation, inputs, outputs);
            
            // Cleared only after every step succeeded; on failure it stays set, so
            // initializeApproximation runs apply again.
            changesMade = false;
        } catch (SDKException ex) {
            throw(ex);
        }  catch (Exception ex) { 
            throw new SDKException(ex, new IString(CLASS, 43812,
                        "Error updating the model using the Approximation API"));
        }
    }

    /**
     * Update associations to comply with names, reuse existing ones
     * @param assocList
     * @param names
     * @throws com.elranex.sdk.exception.SDKException
     */
    private void updateAssocList(AssocList assocList, String[] names) throws SDKException {
        // Every name is resolved into this array before the list is touched, so an unknown name
        // throws while the old associations are still in place.
        AssocParm[] assocParms = new AssocParm[names.length];
        
        try {
            // Each name is resolved relative to the component; a name that does not resolve raises
            // VarElementNotFoundException, which is reported with that name.
            for (int i = 0; i < names.length; i++){
                try {
                    VariableReference paramRef = new VariableReference(component, names[i]);
                    // An association that already refers to the parameter is reused with its
                    // settings; only newly selected parameters get a fresh AssocParm.
                    AssocParm newAssocParm = assocList.getAssocParm(paramRef);
                    if (newAssocParm == null) {
                        newAssocParm = DtModelManager.createAssocParm(paramRef);
                    }
                    assocParms[i] = newAssocParm;
                } catch (VarElementNotFoundException ex) { 
                    throw new SDKException(ex, ResMgr.getMessage(CLASS, 3868, 
                            "Invalid input parameter name: \"{0}\". Parameter must exist in the "
                            + "approximation component to be selected as approximation input or output.", names[i]));
                }
            }
            // The list is cleared and refilled in array order, so the association order follows
            // the name array and parameters left out are removed.
            assocList.removeAll();
            for (int i = 0; i < names.length; i++) {
                assocList.addAssocParm(assocParms[i]);
            }
        } catch (SDKException ex) {
            throw(ex);
        } catch (IException ex) {
            // Other model exceptions are wrapped without an added message.
            throw new SDKException(ex);
        }
        
    }
    
    /**
     * Returns Approximation Technique Name specified in the options
     */
    public String getApproximationTechniqueName() throws SDKException {
        // Null until initialize finds a technique or setApproximationTechniqueName succeeds.
        return approximationTechniqueName;
    }
    
    /**
     * Sets Approximation Technique Name. The technique is looked up by its name,
     * or else by the name or display name of a sampling approximation technique plug-in.
     * 
     * @param techniqueName sets approximation technique - used to initialize DtApproximation
     * on apply) 
     */
    public void setApproximationTechniqueName(String techniqueName) throws SDKException{
        // Repeating the current name is a no-op, so the options map and changesMade stay
        // untouched.
        if ((approximationTechniqueName != null) && 
            (approximationTechniqueName.equals(techniqueName))) {
            return;
        }
        try {
            MetaModel metamodel = null;
            try {
                // An exact meta-model lookup is tried first; only when it fails are the sampling
                // technique meta-models searched.
                metamodel = MetaModelManager.instance().lookupMetaModel(
                        techniqueName, Version.LATEST, null);
            } catch(MetaModelNotFoundException e) {
                List<MetaModel> mmList = MetaModelManager.instance()
                .browseMetaModelsByPluginTypeName("Sampling Approximation Technique");
                // The first meta-model whose display name or name matches, ignoring case, wins;
                // for example "linear fit" matches a display name "Linear Fit".
                for (MetaModel mm : mmList) {
                    if(mm.getDisplayName().equalsIgnoreCase(techniqueName)
                     ||mm.getName().equalsIgnoreCase(techniqueName)) {
                        metamodel = mm;
                        break;
                    }
                }
                // With no match the original not-found exception is rethrown and reported by the
                // catch below.
                if(metamodel == null) {
                    throw e;
                }
            }

            if (metamodel != null) {
                // The canonical meta-model name is stored instead of the caller's spelling, so
                // apply's comparison with the plug-in's meta-model name matches.
                approximationTechniqueName = metamodel.getName();
                changesMade = true;

                Plugin plugin = null;
                // The runtime instance serves only to read the new technique's default options
                // here; the approximation itself switches technique later, in apply.
                plugin = (Plugin)metamodel.getRuntimeClassInstance(Plugin.class);
                SamplingApproximationTechnique apprxTechnique = (SamplingApproximationTechnique)plugin;
                // preserve already set options, only add default props that were not set yet
                HashMap<String,Object> newOptions = apprxTechnique.getTechniqueOptions();

                // Compute intersection of already set options and default options
                if (techniqueOptions != null) {
                    // Same merge as in apply: the new technique's defaults decide which keys
                    // exist, and values already set for those keys are kept.
                    Set<String> defaultOptionNames = newOptions.keySet();
                    for(String defaultOptionName: defaultOptionNames) {
                        if (techniqueOptions.containsKey(defaultOptionName)) {
                            newOptions.put(defaultOptionName, 
                                    techniqueOptions.get(defaultOptionName));
                        }
                    }
                }    
                // Until apply runs, the option map belongs to the newly chosen technique while
                // approximationPlugin and approximationTechnique still refer to the old one.
                techniqueOptions = newOptions; 

            }
        } catch (MetaModelException ex) {
            // Every MetaModelException, including a failed lookup, is reported as no plug-in found
            // for the requested name.
            throw new SDKException(new IString(CLASS, 63564, 
                "Could not find any approximation technique plug-ins for \"{0}\" ", techniqueName));
        }
        
    }
    
    /**
     * Returns the type of the data file used to create approximation. 
     */
    public int getDataFileType() throws SDKException{
        return dataFileType;
    }
    
    /**
     * Sets type of the data file to use for approximation. 
     * @param dataFileType either DATA_FILE_TYPE_SAMPLING_POINTS or
     *  DATA_FILE_TYPE_COEFF_DATA 
     */
    public void setDataFileType(int dataFileType) throws SDKException {
        if (this.dataFileType == dataFileType) {
            return;
        }
        
        // Only the two DATA_FILE_TYPE_* values are accepted; apply uses this value only while
        // samplingType is DATAFILE or REUSE.
        if ((dataFileType == DATA_FILE_TYPE_COEFF_DATA) ||
            (dataFileType == DATA_FILE_TYPE_SAMPLING_POINTS)) {
        
            this.dataFileType = dataFileType;
            changesMade = true;
        } else {
            throw new SDKException(
                    ResMgr.getMessage(CLASS, 89342, 
                        "Invalid argument value for Data File Type: {0}. " + 
                        "Must be one of " + 
                        "DATA_FILE_TYPE_COEFF_DATA or " +
                        "DATA_FILE_TYPE_SAMPLING_POINTS.", new Integer(dataFileType)));
        }
        
    }
   
    /**
     * Returns the full path name of the data file used to create Approximation
     */
    public String getDataFileFullPathName() throws SDKException{
        return dataFileFullPathName;
    }
    
    /**
     * Sets full path name of the data file to use for approximation. 
     */
    public void setDataFileFullPathName(String dataFileFullPathName) throws SDKException{
        // A null current value never compares equal, so any call made while the path is null
        // records a change.
        if ((this.dataFileFullPathName != null) &&
            (this.dataFileFullPathName.equals(dataFileFullPathName))) {
            return;
        }
        this.dataFileFullPathName = dataFileFullPathName;
        this.changesMade = true;
    }
   
    /**
     * Returns getDataFileStorageType
     */
    public int getDataFileStorageType() throws SDKException{
        return dataFileStorageType;
    } 
    
    /**
     * Sets DataFileStorageType. Could be one of the following:
     *  DATA_FILE_STORAGE_STATIC,
     *  DATA_FILE_STORAGE_DYNAMIC,
     *  DATA_FILE_STORAGE_FILE_PARAMETER
     */
    public void setDataFileStorageType(int dataFileStorageType) throws SDKException {
        if (this.dataFileStorageType == dataFileStorageType) {
            return;
        }
        // All three DATA_FILE_STORAGE_* values are accepted here, unlike the error analysis
        // variant.
        if ((dataFileStorageType == DATA_FILE_STORAGE_DYNAMIC) ||
            (dataFileStorageType == DATA_FILE_STORAGE_FILE_PARAMETER) ||
            (dataFileStorageType == DATA_FILE_STORAGE_STATIC)) {
        
            this.dataFileStorageType = dataFileStorageType;
            changesMade = true;
        } else {
            throw new SDKException(
                    ResMgr.getMessage(CLASS, 67320,
                        "Invalid argument value for Data File Storage Type: {0}. " + 
                        "Must be one of " +
                        "DATA_FILE_STORAGE_STATIC, "+
                        "DATA_FILE_STORAGE_DYNAMIC, or "+
                        "DATA_FILE_STORAGE_FILE_PARAMETER.",
                    	new Integer(dataFileStorageType)));
        }
        
    }

    
    /**
     *  Returns the current Approximation Technique Options
     */
    public HashMap<String,Object> getApproximationTechniqueOptions() throws SDKException{
        // Returns the map itself; changes made directly to it skip validation and do not set
        // changesMade.
        return techniqueOptions;
    }

    /**
     *  Returns an unmodifiable view of the current Approximation Technique Options names
     */
    public Collection<String> getApproximationTechniqueOptionNames() throws SDKException{
        // Returns an empty list when no technique is known; otherwise a read-only view of the
        // current map's keys.
        if (techniqueOptions != null) {
            return Collections.unmodifiableSet(techniqueOptions.keySet());
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Returns string representation of the specified option
     */
    public String getApproximationTechniqueOptionAsString(String optionName) throws SDKException{
        // A missing option and an option whose value is null are both reported as invalid.
        Object optionObj = getApproximationTechniqueOption(optionName);
        if (optionObj == null) {
            throw new SDKException(ResMgr.getMessage(CLASS, 93262,
                    "Approximation technique option \"{0}\" is not valid.", 
                    new Object[]{optionName}));
        }
        return optionObj.toString();
    }

    /**
     * Returns a object of the specified option
     */
    public Object getApproximationTechniqueOption(String optionName) throws SDKException{
        // Both a null map and an unknown name give null.
        Object value = null;
        if (techniqueOptions != null) {
            value = techniqueOptions.get(optionName);
        }
        return value;
    }
    
    /**
     * Returns the double representation of the technique option. 
     *  If the opption cannot be read as a double an exception is thrown. 
    */
    public double getApproximationTechniqueOptionAsDouble(String optionName) throws SDKException{
        Object optionObj = getApproximationTechniqueOption(optionName);

        // Number values are converted directly, e.g. Integer 2 gives 2.0; other values are parsed
        // from their string form, e.g. "0.5" gives 0.5.
        if (optionObj instanceof Number) {
            return ((Number) optionObj).doubleValue();
        }

        // A missing option reaches this point as null, and the toString call inside the try turns
        // it into the same "not a valid double" error.
        try {
            return Double.parseDouble(optionObj.toString());
        } catch (Exception ex) {
            throw new SDKException(ResMgr.getMessage(CLASS, 67889,
                    "Approximation technique option \"{0}\" is not a valid double: \"{1}\".",
                    optionName, optionObj));
        }
    }
    
    /**
     * Returns the option technique option as an integer. If the opption cannot 
     * be read as an integer an exception is thrown. 
    */
    public int getApproximationTechniqueOptionAsInteger(String optionName) throws SDKException{
        Object optionObj = getApproximationTechniqueOption(optionName);

        // intValue truncates, e.g. Double 2.7 gives 2.
        if (optionObj instanceof Number) {
            return ((Number) optionObj).intValue();
        }

        // Strings must hold an integer literal: "2.0" fails parseInt and is reported as invalid.
        try {
            return Integer.parseInt(optionObj.toString());
        } catch (Exception ex) {
            throw new SDKException(ResMgr.getMessage(CLASS, 58806,
                    "Approximation technique option \"{0}\" is not a valid integer: \"{1}\".",
                    optionName, optionObj));
        }
    }
    
    /**
     * Sets the named technique option to the given value. If there is no option 
     * with the given name, an exception is thrown.
     */
    public void setApproximationTechniqueOption(String optionName, Object optionValue) throws SDKException{
        // The map exists only after a technique is known from initialize or
        // setApproximationTechniqueName.
        if (techniqueOptions == null) {
            throw new SDKException(ResMgr.getMessage(CLASS, 45927,
                    "Approximation technique option \"{0}\" " +
                    "cannot be set because a technique has not been chosen.", 
                    new Object[]{optionName}));
        } 
        // Setting the value the option already holds is a no-op and records no change.
        Object oldOptVal = techniqueOptions.get(optionName);
        if ((oldOptVal != null) && (oldOptVal.equals(optionValue))) {
            return;
        }
        // An unknown name is rejected only when the map has entries; with an empty map any name is
        // accepted and added.
        if ((oldOptVal == null) && (techniqueOptions.size() > 0)) {
            throw new SDKException(ResMgr.getMessage(CLASS, 93262,
                    "Approximation technique option \"{0}\" is not valid.", 
                    new Object[]{optionName})); 
        }
        
        // The value is stored as given, with no type check, and reaches the technique on the next
        // apply after the merge with its defaults.
        techniqueOptions.put(optionName, optionValue);
        changesMade = true;
    }
    
    /**
     * Returns error analysis type
     * @return Returns the errorAnalysisType.  Type could be one of the following:
     *  ERROR_ANALYSIS_METHOD_STD - use Additional Points Error Analysis,
     *  ERROR_ANALYSIS_METHOD_CROSSVALIDATION - use Cross-Validation Error Analysis, 
     *  ERROR_ANALYSIS_METHOD_NONE - None 
     */
    public int getErrorAnalysisType() throws SDKException {
        return errorAnalysisType;
    }

    /**
     * Sets error analysis type. Type could be one of the following:
     *  ERROR_ANALYSIS_METHOD_STD - use Additional Points Error Analysis
     *  ERROR_ANALYSIS_METHOD_CROSSVALIDATION - use Cross-Validation Error Analysis, 
     *  ERROR_ANALYSIS_METHOD_NONE - None 
     */
    public void setErrorAnalysisType(int errorAnalysisType) throws SDKException {
        if (this.errorAnalysisType == errorAnalysisType) {
            return;
        }
        // Only the three ERROR_ANALYSIS_METHOD_* values, 1 to 3, are accepted.
        if ((errorAnalysisType == ERROR_ANALYSIS_METHOD_NONE) ||
            (errorAnalysisType == ERROR_ANALYSIS_METHOD_STD) ||
            (errorAnalysisType == ERROR_ANALYSIS_METHOD_CROSSVALIDATION)) {
            

            this.errorAnalysisType = errorAnalysisType;
            changesMade = true;
        } else {
            throw new SDKException(
                    ResMgr.getMessage(CLASS, 3062,
                    		"Invalid argument value for ErrorAnalysisType: {0}. " + 
                    		"Must be one of  the following: " + 
                    		"1 (additional points), 2 (cross-validation), 3 (no error analysis).", 
                    		new Integer(errorAnalysisType)));
        }
        
    }
    
    /**
     * @return Returns the errorAnalysisDataFileFullPathName.
     */
    public String getErrorAnalysisDataFileFullPathName() throws SDKException {
        return errorAnalysisDataFileFullPathName;
    }

    /**
     * Sets value of errorAnalysisDataFileFullPathName
     * @param errorAnalysisDataFileFullPathName update errorAnalysisDataFileFullPathName.
     */
    public void setErrorAnalysisDataFileFullPathName(String errorAnalysisDataFileFullPathName) throws SDKException {
        // A null current value never compares equal, so any call made while it is null records a
        // change.
        if ((this.errorAnalysisDataFileFullPathName != null) &&
            (this.errorAnalysisDataFileFullPathName.equals(errorAnalysisDataFileFullPathName))) {
            return;
        }

        this.errorAnalysisDataFileFullPathName = errorAnalysisDataFileFullPathName;
        changesMade = true;
    }

    /**
     * @return Returns the errorAnalysisDataFileStorageType.
     */
    public int getErrorAnalysisDataFileStorageType() throws SDKException {
        return errorAnalysisDataFileStorageType;
    }

    /**
     * Sets dataFileStorageType. Should be DATA_FILE_STORAGE_STATIC or 
     * DATA_FILE_STORAGE_DYNAMIC
     * @param errorAnalysisDataFileStorageType update errorAnalysisDataFileStorageType.
     */
    public void setErrorAnalysisDataFileStorageType(int errorAnalysisDataFileStorageType) throws SDKException {
        if (this.errorAnalysisDataFileStorageType == errorAnalysisDataFileStorageType) {
            return;
        }

        // FILE_PARAMETER is rejected here although the main data file accepts it.
        if ((errorAnalysisDataFileStorageType == DATA_FILE_STORAGE_DYNAMIC) ||
            (errorAnalysisDataFileStorageType == DATA_FILE_STORAGE_STATIC)) {
        
            this.errorAnalysisDataFileStorageType = errorAnalysisDataFileStorageType;
            changesMade = true;
        } else {
            throw new SDKException(
                    ResMgr.getMessage(CLASS, 79316,
                    		"Invalid argument value for Error Analysis Data File Storage Type: {0}. " + 
                    		"Must be one of DATA_FILE_STORAGE_STATIC or DATA_FILE_STORAGE_DYNAMIC.", 
                    		new Integer(errorAnalysisDataFileStorageType)));
        }
        
    }
    
    /**
     * Initializes approximation after setting options through ApproxAPI.
     */
    public void initializeApproximation() throws SDKException {
        // Pending changes are written first, so initialization sees the settings made through this
        // API.
        if (changesMade) {
            apply();
        }
        try {
            // The component's parameter collection is handed to initialize together with the
            // listener.
            VariableCollection initParams  = component.getParameterVarCollection();

            // Inside the anonymous listener, this refers to the listener, so the outer instance is
            // captured to lock and notify on the same monitor as the waiting thread.
            final ApproxAPI owner = this;

            // Reset before each run so that a completion left from an earlier run cannot end this
            // wait.
            initCompleted = false;
            initError = null;

            // create a listener to be notified when initialization is done
            ApproxInitEventListener listener = new ApproxInitEventListener() {
                // Events of other types are ignored and leave the caller waiting.
                @Override
                public void initEvent(ApproxInitEvent event) {
                    if (event.getEventType() == ApproxInitEvent.TYPE_INIT_DONE) {
                        // Both fields are written inside the monitor, the error before the
                        // completion flag. The waiting thread reads them while holding the
                        // monitor, so it sees these values.
                        synchronized(owner) {
                            initError = event.getInitDone();
                            initCompleted = true;
                            owner.notifyAll();
                        }
                    }
                }
            };
            
            // begin (asynchronous) initialization
            synchronized(this) {
                // Initialization starts while this thread holds the monitor, so a listener on
                // another thread cannot set the flag and notify before the wait begins; a listener
                // running on this thread during the call re-enters the monitor, and the loop then
                // skips the wait.
                approximation.initialize(listener, initParams);

                // block until we're notified of completion
                while (!initCompleted) {
                    // wait releases the monitor while blocked, and the loop checks the flag again
                    // after each wake-up, including spurious ones.
                    this.wait();
                }
            }
        } catch (IException ex) {
            throw new SDKException(ex);
        } catch (InterruptedException ex) {
            // An interrupt while waiting is reported as an SDKException, without the
            // InterruptedException as cause.
            throw new SDKException(ResMgr.getMessage(CLASS, 71014, 
                    "Approximation initialization interrupted"));
        }

        if (!initCompleted) {
            throw new SDKException(ResMgr.getMessage(CLASS, 33341, 
                    "Approximation initialization interrupted."));
        } else if (initError != null) {
            // A non-null result from the listener marks a failed initialization and is passed on
            // as the cause.
            throw new SDKException(initError, "Approximation initialization failed."); 
        }
    }

    /**
     * Exports coefficients data to specified file
     * @param coeffFullPathName
     * @throws com.elranex.sdk.exception.SDKException
     */
    public void exportCoefficientsData(String coeffFullPathName) throws SDKException {
        FileOutputStream fileOutputStream = null;
        try {
            // Checked before the file is opened, so no file is created when the approximation is
            // not initialized.
            if (!approximation.isInitialized()) {
                throw new SDKException(ResMgr.getMessage(CLASS, 65139, 
                        "Approximation is not initialized, coefficients data cannot be exported."));
            }
            
            // FileOutputStream creates the file or truncates an existing one.
            fileOutputStream = new FileOutputStream(coeffFullPathName);
            
            // The coefficient text comes from the technique using the current associations and the
            // plug-in's properties; getBytes encodes it with the platform default charset.
            fileOutputStream.write(approximationTechnique.getDisplayCoeffData(inputs,outputs,
                    approximationPlugin.getPropertyVarCollection()).getBytes());
            
        } catch (SDKException ex) {
            throw(ex);
        } catch (Exception ex) {
            throw new SDKException(ex, ResMgr.getMessage(CLASS, 8082, 
                    "Failed when writing coefficients data to file \"{0}\"", coeffFullPathName));
        
        } finally {
            // A failure on close is ignored so it cannot replace an exception already thrown from
            // the try block.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ex) {
            }
        }
        
    }
    
    /**
     * Get input parameter names arrray
     * @return input parameter names
     */
    public String[] getInputParameterNames() throws SDKException {
        // A copy is returned, so callers cannot change the pending selection through the result.
        return inputNames.clone();
    }
    
    /**
     * Set input parameter names arrray
     * @param inputNames parameter names
     */
    public void setInputParameterNames(String[] inputNames) throws SDKException {
        // Arrays.equals compares contents, so an array with the same names in the same order
        // records no change; names are checked only when apply resolves them.
        if (!Arrays.equals(this.inputNames, inputNames)) {
            this.inputNames = inputNames;
            changesMade = true;
        }
    }
    
    /**
     * Get output parameter names arrray
     * @return output parameter names
     */
    public String[] getOutputParameterNames() throws SDKException{
        return outputNames.clone();
    }
    
    /**
     * Set output parameter names arrray
     * @param outputNames parameter names
     */
    public void setOutputParameterNames(String[] outputNames) throws SDKException {
        // Same rule as for inputs: only a different content or order records a change.
        if (!Arrays.equals(this.outputNames, outputNames)) {
            this.outputNames = outputNames;
            changesMade = true;
        }
    }

    /**
     * Evaluates response using approximation
     * @param inputValue input variable values
     * @return output variable values
     */
    public double[] evaluate(double[] inputValue) throws SDKException {
        try {
            // Uses whatever state the approximation has now; pending changes made through this API
            // are not applied first.
            return approximation.evaluate(inputValue);
        } catch (IException ex) {
            throw new SDKException(ex);
        }
    }

    /**
     * Get sampling-specific samling type
     * @return sampeling type
     */
    public int getSamplingType() throws SDKException {
        return samplingType;
    }

    /**
     * Sets samplingType. Should be one of SAMPLING_TYPE_RANDOM, SAMPLING_TYPE_DATAFILE,
     * SAMPLING_TYPE_DOE or SAMPLING_TYPE_REUSE.
     * @param samplingType update samplingType.
     */
    public void setSamplingType(int samplingType) throws SDKException {
        if (this.samplingType == samplingType) {
            return;
        }
        // Accepts 0 to 3 only, so SAMPLING_TYPE_HISTORY (4) is rejected.
        if (((samplingType  < SAMPLING_TYPE_RANDOM)) || 
            (samplingType > SAMPLING_TYPE_REUSE)) {

            throw new SDKException(
                ResMgr.getMessage(CLASS, 7717, 
                    "Invalid value for sampling type: {0}. "
                        + "Sampling type must one of SAMPLING_TYPE_RANDOM (={1}), " 
                        + "SAMPLING_TYPE_DATAFILE (={2}), " 
                        + "SAMPLING_TYPE_DOE (={3}), SAMPLING_TYPE_REUSE (={4})",
                        new Integer(samplingType), 
                        new Integer(SAMPLING_TYPE_RANDOM), 
                        new Integer(SAMPLING_TYPE_DATAFILE), 
                        new Integer(SAMPLING_TYPE_DOE),
                        new Integer(SAMPLING_TYPE_REUSE)));
        }
        this.samplingType = samplingType;
        // For data-file sampling the data file type follows the sampling type: 3 (REUSE) sets
        // COEFF_DATA, 1 (DATAFILE) sets SAMPLING_POINTS; RANDOM and DOE leave dataFileType
        // unchanged.
        if (samplingType == SAMPLING_TYPE_DATAFILE || samplingType == SAMPLING_TYPE_REUSE) {
            dataFileType = (samplingType == SAMPLING_TYPE_REUSE) ? DATA_FILE_TYPE_COEFF_DATA : DATA_FILE_TYPE_SAMPLING_POINTS;
        }
        changesMade = true;
    }
    
    /**
     * Get number of random sampling points. Used for random sampling
     * @return number of random sampling points
     */
    public int getNumberRandomSamplingPoints() throws SDKException {
        return nRandomSamplingPoints;
    }

    /* Set number of random sampling points. Used for random sampling
     * @param nRandomSamplingPoints number of random sampling points 
     */
    public void setNumberRandomSamplingPoints(int nRandomSamplingPoints) throws SDKException{
        // The count is not validated here; it is written to the technique on the next apply.
        if (this.nRandomSamplingPoints == nRandomSamplingPoints) {
            return;
        }
        this.nRandomSamplingPoints = nRandomSamplingPoints;
        changesMade = true;
    }

    /**
     * @return randomSamplingSeed
     */
    public long getRandomSamplingSeed() throws SDKException{
        return randomSamplingSeed;
    }

    /**
     * @param seed randomSamplingSeed to set
     */
    public void setRandomSamplingSeed(long seed) throws SDKException{
        // The seed goes to the technique on every apply, whatever the sampling type.
        if (this.randomSamplingSeed == seed) {
            return;
        }
        this.randomSamplingSeed = seed;
        changesMade = true;
    }

    /**
     * Standalone run that loads a model, prints its approximation settings, changes one option and
     * the data file, applies, initializes, exports the coefficients and saves the model.
     */
    public static void main(String argv[]) {
        try{
            
            // Standalone logon happens before any model is loaded.
            Logon.initStandalone();
            
            FileInputStream fis = new FileInputStream("C:/viewstore/sampleuser_dvl4.0/dev/unittest/models/approx_component.zmf");
            
            // The API object comes from the model's active approximation through getAPI, not from
            // direct construction.
            DtModelManager mgr = DtModelManager.createModel(fis);
            DtApproximation apprx = mgr.getRootComponent().getActiveApproximation();
            ApproxAPI apprxAPI = apprx.getAPI();
            System.out.println("Technique Name: " + apprxAPI.getApproximationTechniqueName());
            System.out.println("Sampling Type: " + apprxAPI.getSamplingType());
            System.out.println("Data File Name: " + apprxAPI.getDataFileFullPathName());
            System.out.println("Data File Storage Type: " + apprxAPI.getDataFileStorageType());
            System.out.println("Data File Type: " + apprxAPI.getDataFileType());
            System.out.println("Error Analysis Type: " + apprxAPI.getErrorAnalysisType());
            Collection<String> optionNames = apprxAPI.getApproximationTechniqueOptionNames();
            for(String optionName: optionNames){
                System.out.println("Technique Option " + optionName + ": " + 
                        apprxAPI.getApproximationTechniqueOptionAsString(optionName));
                // The option is changed only when the technique defines POLYNOMIAL_ORDER; the
                // value goes in as the string "0", which the integer getter can parse.
                if (optionName.equals(ApproxAPI.POLYNOMIAL_ORDER)){
                    apprxAPI.setApproximationTechniqueOption(ApproxAPI.POLYNOMIAL_ORDER,"0");
                }
            }
            System.out.println("Number Random Points: " + apprxAPI.getNumberRandomSamplingPoints());
            String[] names = apprxAPI.getInputParameterNames();
            System.out.println("Input Names: " + names[0] + ", "+ names[1] + "...");
            
            
            apprxAPI.setDataFileFullPathName("C:/viewstore/sampleuser_dvl4.0/dev/unittest/models/CantBeam-132-Points.txt");
            // Applied explicitly here, so the following initializeApproximation finds no pending
            // changes and only initializes.
            apprxAPI.apply();
            
            // Blocks until the asynchronous initialization reports completion, so the export below
            // sees an initialized approximation.
            apprxAPI.initializeApproximation();
            
            apprxAPI.exportCoefficientsData("c:/coeffData.txt");
            
            mgr.saveModel(new java.io.FileOutputStream("c:/ApproxAPI.zmf"));
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
}
