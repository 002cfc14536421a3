package com.elranex.sdk.designdriver.techniques;

import com.elranex.frameworks.designdriver.gui.TechniqueOptionsPanel;
import com.elranex.frameworks.designdriver.parameters.AttributeImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base class for target solver techniques: it supplies a default options panel, a placeholder
 * summary and the design parameter table attributes.
 */
public abstract class AbstractTargetSolverTechnique extends AbstractDesignTechnique implements TargetSolverTechnique
{
    //Get NLS resources
    private static final transient Class CLASS = AbstractTargetSolverTechnique.class;

    /**
     * Built lazily and cached per instance; the same list object is returned on every call, so a
     * caller that modifies it changes what later calls return.
     */
    private ArrayList<Attribute> designVarAttrList  = null;
    private ArrayList<Attribute> outputConstAttrList = null;


    /************************************************************
     * Constructors
     ************************************************************/

    /**
     * Default constructor
     */
    public AbstractTargetSolverTechnique()
    {
        super();
    }


    /************************************************************
     * Methods implemented from the Plugin and PlugIn interface
     ************************************************************/

    public String getPluginTypeName()
    {
        return "Target Solver Technique";
    }


    /**
     * Returns a default Options panel for the technique options.
     * If the generic Options panel is not adequate for your Technique,
     * return a custom panel instead.
     */
    protected JPanel getDefaultOptionsPanel()
    {
        // A new panel is created on every call.
        TechniqueOptionsPanel panel = new TechniqueOptionsPanel(this);
        panel.setBorderTitle(ResMgr.getMessage(CLASS,24314,"Target Solver Options"));
        return panel;
    }

	public DtPlugin getDtPlugin()
	{
		return this.plugin;
	}


    /************************************************************
     * Public Methods of AbstractTargetSolverTechnique
     ************************************************************/
    public HashMap getResultParameterHash(TargetSolverPlan plan)
        throws DesignDriverException
    {
        return new HashMap();
    }


    /**
     *  Method that returns a summary of the technique.
     *
     *@return  The summary string that has been formatted with html
     */
    public String getSummary()  throws DesignDriverException {

        StringBuffer summaryBuf = new StringBuffer();

        // Only a heading fragment is produced here, with no html or body wrapper around it.
        summaryBuf.append("<h1 align=\"left\"><u>" +
            ResMgr.getMessage(CLASS,93188,"No summary provided for this Target Solver technique") +
            "</u></h1>");
        return summaryBuf.toString();
    }

    /**
     * Method to apply any changes made to the plugin GUI.
     */
    public void apply() throws SDKException {

        //
        // No GUI. Nothing to do.
        //
    }

    /**
     * Method that allows the plugins to provide their own implementation of
     * validation
     */
    public boolean validate(List validationIssues) throws SDKException
    {
       // Adds nothing to validationIssues and always returns true.
       return true;
    }

    //**********************************************************************
    //* Support for the design parameter table attributes
    //**********************************************************************
    /**
     * Return a list of the Attributes for a given category of Design Parameters.
     * The Attributes provide the column data of the DesignParameters table.
     */
    public ArrayList getDesignParameterAttributes (String designParamCategory, DesignPlan plan)
    {
        // Case-sensitive match; a null category throws NullPointerException.
        if (designParamCategory.equals("Design Variable"))
        {
            if (designVarAttrList == null)
            {
                AttributeImpl lowerBoundAttr = new AttributeImpl (
                    "Lower Bound",
                    ResMgr.getMessage (CLASS, 98036, "Lower Bound"),
                    "com.elranex.datatype.Real");
                AttributeImpl upperBoundAttr = new AttributeImpl (
                    "Upper Bound",
                    ResMgr.getMessage (CLASS, 14132, "Upper Bound"),
                    "com.elranex.datatype.Real");
                // Lower Bound is added before Upper Bound, and that order is kept in the returned
                // list.
                designVarAttrList = new ArrayList<> (2);
                designVarAttrList.add (lowerBoundAttr);
                designVarAttrList.add (upperBoundAttr);
            }
            return designVarAttrList;
        }
        else if (designParamCategory.equals("Output Constraint"))
        {
            if (outputConstAttrList == null)
            {
                AttributeImpl targetValAttr = new AttributeImpl (
                    "Target",
                    ResMgr.getMessage (CLASS, 79011, "Target"),
                    "com.elranex.datatype.Real");
                // Output constraints get a single Real "Target" attribute.
                outputConstAttrList = new ArrayList<> (1);
                outputConstAttrList.add (targetValAttr);
            }
            return outputConstAttrList;
        }
        else
        {
            // Not cached: a new empty list is returned for each call with any other category.
            return new ArrayList (); //No attributes for other categories
        }
    }
}
