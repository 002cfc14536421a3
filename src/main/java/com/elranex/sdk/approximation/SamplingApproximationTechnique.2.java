package com.elranex.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.model.AttrImpl;
import java.io.File;
import java.util.Iterator;

/**
 * Holds the sampling and error-analysis settings of an approximation and writes them to plugin
 * properties and component parameters in store.
 */
public abstract class SamplingApproximationTechnique extends
        AbstractApproximationTechnique {
    
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    
    /**
     * Prefix of the display name given to the initialization data file parameter. The text is
     * looked up through ResMgr, with this English default.
     */
    private static final String DATA_FILE_PARAMETER_NAME_PREFIX =
        ResMgr.getMessage(CLASS, 87471, "Initialization Data for ");
    
    /**
     * Technique Properties:
     */
    protected int nPoints = 0;
    /**
     * Sampled values flattened into one array. Set to null whenever the stored sampling data is
     * discarded.
     */
    protected double[] samplingInputsAll = null;
    protected double[] samplingOutputsAll = null;
    
    protected int nErrorPoints = 0;
    /**
     * Error-analysis counterpart of the sampling arrays. Set to null whenever the error data is
     * discarded.
     */
    protected double [] errorInputsAll = null;
    protected double [] errorOutputsAll = null;
    
    protected int samplingType = 0;
    protected int errorSamplingType = 0;
    protected boolean randomUseNumPoints = true;
    protected boolean errorUseNumPoints = true;
    protected long randomSeed = 0;
    protected long errorSeed = 0;
    protected long crossValSeed = 0l;
    protected long samplingTime = 0;
    protected long errorTime = 0;
    protected long samplingTimeUnits = 0;
    protected long errorTimeUnits = 0;
    protected String dataFileName = "";
    protected String errorDataFileName = "";
    protected String fileParmTag = "";
    protected ScalarVariable fileParmVar = null;
    protected String errorFileParmTag = "";
    protected int dataFileType = 0;
    protected int errorDataFileType = 0;
    protected AssocList inputParms = null;
    protected AssocList outputParms = null;
    /**
     * Must not be null when samplingType is 2, because store uses it then.
     */
    protected DOEPlan doePlan = null; // sampling method = DOE
    /**
     * Must not be null when errorSamplingType is 2, because store uses it then.
     */
    protected DOEPlan errorDoePlan = null;
    protected AggregateVariable doeSetupAggregate = null;
    protected AggregateVariable errorDoeSetupAggregate = null;
    protected boolean randomUseRangeForSampling = true;
    protected boolean updateBaselines = true;
    protected long samplingDatasetOption = 0;
    protected long errorAnalysisMethodOption = 0L;
    protected long errorDatasetOption = 0;
    protected long nCrossValidationPoints = 0l;
    protected boolean executeInParallel = true;
    protected boolean storeCoeffDataRuntimeOption = false;
    protected String storeCoeffDataFileParmTag = "";
    protected String storeCoeffDataFileParmName = "";
    protected String storeCoeffDataFileName = "Approximation_Coefficient_Data.txt";

    
    /**
     * Previous inputs and outputs, compared on store to determine
     * whether datasets are tossed
     */
    private AssocList originalInputs;
    /**
     * Lists from the previous store. A difference from inputParms or outputParms discards both the
     * sampling and the error datasets.
     */
    private AssocList originalOutputs;
    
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
            DtComponent comp = (DtComponent) approx.getParentComponent();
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
                                1, 1, null, 
                                null);
                }
                
                // set up the data from its FileValueType
                FileValueType dataFileParmValTypeImpl = 
                    (FileValueType) dataFileParm.getValueObj();
                dataFileParmValTypeImpl.setDataType("text/plain");
                dataFileParmValTypeImpl.setToOption(5);
                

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
                                2, 1, null, null);
                }
                
                // set up the data from its FileValueType
                FileValueType dataFileParmValTypeImpl = 
                    (FileValueType) dataFileParm.getValueObj();
                dataFileParmValTypeImpl.setDataType("text/plain");
                dataFileParmValTypeImpl.setToOption(5);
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
                            2, 1, null, null);
            }
            
            // set up the data from its FileValueType
            FileValueType dataFileParmValTypeImpl = 
                (FileValueType) dataFileParm.getValueObj();
            // The tag is built the same way as the sampling tag, with the prefix
            // "ErrorDataForApproximation_".
            dataFileParmValTypeImpl.setDataType("text/plain");
            dataFileParmValTypeImpl.setToOption(5);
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

            DtComponent comp = (DtComponent) approx.getParentComponent();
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
                                1, 2,
                                null, null);
                }

                // set up the data for the output File parameter
                FileValueType storeCoeffDataFileValTypeImpl = 
                   (FileValueType)storeCoeffDataFileParm.getValueObj();
                
                // set up the ValueType if it has no option yet
                if (storeCoeffDataFileValTypeImpl.getToOption() == 0) {
                    // Options are applied only while the value type has no option yet, so settings
                    // made later on an existing parameter survive repeated stores.
                    storeCoeffDataFileValTypeImpl.setToOption(11);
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
            (DtScalarVariable) DtModelManager.createScalarVariableByTag("Baseline",
                                                                        "com.elranex.datatype.Real",
                                                                        2,
                                                                        4,
                                                                        null, null);
           // The ranks 1 to 5 set the order of the baseline members in the Approximation view.
           blMember.setViewData("Approximation", "rank", "1");
           baseline.addMember(blMember);
           
           DtScalarVariable lbMember = 
            (DtScalarVariable) DtModelManager.createScalarVariableByTag("Lower", "com.elranex.datatype.Real",
                                                                        2,
                                                                        4,
                                                                        null, null);
           // The default bounds are -10 and 10, with Relation "%" and Range "...".
           lbMember.getValueObj().setValue(-10.0);
           lbMember.setViewData("Approximation", "rank", "2");
           baseline.addMember(lbMember);
              
           DtScalarVariable ubMember = 
            (DtScalarVariable) DtModelManager.createScalarVariableByTag("Upper", "com.elranex.datatype.Real",
                                                                        2,
                                                                        4,
                                                                        null, null);
           ubMember.getValueObj().setValue(10.0);
           ubMember.setViewData("Approximation", "rank", "3");
           baseline.addMember(ubMember);
           
           DtScalarVariable relMember = 
            (DtScalarVariable) DtModelManager.createScalarVariableByTag("Relation", 
                                                                        "com.elranex.datatype.String",
                                                                        2,
                                                                        4,
                                                                        null, 
                                                                        "com.elranex.limit.Discrete");
           relMember.getValueObj().setValue("%");
           relMember.setViewData("Approximation", "rank", "4");
           relMember.getLimit().setAllowedValues(new String[]{"%", "diff"});
           baseline.addMember(relMember);
           
          // Range
          DtScalarVariable rangeMember = 
              (DtScalarVariable) DtModelManager.createScalarVariableByTag("Range", "com.elranex.datatype.String",
                                                                        2, 4,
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
}
