package com.elranex.sdk.model;

import com.elranex.sdk.approximation.ApproxAPI;
import com.elranex.sdk.approximation.ApproxError;
import com.elranex.sdk.approximation.ApproxInitEventListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.version.Version;

import java.util.HashMap;
import java.util.List;

/**
 * A design-time approximation model element.
 *
 */
public interface DtApproximation extends DtModelElement, Comparable, AssocEventListener
{

    /**
     * Implicitly public static final. Because it is a compile-time constant, its value is copied
     * into classes that use it, so those classes must be recompiled if it changes. The interface
     * also extends AssocEventListener, so an implementation receives AssocEvents through
     * assocEvent. Those events carry an AssocList, an optional AssocParm and Attr, and a reason
     * code.
     */
    public static final String APPROX_INIT_JOBNAME = "Approx Init"; // Do not localize

    /**
     * Gets the unique required ID for Approximation.
     *
     * @return String The unique ID of the Approximation.
     */
    public String getID();

    /**
     * Gets the name of the Approximation object, not necessarily unique.
     *
     * @return String The name of the Approximation object.
     */
    public String getDisplayName();

    /**
     * Sets the name of the Approximation object.
     *
     * @param name The name of the Approximation object.
     *
     * @exception DtModelException
     */
    public void setDisplayName(String name) throws DtModelException;
    
    /**
     * Returns the plugin that provides approximation technique.
     *
     * @return DtPlugin plugin that provides technique
     *
     * @exception DtModelException
     */
    public DtPlugin getTechniquePlugin() throws DtModelException;    
    
    /**
     * Get an instance of the plugin.
     * @see #getTechniquePlugin()
     * @exception DtModelException  may occur in obtaining technique's
     */
    
    public ApproximationTechnique getTechniqueInstance() throws DtModelException;

    /**
     * Releases an instance of the approximation technique plugin.
     * @see #getTechniqueInstance()
     * @exception DtModelException  may occur in releasing technique's
     */
    public void releaseTechniqueInstance() throws DtModelException;
    
    /** Set the plugin instance used for this Approximation.
     *
     * @param prim_id
     *  @param techVersion version of the plugin
     *
     * @throws DtModelException
     */
    public void setTechniqueType(String prim_id, Version techVersion) throws DtModelException;


    /** Set the plugin instance used for this Approximation.
     *  ModelElement Attributes will be updated to match PluginInfos
     *  as needed.
     *
     * @param plugInfo The plugin to assign to this Approximation.
     *
     * @exception DtModelException
     */
    public void setTechniquePlugin(DtPlugin plugInfo) throws DtModelException;

    /**
     * Sets the Approximation Technique Instance.
     * If the approximation was already active with technique instance,
     *  it will be released before this one, if necessary.
     * The technique instance will be used and owned solely by this
     *  approximation.  If technique is released from this approximation
     *  but still in use, a new instance will be fetched as necessary.
     *
     * @param techInst technique instance to be used.
     *
     * @exception DtModelException
     */
    public void setTechniqueInstance(ApproximationTechnique techInst)
        throws DtModelException;

    /**
     * Gets the list of input AssociationParameters for the Approximation.
     *
     * @return AssocList The list of inputs to the Approximation.
     *
     * @exception DtModelException
     */
    public AssocList getInputVariables() throws DtModelException;

    /**
     * Gets the list of output AssociationParameters for the Approximation.
     *
     * @return AssocList The list of outputs from the Approximation.
     *
     * @exception DtModelException
     */
    public AssocList getOutputVariables() throws DtModelException;

    /**
     * Returns mins and max values for each input parameter,
     * from last execution where Approximation was active.
     * <list>
     *  <li>[0][idx] is mins, [1][idx] is max</li>
     *  <li>Mins and max values can be used to more quickly
     *      validate input values against previous
     *      maxes without completely evaluating approximation technique.</li>
     * </list>
     *
     * @return double[][] mins and maxes indexed as outlined.
     *
     * @throws DtModelException
     */
    public double[][] getInputsMinMax() throws DtModelException;

    /**
     * Returns mins and max values for each output parameter,
     * from last execution where Approximation was active.
     * <list>
     *  <li>[0][idx] is mins, [1][idx] is max</li>
     *  <li>Mins and max values can be used to more quickly
     *      validate approximation results against previous
     *      maxes without completely evaluating approximation technique.</li>
     * </list>
     *
     * @return double[][] mins and maxes indexed as outlined.
     *
     * @throws DtModelException
     */
    public double[][] getOutputsMinMax() throws DtModelException;

    /**
     * Discards all associated data recorded via the PtApproximationExtension.
     *
     * @exception DtModelException
     */
    public void reset() throws DtModelException;

    /**
     * Tells whether the Approximation is initialized.  Simple case is,
     * if data exists, it is assumed that it is initialized.
     * @return boolean  Where true indicates that Approximation is initialized,
     *  false indicates that the Approximation needs to be initialized.
     *
     * @exception DtModelException
     */
    public boolean isInitialized() throws DtModelException;

    /** Returns the number of InitializeRuns needed for the Approximation
     * that supports <b>Design of Experiment Runs</b>, 
     * The default value is zero.
     *
     * @return int number of experiment runs needed
     *
     * @exception DtModelException
     */
    public int getNumberOfInitializeRuns()
    throws  DtModelException;

    /** Returns whether the initialized data for this Approximation includes
     * approximation error analysis data.
     * Not all APIs may support error analysis data
     *
     * @return true if approximation error analysis data is available
     *
     * @exception DtModelException
     */
    public boolean hasErrorAnalysisData()
    	throws DtModelException;

    /** Returns whether the Approximation is currently initializing
     *
     * @return true if currently initializing
     *
     * @exception DtModelException
     */
    public boolean isInitializing()
    	throws DtModelException;

    /**
     * The input variables must be in the variables collection.
     * Otherwise it should catch an exception.
     * An optional runtime exception could be thrown by the Approximation.
     * By default, if the Approximation has not yet been initialized and
     * the DataFlow for this approximation has been configured to support
     * runtime retrieval, then the runtime callback will be used to learn
     * more about initializing the approximation.
     * An optional ApproxInitEventListener is provided to hook runtime info
     * in addition to engine runtime callback.
     * This can be used to monitor progress, for instance.
     * Although the Response object has local variables
     *   to notify initialize-status, they do not add status to files.
     *
     * @param approxInitEventListener     The optional approx itz listener.
     * @param variables  The collection containing the input variables.
     *
     * @exception DtModelException
     */
    public void initialize(ApproxInitEventListener approxInitEventListener, VariableCollection variables)
        throws DtModelException, RtException;

    /** Initialize with given input and output variable values -
     *  sets values in local input/output collections.
     * @param  variables  the collection potentially containing the
     *                  input and output variables.
     *
     * @exception DtModelException
     */
    public void update(ApproxInitEventListener approxInitEventListener, VariableCollection variables)
        throws DtModelException, RtException;

    /**
     * Cancels InitzApprox.
     */
     public void cancelApproxInit()
    	throws DtModelException;

    /**
     * Evaluate the Approximation using the provided variable collection.
     * The input variables must be in the collection.
     * Otherwise it should catch an exception.
     * Exceptions thrown by the Approximation API will also be caught.
     *
     * @param variables  The collection containing the input variables.
     *
     * @exception DtModelException
     * @exception RtException
     */
    public void evaluate(VariableCollection variables)
        throws DtModelException, RtException;

    /**
     * Evaluate the Approximation using the input array of double.
     *
     * @param input  The input array of double.
     *
     * @return double[] The output array of double
     *
     * @throws DtModelException 
     * @throws RtException 
     */
    public double[] evaluate(double[] input)
        throws DtModelException, RtException;

    /**
     * Perform a standard exact analysis in place of the approximation call.
     * @param input  The input array of double.
     *
     * @return double[] The output array of double.
     *
     * @throws DtModelException 
     * @throws RtException 
     */
    public double[] evaluateExactAnalysis(double[] input)
        throws DtModelException, RtException;

    /**
     * Gets the API's approximation error data described in this object.
     *
     * @return ApproxError
     *
     * @throws IException
     */

    public ApproxError getApproxError() throws IException;
    
    /**
     * Convenience navigating for processing ApproxError to generate maps
     * of assocParms to value lists.
     * Approximation needs to have been initialized for data
     *  to be available.  Note, this method gets the current error
     *  object from the active and alive api's active
     *  Initialize Runtime.
     * Indexed by assocIO, and then param name: lists are
     *  indexed by internal observation number.
     *
     * @return glueData
     *
     * @throws IException if data is not available.
     */
    public HashMap getApproxErrorData() throws IException;
    
    /**
     * Determines whether this is a subflow Level Approximation instance - uses
     * assocParm.getParameterRef().getExecutablePath() to make this
     * determination. Uses getInputVariables(), but could get access to
     * AssocLists some other way.
     *
     * @return whether this is a sublevel approximation
     *
     * @throws DtModelException
     */
    public boolean isSubflowApproximation() throws DtModelException;

    /** Validate the approximation.
     *
     * @param messages  List of strings for processing Approximation specific messages
     *
     * @throws SDKException on system exception
     */
    public void validate(List messages)throws SDKException;

    /** Deep copy the DtApproximation contents <br>
     *
     * @throws IException  if error occurs in copy
     * @return DtApproximation
     */
    public DtApproximation copyApproximation() throws IException;

    /**
     * Gets the list of input AssociationParameters for the Approximation.
     *
     * @return The list of inputs to the Approximation.
     *
     * @throws DtModelException
     */
    public AssocList getInputVariablesCopy() throws DtModelException;
    /**
     * Gets the list of output AssociationParameters for the Approximation.
     *
     * @return The list of outputs from the Approximation.
     *
     * @throws DtModelException
     */
    public AssocList getOutputVariablesCopy() throws DtModelException;
    
    /**
     * Sets the list of input AssociationParameters for the Approximation.
     *
     * @param assocList
     *
     * @exception DtModelException
     */
    public void setInputVariables(AssocList assocList) throws DtModelException;

    /**
     * Sets the list of output AssociationParameters for the Approximation.
     *
     * @param assocList
     *
     * @exception DtModelException
     */
    public void setOutputVariables(AssocList assocList) throws DtModelException;

	/******************************************************************************
	 * This method is typically invoked by the loadModel code after all components
	 * have been added to the tree. It preforms any post-component processing 
	 * required by the description.
	 * 
	 * CAUTION SHOULD BE EXERCISED WITH RESPECT TO MODIFYING ANY VARIABLES 
	 * (DtVariable) OBJECTS OR SPECIFICALLY THE ROOT COMPONENT TREE HIERARCHY
	 * AS THIS POSSIBLY CREATE AN UNSTABLE MODEL!
	 * 
	 * This may throw a highly-context dependent error, or is there was ever a
	 * model var reference to a new dt variable, whether original or inherited.
	 * 
	 *
	 * @param progress The progress range
	 * @throws com.elranex.sdk.exception.SDKException 
	 *****************************************************************************/
    public void modelLoaded(ProgressRange progress) throws SDKException;
    
    /**
    * Gets the ApproxAPI associated with specified Approximation
    *
    * @return ApproxAPI the ApproxAPI associated
    *
    * @exception SDKException
    */
   public ApproxAPI getAPI() throws SDKException;
    
}
