package com.elranex.sdk.approximation;
import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.gui.GeneralPanel;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Approximation technique built from a sampling dataset.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    /**
     * Used as the resource key for every ResMgr message in this class, including the inner panel.
     */
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    protected int nPoints = 0; //Number of sampling points.
    protected int nIn = 0; //Number of input variables.
    protected int nOut = 0; //Number of output variables.

    //Arrays of inputs/outputs containing all of the inputs/outputs defined from dataset.
    protected double[] samplingInputsAll = null;
    /**
     * Both arrays are flat and row-major. Point k's inputs are at [k*nIn, (k+1)*nIn) and its
     * outputs at [k*nOut, (k+1)*nOut).
     */
    protected double[] samplingOutputsAll = null;

    private double[] samplingMinInputVals = null; //Minimum input values from dataset.
    private double[] samplingMaxInputVals = null; //Maximum input values from dataset.

    protected int nErrorPoints = 0;

    /**
     * Same flat layout as the sampling arrays, with nErrorPoints rows.
     */
    protected double[] errorInputsAll = null;
    protected double[] errorOutputsAll = null;

    //****************** State information ******************
    // sampling info
    protected int samplingType   = 0;   // sampling type
    protected boolean errorUseNumPoints= true;    // num or time criterion for error trial runs
    protected long errorSeed = 0;         // random number seed for error trial run
    protected long crossValSeed = 0;
    protected long samplingTimeUnits = 0;
    
    protected String dataFileName = "";
    protected int dataFileType = 0;

    protected AssocList inputParms = null;
    protected AssocList outputParms = null;
    
    protected long samplingDatasetOption = 0;
    protected long errorDatasetOption = 0;

    /**
     * A value of 0 is replaced by 10 when cross-validation runs.
     */
    protected long nCrossValidationPoints = 0; // number of points for cross-validation

    protected boolean executeInParallel = true;

    private int currentProgress = 0;

    private AssocList originalInputs;
    private AssocList originalOutputs;
    private SamplingOptionsPanel samplingOptionsPanel;
        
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
    			ResMgr.getMessage(CLASS, 38351, "Sampling method:")); //"Sampling method:"
    	protected JComboBox combo1 = 
    		new JComboBox(new String[] { 
    				ResMgr.getMessage(CLASS, 72384, "Random Points"), 
    				ResMgr.getMessage(CLASS, 52002, "Data File"),
    				ResMgr.getMessage(CLASS, 92767, "DOE Matrix")}); //"DOE Matrix"

        protected CardLayout card = new CardLayout();
        protected JPanel bottomPanel = new JPanel(card);
        protected JPanel randomPanel = new JPanel();  // card
        protected JPanel radioPanel = new JPanel(new GridBagLayout()); // sub panel
        protected String SAMPLING_TYPE_RANDOM_PANEL = "SAMPLING_TYPE_RANDOM_PANEL";
        protected JPanel datafilePanel = new JPanel(); // card
        protected String SAMPLING_TYPE_DATAFILE_PANEL = "SAMPLING_TYPE_DATAFILE_PANEL";

        protected JPanel doePanel = new JPanel(); // card
        protected String SAMPLING_TYPE_DOE_PANEL = "SAMPLING_TYPE_DOE_PANEL";

        protected JPanel historyPanel = new JPanel();
        protected String SAMPLING_TYPE_HISTORY_PANEL = "SAMPLING_TYPE_HISTORY_PANEL";

        protected ETextArea randomLabel = null; //Text areas used as labels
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
        protected JButton dataFileBrowseBtn = new JButton(ResMgr.getMessage(CLASS, 57072, "Browse...")); //"Browse..."

        protected GeneralPanel gPanel = null;

        protected JRadioButton staticFileRadio =  new JRadioButton(ResMgr.getMessage(CLASS, 11017, "Static file")); //"Static file"
        protected JRadioButton dynamicFileRadio = new JRadioButton(ResMgr.getMessage(CLASS, 48626, "Dynamic file")); //"Dynamic file"
        protected ETextArea fileParameterLabel = new ETextArea();
        protected JRadioButton fileParameterRadio = new JRadioButton(ResMgr.getMessage(CLASS, 28109, "File parameter")); //"File parameter"

        protected JButton reloadFileBtn = new JButton(ResMgr.getMessage(CLASS, 63175, "Re-read File")); //"Re-read File"
        protected JLabel nDesignsLabel = new JLabel();

        protected boolean automaticMode = false;

        protected DOEPlan myDoePlan = null;
        protected DOETechnique myDoeTechnique = null;
        private int prevNumExp = 0;

        //Execute in parallel checkbox object:
        protected JCheckBox executeInParallelChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 99438, "Execute design points in parallel")); //"Execute design points in parallel"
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

        
    }

    
}
