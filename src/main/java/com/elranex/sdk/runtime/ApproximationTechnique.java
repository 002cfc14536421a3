/*
 * Adds approximation work to the Plugin lifecycle of initialize, repeated preExecute and
 * postExecute, then destroy. The methods group by their arguments. Configuration methods take the
 * model's DtPlugin and DtApproximation with AssocList option lists. Run-time methods take an
 * ApproxEnv with variables. Sampling methods take options, component data and variables. The
 * standalone pair works only on plain arrays. Wizard panels are supplied through
 * ApproximationPanel getters that can throw EWizardException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.approximation.ApproxEnv;
import com.elranex.sdk.approximation.ApproximationPanel;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * @exclude
 *
 */
public interface ApproximationTechnique extends Plugin {
    String getName();
    /**
     * Gets its variables from the caller's RuntimeEnv and VariableCollection and returns them as
     * Variable objects rather than as paths.
     */
    Collection<Variable> getFileList(RuntimeEnv runtimeEnv, VariableCollection variables)
            throws SDKException;
    String getDisplayName();
    /**
     * configure, store and getNumberOfInitializeRuns all take the same four arguments: the plugin,
     * the component, the technique data and the attribute info.
     */
    void configure(DtPlugin plugin, DtApproximation component,
            AssocList techniqueData, AssocList attributeInfo) throws SDKException;
    /**
     * Takes both the outgoing and the incoming technique, so data can be carried across when one
     * technique replaces another on the same component.
     */
    void transferData(DtPlugin oldTechnique,
            DtPlugin newTechnique) throws SDKException;
    void store(DtPlugin plugin,
            DtApproximation component, AssocList techniqueData,
            AssocList attributeInfo) throws SDKException;
    Collection getInputAttributes() throws SDKException;
    Collection getOutputAttributes() throws SDKException;
    /**
     * This overload works through a VariableCollection and returns nothing, while the overload
     * below maps one double array of inputs to a returned double array.
     */
    void evaluate(ApproxEnv approxEnv, VariableCollection variables)
            throws SDKException, RtException;
    double[] evaluate(ApproxEnv approxEnv, double [] values)
            throws SDKException, RtException;
    /**
     * Inputs and outputs are passed as separate collections, unlike evaluate, which takes a single
     * collection.
     */
    boolean isInitialized(ApproxEnv env, VariableCollection inputVariables,
											            VariableCollection outputVariables) throws SDKException;
    boolean hasSamplingData() throws SDKException;
    boolean hasErrorAnalysisData(ApproxEnv env, VariableCollection outputVariables)
    												throws SDKException;
    void initializeApprox( ApproxEnv env, VariableCollection variables )
        	throws SDKException, RtException;
  	void executeErrorAnalysis( ApproxEnv env, VariableCollection variables )
      	throws SDKException, RtException;

	void update(ApproxEnv approxEnv, VariableCollection variables)
			throws SDKException, RtException;

	/**
	 * This is the only run-time step here that takes an ApproxEnv without any variables.
	 */
	void reset(ApproxEnv approxEnv) throws SDKException;

	ApproximationPanel getTechniqueOptionsPanel() throws EWizardException;

	ApproximationPanel getSamplingOptionsPanel() throws EWizardException;

	ApproximationPanel getErrorSamplingOptionsPanel() throws EWizardException;

	ApproximationPanel getInputParametersPanel() throws EWizardException;

	HashMap getErrorAnalysisData(ApproxEnv approxEnv) throws SDKException;

	String getDisplayCoeffData(AssocList techiqueOptions,
            AssocList componentData, VariableCollection variableData)
            throws SDKException;

    int getNumberOfInitializeRuns(DtPlugin plugin,
            DtApproximation component, AssocList techniqueData,
            AssocList attributeInfo) throws SDKException;

	/**
	 * This method and the two below all return a two-dimensional double array built from the same
	 * options, component data and variables triple.
	 */
	double[][] getInitializationDataPoints(AssocList techiqueOptions,
			AssocList componentData, VariableCollection variableData)
			throws SDKException;

	double[][] getErrorAnalysisDataPoints(AssocList techniqueOptions,
			AssocList componentData, VariableCollection variables)
			throws SDKException;

	double[][] getApproxOutputsErrorAnalysisDataPoints(
            AssocList techniqueOptions, AssocList componentData,
            VariableCollection variables) throws SDKException;

    void validate(List messageList, DtApproximation component,
            AssocList techniqueOptions, AssocList componentData,
            VariableCollection variableData) throws SDKException;

	/**
	 * Gives the count of panels that getCustomWizardPanel hands out by int index.
	 */
	public int getNumberOfCustomWizardPanels() throws EWizardException;

	public ApproximationPanel getCustomWizardPanel(int index)
			throws EWizardException;

	public String getInitializationPanelMessage() throws EWizardException;

	public ApproximationPanel getReinitializationPanel()
			throws EWizardException;

	/**
	 * Data points arrive as one flat double array together with numDataPoints, numVars and
	 * featureDim, instead of in a VariableCollection.
	 */
	public void initializeApproxStandalone( int numVars, int featureDim,
			double[] approxCoefficientArray,
			int numDataPoints, double[] dataPoints )
			throws SDKException;

	/**
	 * Uses the coefficient array that was filled for the standalone form, together with one point,
	 * and no ApproxEnv.
	 */
	public double[] evaluateStandalone(double[] coefficientArray,
			double[] point, double[] evaluatedParams) throws SDKException;

	/**
	 * Gets a ProgressRange, so a long load can report its progress.
	 */
	void modelLoaded(ProgressRange progress,
			AssocList techniqueOptions, AssocList componentData,
			DtPlugin plugin) throws SDKException;

	boolean canExportToExcel() throws SDKException;

	VariableCollection getPluginProperties() throws SDKException;

}
