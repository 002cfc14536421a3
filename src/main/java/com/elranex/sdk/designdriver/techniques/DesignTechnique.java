package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeListener;
import com.elranex.sdk.designdriver.parameters.DesignParameterSet;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeListener;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Value;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Every technique is also a Plugin and a listener for design parameter, parameter set and option
 * changes. Implementations must therefore handle all of those callbacks, even ones they ignore.
 */
public interface DesignTechnique extends Plugin, DesignParameterChangeListener,
	DesignParameterSetChangeListener, OptionChangeListener
{
    /**
     * Key for the collection of attributes associated with a technique.
     */
    public final static String TECHNIQUE_OPTIONS = "Technique Options";

    /**
     * Returns the name of the plugin.
     */
    public String getName();

    /**
     * Returns the display name for the plugin.
     */
    public String getDisplayName();

    /**
     * Initializes the technique from its plugin.
     * This must be invoked for every DesignTechnique plugin prior to use by the application.
     * @throws TechniqueException
     */
    public void initialize(DtPlugin dt) throws TechniqueException;

    /**
     * Stores the reference to the component that stores the plugin options and anchors that reference 
     * the plugin type.
     * @param dtComponent
     * @throws TechniqueException
     */
    public void setComponent(DtComponent dtComponent) throws TechniqueException;

    /** 
     * Returns the reference to the component that stores the plugin options and anchors that reference 
     * the plugin type.
     */
    public DtComponent getComponent();
    
    /**
     * Gets the "real" dt plugin associated with this dt technique.
     */
    public DtPlugin getPlugin();

    /**
     * The editor for technique options should be populated in the method implementation and returned by this method.
     */
    public JPanel getTechniqueOptionsPanel() throws TechniqueException;

    /**
     * Gets a custom panel defined for the technique.
     * @param name
     */
    public JPanel getCustomPanel(String name) throws TechniqueException;

    /**
     * Apply any changes to a custom panel defined for the plugin technique.
     */
    public void applyCustomPanelChanges(String name) throws TechniqueException;

    /**
     * Convenious method for returning a description of the technique.
     */
    public String getDescription();

    /**
     * Convenious method for returning an image associated with the technique.
     */
    public ImageIcon getImage();

    /**
     * Determines whether an option exists in the plugin and is available for use.
     */
    public boolean hasOption(String name);

    /**
     * Retrieves specified option from collection of options available for plugin.
     * This does not provide access to a non-option plugin attribute.
     * 
     * @param	name
     */
    public Option getOption(String name);

    /**
     * Retrieves all technique options (plugin attributes used as options).
     */
    public ArrayList getOptions();

    /**
     * Get the options which are used by the technique, returns them in a new Array list.
     */
    public ArrayList getOptionsCopy();

    /**
     * Retrieves the list of names for the technique options.
     */
    public ArrayList getOptionNames();

    /**
	 * Retrieves list of option variable names.
	 */
    public ArrayList getOptionVariables();

    /**
     * Returns default for specified option.
     */
    public Value getOptionDefaultValue(String name) throws TechniqueException;

    /**
	 * Gets the default value for a specific option.
	 */
	public Value getOptionDefaultValue(String name, ArrayList options)
		throws TechniqueException;

    /**
     * Add an option to the list.
     */
    public void addOption(Option option);

    /**
     * Updates technique option data value and applies changes.
     */
    public ValidationResult setOptionValue(String name, String value, boolean fire) throws TechniqueException;

    /**
     * Updates technique option data value and applies changes.
     */
    public ValidationResult setOptionValue(String name, double value, boolean fire) throws TechniqueException;

    /**
     * Updates technique option data value and applies changes.
     */
    public ValidationResult setOptionValue(String name, int value, boolean fire) throws TechniqueException;

    /**
     * Updates technique option data value and applies changes.
     */
    public ValidationResult setOptionValue(String name, long value, boolean fire) throws TechniqueException;

    /**
     * Updates technique option data value and applies changes.
     */
    public ValidationResult setOptionValue(String name, boolean value, boolean fire) throws TechniqueException;

    /**
     * Updates the values of the technique options.
     */
    public ValidationResult updateOptionValues() throws TechniqueException;

    /**
     * Set the option values for any technique option
     */
    public ValidationResult updateOptionValues(String name) throws TechniqueException;

    /**
     * Validates the named option and reports the outcome as a ValidationResult rather than by
     * exception.
     */
    public ValidationResult validateOption(String attributeName);

    /**
     * Validates valueStr as a candidate value for the named option. The outcome is returned as a
     * ValidationResult.
     */
    public ValidationResult validateOption(String attributeName, String valueStr);

    /**
     * Sets a design parameter set object whose design parameters are used by this technique.
     */
    public void setDesignParameters(DesignParameterSet dps);

    /**
     * Gets the design parameter set object whose design parameters are used by this technique.
     */
    public DesignParameterSet getDesignParameters();

    /**
     * Returns the attributes of the design parameters assigned to the technique.
     *
     * @param name the name of the attribute to be returned.
     * @param plan the plan whose parameters should be associated with the attributes.
     *
     * @return  the design parameter attributes of the design parameters used by this technique.
     */
    public ArrayList getDesignParameterAttributes(String name, DesignPlan plan);

    /**
     * Adds a change listener for the techniques
     */
    public void addTechniqueChangeListener(TechniqueChangeListener listener);

    /**
     * removes a change listener for the techniques
     */
    public void removeTechniqueChangeListener(TechniqueChangeListener listener);

	/**
	 * Adds a status listener to this technique. This listener will be notified
	 * of messages, warnings, and other status changes.
	 */
	public void addTechniqueStatusListener(TechniqueStatusListener listener);

	/**
	 * Removes a status listener from this technique. This listener will no
	 * longer be notified of messages, warnings, etc.
	 */
	public void removeTechniqueStatusListener(TechniqueStatusListener listener);

    /**
     * Sets the parent user interface for the technique.
     */
    public void setParentUI(Component parent);

	/**
	 * Returns an array of the valid data types this technique can handle for the
	 * parameter specified by the parameterName.
	 *
	 * @param parameterName the parameter name to check for data types.
	 *
	 * @return The valid data types.
	 *
	 * @exception DesignDriverException
	 */
	public String[] getValidDesignParameterDataTypes(String parameterName)
		throws DesignDriverException;

	/**
	 * Returns an array of the valid modes this technique can handle for the
	 * parameter specified by the parameterName.
	 *
	 * @param parameterName the parameter name to check for mode types.
	 *
	 * @return The valid modes.
	 *
	 * @exception DesignDriverException
	 */
	public int[] getValidDesignParameterModes(String parameterName)
		throws DesignDriverException;

	/**
	 * Restores options mapped to a component.
	 * @param	dtComponent
	 */
	public void restoreMappedTechniqueOptions(DtComponent dtComponent)
		throws DesignDriverException;

	/**
	 * Restores options mapped to a RuntimeEnv.
	 * @param	rtEnv
	 */
	public void restoreMappedTechniqueOptions(RuntimeEnv rtEnv)
		throws DesignDriverException;

	/**
	 * Gets an estimate of the number of design points which should be
	 * explored by this technique, given the number of initial samples.
	 */
   	public int getEstimatedNumberOfDesignPoints(int initialSamples)
		throws DesignDriverException;
}
