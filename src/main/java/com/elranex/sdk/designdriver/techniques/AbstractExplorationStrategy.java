package com.elranex.sdk.designdriver.techniques;

import com.elranex.frameworks.designdriver.gui.TechniqueOptionsPanel;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.ExplorationPlan;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.VariableCollection;

import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

/**
 * This is an abstract base class that should be used for creating
 * exploration strategies.  It provides simplified APIs
 * that allow developers to write exploration strategy plugins.
 */
public abstract class AbstractExplorationStrategy extends AbstractDesignTechnique implements ExplorationStrategy {

    //Get NLS resources
    private static final transient Class CLASS = AbstractExplorationStrategy.class;

    /**
     * Default text is looked up through ResMgr, so it is localized; subclasses may assign their
     * own description to the inherited protected field.
     */
    {
        description = ResMgr.getMessage(CLASS,70722,"No strategy description provided");
    }


    /**
     * Default constructor
     */
    public AbstractExplorationStrategy() {
    }


    /************************************************************
     * Methods implemented from the Plugin interface
     ************************************************************/

    public String getPluginTypeName() {
        // Returned as a literal rather than through ResMgr, so this type name is the same in every
        // locale.
        return "Exploration Strategy";
    }

    /**
     * Returns a default options panel for the strategy options.
     */
    protected JPanel getDefaultOptionsPanel()
    {
        // A new panel is built on every call; nothing is cached here.
        TechniqueOptionsPanel panel = new TechniqueOptionsPanel(this);
        panel.setBorderTitle(ResMgr.getMessage(CLASS,65173,"Strategy Options"));
        return panel;
    }

	public DtPlugin getDtPlugin()
	{
		return this.plugin;
	}


    /**
     * Get the options tag that will be used in the options file.
     */
    public String getOptionsTag() {
        return "Strategy Options";
    }

    /************************************************************
     * Public Methods of AbstractExplorationStrategy
     ************************************************************/

    /**
     *  Method that returns a summary of the strategy.
     *
     *@return  The summary string that has been formatted with html
     */
    public String getSummary() throws DesignDriverException {

        StringBuffer summaryBuf = new StringBuffer();

        // The opening html and body tags here and the closing tags appended below must stay
        // paired; the localized message sits between them as a heading.
        summaryBuf.append("<html>"
            + "<body><h1 align=\"left\"><u>"
            + ResMgr.getMessage(CLASS,854,"No summary provided for this exploration strategy")
            + "</u></h1>");

        summaryBuf.append("</body></html>");
        return summaryBuf.toString();
    }

    /**
     *  Method to update the design plan for model changes.
     *  Accumulated events are passed one by one to handleModelChange.
     *  @param event Details about the model change   
     *  @return boolean whether the design plan needs refreshing based on model/optimizer changes
	 *  @throws DesignDriverException
     */
    public boolean modelChanged (DtModelEvent event) throws DesignDriverException
    {
       // If multiple events, let's call model changed on each one separately.
	    boolean refresh = false;
	    // Type 10 is handled as a batch: each event from getAccumulatedEvents() goes to
	    // handleModelChange separately, and any other type is passed through as a single event.
	    if ( event.getEventType() == DtModelEvent.MODEL_UPDATED )
	    {
	        for (DtModelEvent singleEvent : event.getAccumulatedEvents())
	        {
	            // Call the handler before OR-ing the result; writing refresh ||
	            // handleModelChange(...) would short-circuit and skip the remaining events once
	            // one asked for a refresh.
	            boolean doRefresh = handleModelChange(singleEvent);
	            refresh = refresh || doRefresh;
	        }
	    }
	    else
	    {
	        refresh = handleModelChange(event);
	    }
	    return refresh;
    }
    
    
    /**
     *  Method to update the design plan for a single model change.
     *  Subclasses should override this method if needed.
     *  @param event Details about the model change
     *  @return boolean whether the design plan needs refreshing based on model/optimizer changes
	 *  @throws DesignDriverException
     */
    protected boolean handleModelChange (DtModelEvent event) throws DesignDriverException
    {
        // Default asks for no refresh, so a batch only refreshes if an overriding handler returns
        // true.
        return false; // Don't force a refresh
    }

    /************************************************************************************************
     *  Override of default implementations in parent classes
     ************************************************************************************************/
    public void storeChanges () throws SDKException 
    {
        // Do nothing if no GUI
     }

    public HashMap getResultParameterHash (ExplorationPlan plan) throws DesignDriverException {
        // A new empty map is returned on each call, meaning this strategy reports no result
        // parameters.
        return new HashMap ();
    }

    /** Validation method for the strategy options.
     * The default implementation accepts all options.
     * 
     *  @param validationIssues  List that will be filled with the validation issues.
     *  @param parentComponent  Parent component to be used if any warning dialog boxes display
     *     that require a parent component.
     *  @return boolean value indicating whether the options are all valid or not
     *  @throws DesignDriverException
     */
    public boolean validate (List validationIssues, DtComponent parentComponent) throws DesignDriverException
    {
        // Never adds to validationIssues and never returns false.
        return true;
    }

    /************************************************************
     * Convenience Methods
     ************************************************************/
    /**
     * Indirection for exploration strategies to run the subflow in the current runtime.
     *
     * For information on the parameters and return value, see the
     * JavaDoc documentation of ExplorationPlan.executeSubflow().
     */
    public SubflowResults executeSubflow (
                ExplorationPlan plan,
                RuntimeEnv env,
                VariableCollection variables
             ) throws RtException
    {
        // The third argument is fixed to false for every call made through this helper.
        return plan.executeSubflow (env, variables, false);
    }
}
