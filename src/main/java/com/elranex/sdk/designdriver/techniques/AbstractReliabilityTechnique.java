package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.plan.ReliabilityPlanImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.RtCancelledException;
import com.elranex.sdk.vars.VariableException;

import java.util.Collection;
import java.util.List;

/**
 * This is an abstract base class that should be used for creating
 * reliability techniques.  It provides simplified APIs
 * that allow developers to write reliability technique plugins.
 *
 */

public abstract class AbstractReliabilityTechnique extends
        AbstractDesignTechnique implements ReliabilityTechnique {

    /**
     * Class key used for ResMgr and IString message lookups.
     */
    private static final transient Class CLASS
            = AbstractReliabilityTechnique.class;

    /**
     * String that identifies the view data associated with this plugin.
     */
     public static final String VIEW_DATA_NAME = "Reliability";
    
    /**
     * Default string that identifies the view data associated with this plugin.
     */
     public static final String VIEW_DATA_DEFAULT = "default";
     
    protected ReliabilityPlanImpl rbdPlan = null;
    /**
     * Starts empty rather than null so the first summaryAppend does not produce the text "null".
     */
    private String techniqueSummary = "";
    /**
     * Private and never assigned in this class, so executesInParallel() always returns false.
     */
    private boolean executesInParallel = false;

    /**
     * Default constructor
     */
    public AbstractReliabilityTechnique() {
        super();
    }

    /************************************************************************************************
     *  Abstract methods to be implemented from the PlugIn interface
     ************************************************************************************************/
    public String getPluginTypeName() {
        return "Reliability Technique";
    }

    /************************************************************************************************
     *  Methods to be implemented from the DesignTechnique interface
     ************************************************************************************************/
    public String[] getValidDesignParameterDataTypes(String designParamType)
            throws DesignDriverException
    {
        String[] dataTypes;
        //
        // For design variables the valid data types are real, integer and string
        // For other categories the valid data types are real and integer
        //
        if (designParamType.equals("Design Variable")){
            dataTypes = new String[3];
            dataTypes[0] = "com.elranex.datatype.Real";
            dataTypes[1] = "com.elranex.datatype.Integer";
            dataTypes[2] = "com.elranex.datatype.String";
        }else{
            dataTypes = new String[2];
            dataTypes[0] = "com.elranex.datatype.Real";
            dataTypes[1] = "com.elranex.datatype.Integer";
        }
        return dataTypes;
    }

    /**
     *  Method that returns the valid data modes
     *  for a particular category of design parameter.
     *
     *  @param designParamCategory  Design parameter category: for example, "Random Variable"
     *  @throws DesignDriverException
     */
    public int[] getValidDesignParameterModes(String designParamCategory) throws DesignDriverException {
        int [] validModes;
        // Unlike getValidDesignParameterDataTypes, categories here are matched ignoring case. Mode
        // 3 is allowed for both categories; 1 only for random variables and 2 only for responses.
        if( designParamCategory.equalsIgnoreCase("Random Variable"))
        {
            validModes = new int[2];
            validModes[0]=1;
            validModes[1]=3;
        }
        else if(designParamCategory.equalsIgnoreCase("Response"))
        {
            validModes = new int[2];
            validModes[0]=2;
	    validModes[1]=3;
        }
        else
        {
           // Any other category, including an empty string, is rejected; a null category throws
           // NullPointerException instead.
           throw new DesignDriverException(new IString(CLASS, 49913,
                    "Invalid Design Parameter category: {0}",designParamCategory));
        }
        return validModes;
    }
    /**
     * Indicates whether or not the ReliabilityTechnique can execute
     * concurrently with other ReliabilityTechniques.
     * @return True, if this ReliabilityTechnique executes concurrently
     * with other ReliabilityTechniques
     */
    public boolean executesInParallel(){
        return executesInParallel;
    }
    /**
     * This is the major Interface method that the Design Driver calls to execute a ReliabilityTechnique
     */
    public synchronized void execute(ReliabilityPlanImpl plan) throws DesignDriverException {
        // Outside the try: if preExecute throws, neither executeTechnique nor postExecute runs.
        preExecute(plan);
        try
        {
            executeTechnique(plan);
            postExecute(plan);
        }
        catch(DesignDriverException dde)
        {
            // Only a DesignDriverException wrapping RtCancelledException is swallowed; unchecked
            // exceptions propagate without postExecute being called.
            if(dde.getChildException() instanceof RtCancelledException)
            {
                //
                // Allow cancelled runs to return normally so current buffered
                // up results can still be processed
                //
                postExecute(plan);
            }else
            {
                //
                // Throw other exceptions
                //
                throw dde;
            }
        }
    }

    /**
     * Implemented by techniques to execute the algorithm logic
     */
    protected abstract void
       executeTechnique(ReliabilityPlanImpl plan) throws DesignDriverException;

    /**
     * This method updates the mean values of input variables with
     * values from plan for probabilistic techniques
     */
    public void updateRandomVariableMeanValues(ReliabilityPlanImpl plan)throws DesignDriverException {

        PlanResults planResults = plan.getPlanResults();

        //
        // Get mean values from results
        //
        for(RandomVariable randomVariable: (Collection<RandomVariable>) plan.getRandomVariables())
        {
            DoubleArrayList runResults = planResults.getRunResults(randomVariable.getName());
            //
            // If there are no results, then do nothing
            //
            if (runResults == null)
            {
                // Skips this variable and continues with the remaining ones.
                continue;
            }
            // The first run result is taken as the new mean.
            randomVariable.setMean(runResults.get(0));
        }
    }

    public double getReliability(Response response, String reliabilityName) throws DesignDriverException {
        // Default reports 0.0 for every response and reliability name.
        return 0.0;
    }

    /**
     * This method sets the value of the technique option.
     *@param key Name of the option to be set
     *@param value Value to be set to the option
     *@throws DesignParameterException Exception is thrown if the option value cannot be set
     */
    protected void setTechniqueOption (String key, int value)
    throws DesignParameterException {
        // The option named by key must exist in the parent's options.
        super.getOption(key).setValue(value);
    }

    /**
     * This method returns the technique option for the given parameter.
     * @param key Key for which the option is to be returned
     * @return Returns the option as an integer
     */
    protected int getTechniqueOptionAsInteger (String key)
    throws VariableException {
        return super.getOption(key).getAsInt();
    }

     /**
      * This method returns the technique option for the given parameter.
      * @param key Key for which the option is to be returned
      * @return Returns the option as a double
      */
    protected double getTechniqueOptionAsDouble (String key)
    throws VariableException {
        return super.getOption(key).getAsReal();
    }

    /**
      * This method returns the technique option for the given parameter.
      * @param key Key for which the option is to be returned
      * @return Returns the option as a boolean
      */
    protected boolean getTechniqueOptionAsBoolean (String key)
    throws VariableException {
        return super.getOption(key).getAsBoolean();
    }

    /**
      * This method returns the technique option for the given parameter.
      * @param key Key for which the option is to be returned
      * @return Returns the option as a string
      */
    protected String getTechniqueOptionAsString (String key)
    throws VariableException {
        return super.getOption(key).getAsString();
    }


   /**
     *  Adds a String text to the technique summary
     */
    protected void summaryAppend (String summaryString) {
        // Plain concatenation; callers must supply any spacing or line breaks themselves.
        techniqueSummary += summaryString;
    }

    public String getSummary() throws DesignDriverException {
        return "";
    }

    /**
     *  Method to validate the plan input before the technique is run.
     *  The default implementation accepts every setup.
     */
    public boolean validateSetup(List messageList, ReliabilityPlanImpl plan, DtComponent GuiAPI)
            throws DesignDriverException {
        // Adds nothing to messageList and never returns false.
        return true;
    }


}
