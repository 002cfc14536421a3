package com.elranex.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Collects sampling points for an approximation. They come from random evaluations, saved plug-in
 * properties or a data file, and are checked against the minimum number of designs.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    /** Number of sampling points to be executed. */
    protected int nPoints = 0;
    /** Number of inputs for which approximation is created. */
    protected int nIn = 0;

    /** Number of outputs for which approximation is created. */
    protected int nOut = 0;

    /** Array of all sampling inputs. */
    protected double[] samplingInputsAll = null;

    /** Array of all sampling outputs. */
    protected double[] samplingOutputsAll = null;

    /** All error sampling inputs. */
    protected double[] errorInputsAll = null;

    /** All error sampling outputs. */
    protected double[] errorOutputsAll = null;

    /** Random sampling time units. */
    protected long samplingTimeUnits = 0;

    /** Input variables for which sampling points are used. */
    protected AssocList inputParms = null;

    /** Output functions for which sampling points are used. */
    protected AssocList outputParms = null;

    /** Sampling option. */
    protected long samplingDatasetOption = 0;

    /** Optional switch to allow sequential execution. */
    protected boolean executeInParallel = true;

    /** Data file name. */
    private String fileName = "";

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
                timeInSeconds = (double) ((double) (System.currentTimeMillis() - time0)) / 1000.;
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
                timeInSeconds = (double) ((double) (System.currentTimeMillis() - time0)) / 1000.;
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

                timeInSeconds = (double) ((double) (System.currentTimeMillis() - time0)) / 1000.;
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
}
