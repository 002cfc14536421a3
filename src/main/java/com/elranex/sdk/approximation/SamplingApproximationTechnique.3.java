package com.elranex.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
	private static final transient Class CLASS = SamplingApproximationTechnique.class;

	/**
	 * samplingInputsAll holds nPoints * nIn values and samplingOutputsAll holds nPoints * nOut.
	 */
	protected int nPoints = 0;
	protected int nIn = 0;
	protected int nOut = 0;
	protected double [] samplingInputsAll = null;	// includes initial data set selected by user and runtime points
	protected double [] samplingOutputsAll = null; // includes initial data set selected by user and runtime points

	private double[] samplingMinInputVals = null;
	private double[] samplingMaxInputVals = null;
	// Options
	protected int samplingType = 0;


	protected AssocList inputParms = null;
	protected AssocList outputParms = null;
	protected DOEPlan doePlan = null;
	protected DOEPlan errorDoePlan = null;
	protected DtPlugin doePlugin = null;
	protected DtPlugin errorDoePlugin = null;
	protected AggregateVariable doeSetupAggregate = null;
	protected AggregateVariable errorDoeSetupAggregate = null;

	protected long samplingDatasetOption	= 0L;
	protected long errorAnalysisMethodOption = 0L;
	protected long errorDatasetOption = 0L;
	protected boolean executeInParallel = true;
	protected DOETechnique runTimeDoeTechnique = null;
	protected DOETechnique runTimeDoeTechniqueError = null;

	private int currentProgress = 0;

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
					// Outer passes are capped at 50. Each factor gets one more level, and the
					// count is re-read after each change. The loop stops once the target is
					// reached or when the count still equals the starting count.
					for (; numPoints < expectedPoints && i < 50; i++)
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
								s = ((AssocParm)inputParms.getAssocParmList().get(i)).getParameterRef().getFullPathName();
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

}
