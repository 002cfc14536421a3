package com.elranex.sdk.approximation;

import com.elranex.common.LicenseException;
import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.frameworks.designdriver.utils.DesignMatrix;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueStatusEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueStatusListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Approximation technique whose training and error data come from evaluated design points. The
 * data is kept as flat value strings in the SamplingPoints and ErrorPoints properties.
 */
public abstract class SamplingApproximationTechnique extends
        AbstractApproximationTechnique {

    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    protected DOEPlan doePlan = null;

    protected long samplingDatasetOption = 0L;

    protected long errorAnalysisMethodOption = 0L;

    protected long errorDatasetOption = 0L;

    protected int nPoints = 0;

    protected int nIn = 0;

    protected int nOut = 0;

    protected double[] samplingInputsAll = null;

    protected double[] samplingOutputsAll = null;

    protected int nErrorPoints = 0;

    protected double[] errorInputsAll = null;

    protected double[] errorOutputsAll = null;

    protected int samplingType = 0;

    protected boolean randomUseNumPoints = true;

    protected AssocList inputParms = null;

    protected AssocList outputParms = null;

    protected boolean executeInParallel = true;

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

                ptValsMap.put(((AssocParm)outputParms.getAssocParmList().get(iOutput))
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

}
