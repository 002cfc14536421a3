package com.elranex.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ElranexIOException;
import com.elranex.common.io.IOUtil;
import com.elranex.common.utils.CRCUtil;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.SubstitutionException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.station.CompRunner;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for constructing an Approximation technique of sampling type.
 *
 * An implementation of a Plug-In Technique should consist of at least two parts:
 * A subclass of SamplingApproximationTechnique and abstract methods of the
 * IApproximationTechnique interface must be implemented for all techniques.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique {

	private static final transient Class CLASS = SamplingApproximationTechnique.class;
	
	/**
	 * Number of sampling points
	 */
	protected int nPoints=0;
	
	/**
	 * Type of sampling 0-random, 1-file, 2-design of experiments,
	 * 4-history data
	 */
	protected int samplingType=0;
		
	/**
	 * Flag of NumPoints to be used for random sampling
	 */
	protected boolean randomUseNumPoints = true;
	
	/**
	 * Name of the datafile used for sampling.
	 */
	protected String dataFileName = "";
	
	/**
	 * Tag of the datafile parameter if such exists
	 */
	protected String fileParmTag = "";

	/**
	 * Type of file resource for sampling
	 */
	protected int dataFileType = 0;
	
	
	/**
	 * Saved DOE plan used for sampling
	 */
	protected DOEPlan doePlan = null;
	
	/**
	 * Sampling Data Set Option selected in the gui.
	 */ 
	protected long samplingDatasetOption = 0;
	
	/**
	 * Error Analysis Method Option selected in the gui.
	 */ 
	protected long errorAnalysisMethodOption = 0;

	/**
	 * The DOE technique used for sampling at runtime
	 */
	protected DOETechnique runTimeDoeTechnique = null ;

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
				if (cur.getParameterRef().getStructure() == 2) {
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
				if (cur.getParameterRef().getStructure() == 2) {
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
	
	}
