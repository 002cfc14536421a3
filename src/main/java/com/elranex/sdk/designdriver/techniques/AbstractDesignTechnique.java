package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.techniques.OptionImpl;
import com.elranex.frameworks.designdriver.utils.DesignDriverUtils;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterSet;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeEvent;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.AbstractPlugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * This is the base for design techniques. It holds named options, loaded from a plugin property at
 * design time or from an environment property at run time. It also holds the linked design
 * parameters and the technique change and status listeners.
 */
public abstract class AbstractDesignTechnique extends AbstractPlugin implements DesignTechnique {
    /**
     * This is the owning class for the localized messages built in this file.
     */
    private static final transient Class CLASS = AbstractDesignTechnique.class;

    protected ArrayList techniqueOptions = new ArrayList();
    protected ArrayList internalOptions = new ArrayList();
    protected DesignParameterSet designParameters = null;
    /**
     * This is a lazily built cache of technique option names, where null means "rebuild". Only
     * addOption clears it. Changes made directly to techniqueOptions, or to the list returned by
     * getOptions(), leave it unchanged.
     */
    private ArrayList optionNames = null;
    protected String description = ResMgr.getMessage(CLASS, 28846,
            "No technique description provided");

    protected DtPlugin plugin;

    /**
     * This is true only while updateOptionValues is walking the options.
     */
    private boolean updatingTechOptions = false;
    private Component parentUI = null;

    // Technique change listeners.
    protected Vector listeners;
    protected Vector statusListeners;
    protected DtComponent component = null;

    /**
     * Get the technique name.
     * 
     * @return the name of the technique.
     */
    public String getName() {
        return metaModel.getName();
    }

    /**
     * Get the technique display name.
     * 
     * @return the display name of the technique or if not present the regular
     *         name.
     */
    public String getDisplayName() {
        String displayName = null;
        try {
            // The regular name is used only when the meta model throws. A null display name is
            // returned as null.
            displayName = metaModel.getDisplayName();
        } catch (Exception objectErr) {
            displayName = getName();
        }
        return displayName;
    }

    /**
     * Get the text description of this technique.
     * 
     * @return The technique description.
     */
    public String getDescription() {
        // try to get the description from the meta model.
        try {
            // The long description is preferred, then the short one. Whichever is found replaces
            // the stored description, so a later meta model failure returns the last value found.
            String desc = getMetaModel().getLongDescription();

            if (desc == null)
                desc = getMetaModel().getDescription();

            if (desc != null)
                description = desc;

        } catch (MetaModelException objectErr) {
        }

        return description;
    }

    /**
     * Get the list of technique options. The list returned can be quite large
     * and should therefore be treated as read-only, though this is not
     * enforced.
     * 
     * @return the options associated with this technique.
     */
    public ArrayList getOptions() {
        return this.techniqueOptions;
    }

    /**
     * Get a copy of the list of technique options as returned by getOptions().
     * The Options in the list have each been cloned.
     * 
     * @return a copy of the options associated with this technique.
     */
    public ArrayList getOptionsCopy() {
        try {
            ArrayList newOptions = new ArrayList();
            for (Option origOpt : (ArrayList<Option>) getOptions())
                newOptions.add(origOpt.clone());
            return newOptions;
        } catch (Throwable cloneErr) {
            // Clone failures reach the caller unchanged, even though they are checked exceptions,
            // because sneakyThrow rethrows them undeclared. Runtime errors are caught here as well
            // and rethrown unchanged.
            throw sneakyThrow(cloneErr);
        }
    }

    /**
     * Get an option with the given name.
     * 
     * @param optionName the option to get.
     * @return The option with the given name.
     */
    public Option getOption(String optionName) {
        // Technique options are searched before internal ones, so a technique option hides an
        // internal option with the same name.
        Option option = findOption(optionName, techniqueOptions);

        if (option == null) { // check the internal options
            option = getInternalOption(optionName);
        }

        return option;
    }

    /**
     * Get an internal option with the the given name.
     * 
     * @param optionName the option to get
     * @return The internal option with the given name.
     */
    public Option getInternalOption(String optionName) {
        return findOption(optionName, internalOptions);
    }

    private Option findOption(String optionName, ArrayList options) {
        for (Option option : (ArrayList<Option>) options) {
            // Matching ignores letter case and the first match wins. A null name matches nothing.
            if (option.getName().equalsIgnoreCase(optionName))
                return option;
        }

        return null;
    }

    /**
     * Get the list of technique options names. This operation is more efficient
     * than calling getOptions() if all that is needed are names of the options.
     * 
     * @return an ArrayList of String objects containing the names of the
     *         options associated with this technique.
     */
    public ArrayList getOptionNames() {
        // The cached list itself is returned, so a caller that changes it changes what later
        // callers see.
        if (this.optionNames == null) {
            this.optionNames = new ArrayList();
            for (Option option : (ArrayList<Option>) techniqueOptions) {
                String optionName = option.getName();
                this.optionNames.add(optionName);
            }
        }
        return this.optionNames;
    }

    /**
     * Get the list of technique options as a list of Variables. Calling this
     * method does construct a new ArrayList.
     * 
     * @return an ArrayList of ScalarVariable objects for the options associated
     *         with this technique.
     */
    public ArrayList getOptionVariables() {
        Iterator iter = techniqueOptions.iterator();
        ArrayList optionList = new ArrayList();

        while (iter.hasNext()) {
            Option optionItem = (Option) iter.next();
            optionList.add(optionItem.getVariable());
        }

        return optionList;
    }

    /**
     * Default implementation returns option default value. Derived technique
     * may override this to return modified default if it deems necessary.
     * 
     * @param optionName string containing the name of the technique option for
     *            which the default value is being requested.
     * @return A copy of the option's default value, or null if there is no
     *         such option or it could not be copied.
     * @throws TechniqueException
     */
    public Value getOptionDefaultValue(String optionName)
            throws TechniqueException {
        // The base class ignores the option map, so this gives the same result as passing one.
        return getOptionDefaultValue(optionName, null);
    }

    /**
     * Default implementation returns option default value. Derived technique
     * may override this to return modified default if it deems necessary.
     * 
     * @param optionName string containing the name of the technique option for
     *            which the default value is being requested.
     * @return A copy of the option's default value, or null if there is no
     *         such option or it could not be copied.
     * @throws TechniqueException
     */
    public Value getOptionDefaultValue(String optionName, ArrayList optionMap)
            throws TechniqueException {
        Option option = getOption(optionName);

        if (option != null) {
            try {
                // A clone is returned so callers can change it without altering the option's
                // default. A value that cannot be cloned yields null.
                return (Value) option.getDefaultValue().clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Determines if the given option is part of this technique.
     * 
     * @param optionName the options name
     * @return <i>true</i> if an option with the given name exists for this
     *         technique; <i>false</i> otherwise.
     */
    public boolean hasOption(String optionName) {
        return getOption(optionName) != null;
    }

    /**
     * Adds a new option to the list.
     * 
     * @param option the Option to be added
     */
    public void addOption(Option option) {
        // Duplicate names are not rejected. A second option with an existing name is kept but
        // never found by name, because lookup returns the first match. The list is not re-sorted
        // here.
        this.techniqueOptions.add(option);
        // Registering this object is what lets optionChanged forward value changes to the
        // technique change listeners.
        option.addOptionChangeListener(this);

        this.optionNames = null;
    }

    /**
     * Add an internal option.
     * 
     * @param option the internal option to be added.
     */
    public void addInternalOption(Option option) {
        // Internal options are not listened to, not sorted, and are left out of getOptions(),
        // getOptionNames() and getOptionVariables(). They are reachable only by name.
        this.internalOptions.add(option);
    }

    /**
     * Adds a new option to the list
     * 
     * @param optionVar The option to be added
     */
    public void addOption(ScalarVariable optionVar) {
        addOption(new OptionImpl(optionVar));
    }

    /**
     * Adds new internal options to the list.
     * 
     * @param internalVarList An array containing the names of the
     *            runtimeEnvironment variables to be added
     * 
     * @throws TechniqueException
     */
    public void addInternalOptions(String[] internalVarList)
            throws TechniqueException {
        // With a runtime environment, names it lacks are skipped. Without one, the plugin is asked
        // directly and a null result is skipped. The first failure aborts the loop, and options
        // added before it remain.
        for (int i = 0; i < internalVarList.length; i++) {

            try {
                ScalarVariable aProperty = null;

                if (this.runtimeEnv != null) {
                    if (this.runtimeEnv.hasProperty(internalVarList[i])) {
                        aProperty = this.runtimeEnv
                                .getScalarProperty(internalVarList[i]);
                    }
                } else {
                    aProperty = (ScalarVariable) plugin
                            .getProperty(internalVarList[i]);
                }

                if (aProperty != null) {
                    OptionImpl aOption = new OptionImpl(aProperty);
                    internalOptions.add(aOption);
                }

            } catch (Exception objectErr) {
                throw new TechniqueException(
                        objectErr,
                        new IString(
                                CLASS,
                                70037,
                                "Error adding internal options for technique {0}",
                                getName()));
            }
        }
    }

    /**
     * Initialize the technique. Loads the meta model for the technique and sets
     * the technique options
     * 
     * @param plugin The plugin for this technique.
     * @throws TechniqueException 
     */
    public void initialize(DtPlugin plugin) throws TechniqueException {
        // The plugin and metaModel are set before the options are loaded, because the error
        // message below calls getName(), which reads metaModel.
        this.plugin = plugin;

        try {
            this.metaModel = this.plugin.getMetaModel();
        } catch (DtModelException e) {
            throw new TechniqueException(e, new IString(CLASS, 16836,
                    "Error initializing technique"));
        }

        try {
            String attributesTag = getOptionsTag();
            // Older property names are checked first and the current tag last. The first one
            // present wins. A property found under an older name is renamed to the current tag, so
            // later loads find it directly.
            String[] tagList = new String[] { "technique attributes",
                    "TechniqueAttributes", "attributes", attributesTag };

            for (int tagNum = 0; tagNum < tagList.length; tagNum++) {
                if (this.plugin.hasProperty(tagList[tagNum])) {
                    DtAggregateVariable attributeProp = (DtAggregateVariable) this.plugin
                            .getProperty(tagList[tagNum]);

                    // if the tag we found is not the current attribute tag,
                    // drop any property already under the current tag and
                    // rename the found property to it.
                    if (!tagList[tagNum].equals(attributesTag)) {
                        // Any property already under the current tag is removed before the rename,
                        // so two properties never share that name.
                        if (this.plugin.hasProperty(attributesTag)) {
                            this.plugin.removeProperty(attributesTag);
                        }
                        attributeProp.setName(attributesTag);
                    }

                    // This appends to techniqueOptions rather than replacing it, so each call adds
                    // the members again.
                    setTechniqueOptions(attributeProp);
                    break;
                }
            }

        } catch (Exception objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 22198,
                    "Error initializing technique {0}", this.getName()));
        }
        // This runs even when no attributes property was found, so subclass setup must not assume
        // any options exist.
        initializeOptions();
    }

    /**
     * Sets the component for this technique.
     * 
     * @param dtComponent the component
     * 
     * @throws TechniqueException
     */
    public void setComponent(DtComponent dtComponent) throws TechniqueException {
        this.component = dtComponent;
    }

    /**
     * Gets the component for this technique.
     * 
     * @return component the DTComponent associated with this technique.
     */
    public DtComponent getComponent() {
        return this.component;
    }

    /**
     * At run time the same tag list is searched on the environment, but nothing is renamed. The
     * options must be loaded before the mapping restore below, because that restore iterates
     * getOptions().
     */
    public void preExecute(RuntimeEnv env) throws RtException {
        super.preExecute(env);

        String attributesTag = getOptionsTag();
        String[] tagList = new String[] { "technique attributes",
                "TechniqueAttributes", "attributes", attributesTag };

        try {
            for (int tagNum = 0; tagNum < tagList.length; tagNum++) {
                if (env.hasProperty(tagList[tagNum])) {
                    AggregateVariable attributeProp = (AggregateVariable) env
                            .getProperty(tagList[tagNum]);
                    setTechniqueOptions(attributeProp);

                    break;
                }
            }
        } catch (Exception objectErr) {
            throw new RtException(objectErr);
        }

        // restore mapped option mappings
        try {
            // Mappings are restored only when the context has a tag or a member with this name.
            if (env.getContext().hasTag("Mapped Attributes and Options")
                    || env.getContext().has("Mapped Attributes and Options"))
                restoreMappedTechniqueOptions(env);
        } catch (Exception e) {
            throw new RtException(e);
        }
    }

    public void postExecute(RuntimeEnv env) throws RtException {
        super.postExecute(env);

        try {
            // call getLocalFileName() on each output File parameter present in
            // the context to make sure its file exists locally.
            if (env.hasPropertyByTag("Parameters")) {
                Variable exportParams = env.getPropertyByTag("Parameters");
                // 3 = aggregate structure
                if (exportParams.getStructure() == Variable.STRUCT_AGGREGATE) {
                    Collection varList = ((AggregateVariable) exportParams)
                            .getMemberList();
                    Iterator iter = varList.iterator();
                    while (iter.hasNext()) {
                        Variable param = (Variable) iter.next();
                        if (param.getType().equals("com.elranex.datatype.File")) {
                            if (param.getMode() == Variable.MODE_OUTPUT) {
                                if (env.getContext().has(param.getName())) {
                                    ((FileValueType) env
                                            .getContext()
                                            .getScalarParameter(param.getName())
                                            .getValueObj()).getLocalFileName();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RtException(e,
                    new IString(CLASS, 74719,
                            "Error processing files from the technique"));
        }
    }

    /**
     * Return the plug-in that is associated with this design technique.
     * 
     * @return the plug-in associated with the technique.
     */
    public DtPlugin getPlugin() {
        return this.plugin;
    }

    public abstract String getPluginTypeName();

    /**
     * Set the techniques options based on the AggregateVariable passed in.
     * 
     * @param templateProp AggregateVariable containing all the options to be
     *            added for this technique.
     */
    protected void setTechniqueOptions(AggregateVariable templateProp)
            throws VariableException {
        try {
            // Each member becomes an option through addOption, so it is listened to and the cached
            // names are cleared.
            Collection attributeVarList = templateProp.getMemberList();
            for (Iterator varIter = attributeVarList.iterator(); varIter
                    .hasNext();) {
                ScalarVariable variable = (ScalarVariable) varIter.next();
                this.addOption(variable);
            }
        } catch (Exception objectErr) {
            throw new VariableException(objectErr);
        }
        // sort option vector
        Collections.sort(this.techniqueOptions);
    }

    /** Initializes technique options - does nothing by default */
    protected void initializeOptions() throws TechniqueException {
        // NOP
    }

    /** Gets attributes tag expected by this technique */
    public String getOptionsTag() {
        return "Technique Options";
    }

    /**
     * Sets the value of the technique option.
     * 
     * 
     * @param optionName String containing the name of the option to set.
     * 
     * @param value The value to set the option to.
     * 
     * @param updateOpt Indicates if other option values will be updated when
     *            this option is set. If true then the option value will be
     *            updated.
     * 
     * @throws TechniqueException
     */
    public ValidationResult setOptionValue(String optionName, String value,
            boolean updateOpt) throws TechniqueException {
        ValidationResult validRet = null;

        Option option = getOption(optionName);

        if (option == null) {
            throw new TechniqueException(new IString(CLASS, 7724,
                    "\"{0}\" is not a valid option for {1} technique",
                    optionName, getName()));
        }

        String optionID = option.getName();
        String oldValue = null;

        // The text "null", in any letter case, clears the option instead of storing that literal
        // text.
        if (value != null && value.equalsIgnoreCase("null")) {
            value = null;
        }

        try {
            // The old value is read before validation so it is available for the rollback below.
            oldValue = option.getAsString();
            validRet = validateOption(optionID, value);

            // Severity above 2 rejects the value. The option keeps its current value and the
            // result is returned, not thrown. A lower-severity result is still returned after the
            // value has been set.
            if (validRet != null && validRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                return validRet;
            }

            option.setValue(value);

        } catch (IException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 77758,
                    "Error setting \"{0}\" for {1} to {2}", optionID, getName(),
                    value));
        }

        // If updating the other options fails, this option is put back to the value read before
        // the change, with updateOpt false so no second update runs. The original exception is
        // then rethrown.
        if (updateOpt) {
            // Update the values of remaining options for the new design
            // parameter value
            try {
                updateOptionValues(optionID);
            } catch (TechniqueException objectErr) {
                setOptionValue(optionID, oldValue, false);
                throw objectErr;
            }
        }
        return validRet;
    }

    /**
     * Sets the value of the technique option.
     * 
     * @param optionName String containing the name of the option to set.
     * 
     * @param value The value to set the option to.
     * 
     * @param updateOpt Indicates if other option values will be updated when
     *            this option is set. If true then the option value will be
     *            updated.
     * 
     * @throws TechniqueException
     */
    public ValidationResult setOptionValue(String optionName, double value,
            boolean updateOpt) throws TechniqueException {
        ValidationResult validRet = null;

        Option option = getOption(optionName);

        if (option == null) {
            throw new TechniqueException(new IString(CLASS, 7724,
                    "\"{0}\" is not a valid option for {1} technique",
                    optionName, getName()));
        }

        String optionID = option.getName();
        double oldValue = java.lang.Double.NaN;

        try {
            oldValue = option.getAsReal();
            // The number is validated in its String.valueOf form, for example 1.0 becomes "1.0",
            // which is not always the text a user typed.
            validRet = validateOption(optionID, String.valueOf(value));

            if (validRet != null && validRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                return validRet;
            }

            option.setValue(value);

        } catch (IException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 77758,
                    "Error setting \"{0}\" for {1} to {2}", optionID, getName(),
                    Double.toString(value)));
        }

        if (updateOpt) {
            // Update the values of remaining options for the new design
            // parameter value
            try {
                updateOptionValues(optionID);
            } catch (TechniqueException objectErr) {
                setOptionValue(optionID, oldValue, false);
                throw objectErr;
            }
        }
        return validRet;
    }

    /**
     * Sets the value of the technique option.
     * 
     * @param optionName String containing the name of the option to set.
     * 
     * @param value The value to set the option to.
     * 
     * @param updateOpt Indicates if other option values will be updated when
     *            this option is set. If true then the option value will be
     *            updated.
     * 
     * @throws TechniqueException
     */
    public ValidationResult setOptionValue(String optionName, int value,
            boolean updateOpt) throws TechniqueException {
        ValidationResult validRet = null;

        Option option = getOption(optionName);

        if (option == null) {
            throw new TechniqueException(new IString(CLASS, 7724,
                    "\"{0}\" is not a valid option for {1} technique",
                    optionName, getName()));
        }

        String optionID = option.getName();
        int oldValue = Integer.MIN_VALUE;

        try {
            oldValue = option.getAsInt();
            validRet = validateOption(optionID, String.valueOf(value));

            if (validRet != null && validRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                return validRet;
            }

            option.setValue(value);

        } catch (IException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 77758,
                    "Error setting \"{0}\" for {1} to {2}", optionID, getName(),
                    Integer.toString(value)));
        }

        if (updateOpt) {
            // Update the values of remaining options for the new design
            // parameter value
            try {
                updateOptionValues(optionID);
            } catch (TechniqueException objectErr) {
                setOptionValue(optionID, oldValue, false);
                throw objectErr;
            }
        }
        return validRet;
    }

    /**
     * Sets the value of the technique option.
     * 
     * @param optionName String containing the name of the option to set.
     * 
     * @param value The value to set the option to.
     * 
     * @param updateOpt Indicates if other option values will be updated when
     *            this option is set. If true then the option value will be
     *            updated.
     * 
     * @throws TechniqueException
     */
    public ValidationResult setOptionValue(String optionName, long value,
            boolean updateOpt) throws TechniqueException {
        ValidationResult validRet = null;

        Option option = getOption(optionName);

        if (option == null) {
            throw new TechniqueException(new IString(CLASS, 7724,
                    "\"{0}\" is not a valid option for {1} technique",
                    optionName, getName()));
        }

        String optionID = option.getName();
        long oldValue = Long.MIN_VALUE;

        try {
            oldValue = option.getAsLong();
            validRet = validateOption(optionID, String.valueOf(value));

            if (validRet != null && validRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                return validRet;
            }

            option.setValue(value);

        } catch (IException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 77758,
                    "Error setting \"{0}\" for {1} to {2}", optionID, getName(),
                    Long.toString(value)));
        }

        if (updateOpt) {
            // Update the values of remaining options for the new design
            // parameter value
            try {
                updateOptionValues(optionID);
            } catch (TechniqueException objectErr) {
                setOptionValue(optionID, oldValue, false);
                throw objectErr;
            }
        }
        return validRet;
    }

    /**
     * Sets the value of the technique option.
     * 
     * @param optionName String containing the name of the option to set.
     * 
     * @param value The value to set the option to.
     * 
     * @param updateOpt Indicates if other option values will be updated when
     *            this option is set. If true then the option value will be
     *            updated.
     * 
     * @throws TechniqueException
     */
    public ValidationResult setOptionValue(String optionName, boolean value,
            boolean updateOpt) throws TechniqueException {
        ValidationResult validRet = null;

        Option option = getOption(optionName);

        if (option == null) {
            throw new TechniqueException(new IString(CLASS, 7724,
                    "\"{0}\" is not a valid option for {1} technique",
                    optionName, getName()));
        }

        String optionID = option.getName();
        boolean oldValue = false;

        try {
            oldValue = option.getAsBoolean();
            validRet = validateOption(optionID, String.valueOf(value));

            if (validRet != null && validRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                return validRet;
            }

            option.setValue(value);

        } catch (IException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 77758,
                    "Error setting \"{0}\" for {1} to {2}", optionID, getName(),
                    String.valueOf(value)));
        }

        if (updateOpt) {
            // Update the values of remaining options for the new design
            // parameter value
            try {
                updateOptionValues(optionID);
            } catch (TechniqueException objectErr) {
                setOptionValue(optionID, oldValue, false);
                throw objectErr;
            }
        }
        return validRet;
    }

    /**
     * Update all options after a change has be made.
     */
    public ValidationResult updateOptionValues() throws TechniqueException {
        return updateOptionValues(null);
    }

    /**
     * Update all options after a change has be made.
     */
    public ValidationResult updateOptionValues(String changedOption)
            throws TechniqueException {

        // Each option that validateOption rejects with severity above 2 is reset to its default.
        // When several options fail, the result of the last one found is returned. The base class
        // ignores changedOption. With the base validateOption nothing is ever rejected, so this
        // returns null.
        ValidationResult validRet = null;

        // ignore all requests when in the middle of another update.
        if (updatingTechOptions) {
            return null;
        }

        updatingTechOptions = true;

        Iterator optionIter = getOptions().iterator();

        try {
            while (optionIter.hasNext()) {
                Option origOption = (Option) optionIter.next();
                ValidationResult currValidRet = validateOption(origOption
                        .getName());
                if (currValidRet != null
                        && currValidRet.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
                    validRet = currValidRet;
                    Value defaultValue = getOptionDefaultValue(origOption
                            .getName());
                    // updateOpt is false here, so resetting an option to its default does not
                    // start another full update.
                    setOptionValue(origOption.getName(),
                            defaultValue.getAsString(), false);
                }
            }

        } catch (VariableException objectErr) {
            throw new TechniqueException(objectErr, new IString(CLASS, 55988,
                    "Error setting option value to default"));

        } finally {
            // The flag is cleared even when an exception escapes. Otherwise every later update
            // would be ignored.
            updatingTechOptions = false;
        }

        return validRet;
    }

    /**
     * Validate a technique option.
     * 
     * @param name String containing the name of the option to validate
     * 
     * @return the validation result, or <i>null</i> if the option is valid or
     *         could not be validated.
     */
    public ValidationResult validateOption(String name) {
        // Any failure returns null, including an unknown option name (getOption gives null and the
        // next line throws). So a null result cannot tell "valid" apart from "not found".
        try {
            Option option = getOption(name);
            String value = option.getValueObj().getAsString();
            return validateOption(name, value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Validate a technique option with a specific value. The implementation of
     * this method in this base class will perform no validation and will return
     * success always. For real validation of an option, override this method.
     * 
     * @param name String containing the name of the option to validate
     * @param value value to be validated
     * 
     * @return ValidationResult giving a message describing the problem.
     */
    public ValidationResult validateOption(String name, String value) {
        // The base accepts every value. Subclasses that override this receive the setter's value
        // as a String, for example int 5 as "5", double 2.5 as "2.5", and boolean true as "true",
        // so they must parse that form.
        return null;
    }

    /**
     * @see DesignTechnique#getTechniqueOptionsPanel
     */
    public JPanel getTechniqueOptionsPanel() throws TechniqueException {
        return null;
    }

    /**
     * Returns custom JPanel if the design technique has it implemented.
     * Otherwise it returns null.
     */
    public JPanel getCustomPanel(java.lang.String panelName)
            throws TechniqueException {
        return null;
    }

    public void applyCustomPanelChanges(java.lang.String panelName)
            throws TechniqueException {
    }

    /**
     * @see DesignTechnique#getImage
     */
    public ImageIcon getImage() {
        return null;
    }

    /**
     * @see DesignTechnique#setDesignParameters(DesignParameterSet)
     */
    public void setDesignParameters(DesignParameterSet designParameters) {
        // Change listeners are attached only when linkWithDesignParameters() returns true. The set
        // is stored either way.
        this.designParameters = designParameters;

        if (linkWithDesignParameters()) {
            designParameters.addDesignParameterSetChangeListener(this);
            Iterator iter = designParameters.getDesignParameters().iterator();
            while (iter.hasNext()) {
                DesignParameter param = (DesignParameter) iter.next();
                param.addDesignParameterChangeListener(this);
            }
        }
    }

    /**
     * @see DesignTechnique#getDesignParameters
     */
    public DesignParameterSet getDesignParameters() {
        return this.designParameters;
    }

    /**
     * Returns the design parameters as a DesignPlan, or null if they are not
     * one.
     */
    public DesignPlan getDesignPlan() {
        return this.designParameters != null
                && this.designParameters instanceof DesignPlan ? (DesignPlan) this.designParameters
                : null;
    }

    /**
     * @see DesignTechnique#getDesignParameterAttributes
     */
    public ArrayList getDesignParameterAttributes(String parameterName,
            DesignPlan designPlan) {
        return new ArrayList();
    }

    /**
     * Called whenever an design parameter changes within the active set of
     * design parameters for this technique.
     */
    public void designParameterChanged(DesignParameterChangeEvent event)
            throws TechniqueException {
    }

    /**
     * Called whenever the set of design parameters change. Does nothing unless
     * linkWithDesignParameters() returns true.
     */
    public void designParameterSetChanged(DesignParameterSetChangeEvent event)
            throws DesignDriverException {
        if (!linkWithDesignParameters()) {
            return;
        }

        // Per-parameter listener registration is kept in step with the set's membership.
        if (event.getChangeType() == DesignParameterSetChangeEvent.PARAMETER_ADDED) {
            event.getDesignParameter().addDesignParameterChangeListener(this);

        } else if (event.getChangeType() == DesignParameterSetChangeEvent.PARAMETER_REMOVED) {
            event.getDesignParameter()
                    .removeDesignParameterChangeListener(this);

        } else if (event.getChangeType() == DesignParameterSetChangeEvent.PARAMETERS_ADDED) {
            Iterator iter = event.getDesignParameters().iterator();
            while (iter.hasNext()) {
                DesignParameter param = (DesignParameter) iter.next();
                param.addDesignParameterChangeListener(this);
            }

        } else if (event.getChangeType() == DesignParameterSetChangeEvent.PARAMETERS_REMOVED) {
            Iterator iter = event.getDesignParameters().iterator();
            while (iter.hasNext()) {
                DesignParameter param = (DesignParameter) iter.next();
                param.removeDesignParameterChangeListener(this);
            }
        }

        // All options are re-validated after every linked set change, including change types not
        // handled above.
        updateOptionValues();
    }

    /**
     * Indicates if the option values should automatically update when design
     * parameters change.
     */
    protected boolean linkWithDesignParameters() {
        // When this returns false, design parameter set changes neither attach listeners nor
        // trigger option updates.
        return false;
    }

    /**
     * Called whenever an option value changes; notifies the technique change
     * listeners.
     */
    public void optionChanged(OptionChangeEvent event)
            throws TechniqueException {
        // The option event is wrapped so listeners also receive this technique as the source.
        fireChangeEvent(new TechniqueChangeEvent(event, this));
    }

    /**
     * Add a technique change listener. Whenever the technique changes
     * (internally), the listener will be notified
     * 
     * @param listener the technique change listener.
     */
    public void addTechniqueChangeListener(TechniqueChangeListener listener) {
        // Both listener lists are created on first use. The same listener added twice is notified
        // twice, and each remove takes out one occurrence.
        if (this.listeners == null)
            this.listeners = new Vector(1, 1);

        this.listeners.add(listener);
    }

    public void removeTechniqueChangeListener(TechniqueChangeListener listener) {
        // Removing when nothing was ever added is a no-op.
        if (this.listeners == null)
            return;

        this.listeners.removeElement(listener);
    }

    /**
     * Add a technique status listener. The listener will be notified of
     * technique status events.
     * 
     * @param listener the technique status listener
     */
    public void addTechniqueStatusListener(TechniqueStatusListener listener) {
        if (this.statusListeners == null)
            this.statusListeners = new Vector(1, 1);

        this.statusListeners.add(listener);
    }

    public void removeTechniqueStatusListener(TechniqueStatusListener listener) {
        if (this.statusListeners == null)
            return;

        this.statusListeners.removeElement(listener);
    }

    protected void fireChangeEvent(TechniqueChangeEvent event)
            throws TechniqueException {
        if (listeners == null)
            return;

        Vector list;
        // Listeners are notified from a copy taken under the lock. A listener may then add or
        // remove listeners during notification without disturbing this loop. An exception from one
        // listener stops notification of the rest.
        synchronized (this) {
            list = (Vector) listeners.clone();
        }

        for (int i = 0; i < list.size(); i++) {
            ((TechniqueChangeListener) list.elementAt(i)).techniqueChanged(event);
        }
    }

    protected void fireStatusEvent(TechniqueStatusEvent event)
            throws TechniqueException {
        if (statusListeners == null)
            return;

        // The same snapshot approach is used as for change events.
        Vector list;
        synchronized (this) {
            list = (Vector) statusListeners.clone();
        }

        for (int i = 0; i < list.size(); i++) {
            ((TechniqueStatusListener) list.elementAt(i)).statusChanged(event);
        }
    }

    /**
     * Design techniques should use this method to get a random generator. It
     * returns the runtime environment's generator, or a new one when no
     * runtime environment is set.
     * 
     * @return the random number generator
     */
    public Random getRandomGenerator() {
        // Without a runtime environment, each call returns a new, separately seeded generator.
        // With one, all callers share the environment's generator.
        if ( this.runtimeEnv == null ){
        	return new Random();
        }
        return runtimeEnv.getRandomGenerator();
    }

    /**
     * Set the parent UI component that should be used for all dialogs request
     * by the technique. This is an optional parameter.
     * 
     * @param parentUI the parent UI component for the dialogs.
     */
    public void setParentUI(Component parentUI) {
        this.parentUI = parentUI;
        
    }

    /**
     * Returns the parentUI component or null if none defined.
     * 
     * @return the parent UI component for the dialogs.
     */
    public Component getParentUI() {
        return this.parentUI;
    }

    /**
     * Indicates the data types for master parameter that are valid for this
     * technique. Basic implementation is to indicate the real, integer, boolean
     * and string types. Overriding methods can select a subset of these,
     * methods must never return null, but an empty array if no types are valid.
     * 
     * @param key A method-specific key to identify "sub-instances"
     * 
     * @return A string array, containing valid data types
     */
    public String[] getValidDesignParameterDataTypes(String key)
            throws DesignDriverException {
        // A new array is built on each call, so callers may modify it.
        return new String[] { "com.elranex.datatype.Real", "com.elranex.datatype.Integer",
                "com.elranex.datatype.Bool", "com.elranex.datatype.String" };
    }

    /**
     * Indicates the design parameter modes that are valid for this technique.
     * If a mode is invalid, the list of valid parameters will be adjusted
     * accordingly. Basic implementation is to indicate all modes. Overriding
     * methods can select a subset of these, methods must never return null, but
     * an empty array if no modes are valid.
     * 
     * @param key A method-specific key to identify "sub-instances"
     * 
     * @return An array, containing valid modes
     */
    public int[] getValidDesignParameterModes(String key)
            throws DesignDriverException {
        // A new array is built on each call. Subclasses narrowing this must return an empty array,
        // not null, when no mode is valid.
        return new int[] { 3, 1, 2 };
    }

    /**
     * Restore the mappings of the technique options to the variables stored in
     * their application data.
     * 
     * @param component the component we are associated with
     */
    public void restoreMappedTechniqueOptions(DtComponent component)
            throws DesignDriverException {
        try {
            for (Option option : (ArrayList<Option>) getOptions()) {
                String optionName = option.getName();
                // The mapping path is stored in the option variable's application data, under this
                // key and the option's own name.
                String mappedAttrVarPath = option.getVariable().getAppData(
                        "Mapped Attributes and Options", optionName);
                if (mappedAttrVarPath != null) {
                    VariableReference varRef = DesignDriverUtils
                            .getMappedAttrVarRef(component.getModelManager(),
                                    mappedAttrVarPath, component);
                    // At design time, a path that does not resolve is skipped silently.
                    if (varRef != null)
                        option.setMappedVariableReference(varRef, false);
                }
            }
        } catch (Exception e) {
            // The first failure stops the loop. Options mapped before it keep their mappings.
            throw new DesignDriverException(
                    e,
                    new IString(CLASS, 1809,
                            "Error loading mapped technique options from component"));
        }
    }

    public void restoreMappedTechniqueOptions(RuntimeEnv env)
            throws DesignDriverException {
        try {
            for (Option option : (ArrayList<Option>) getOptions()) {
                String optionName = option.getName();
                String mappedVarPath = option.getVariable().getAppData(
                        "Mapped Attributes and Options", optionName);
                if (mappedVarPath != null) {
                    VariableReference mappedVarRef = DesignDriverUtils
                            .getMappedAttrVarRef(mappedVarPath, env
                                    .getContext(), null);
                    // At run time, a path that does not resolve is logged as a warning and the
                    // loop continues.
                    if (mappedVarRef != null)
                        option
                                .setMappedVariableReference(mappedVarRef, false);
                    else
                        env
                                .getJobLog()
                                .logWarn(
                                        new IString(
                                                CLASS,
                                                44929,
                                                "Warning: Could not map parameter to option {0} - associated parameter was not found",
                                                optionName));
                }
            }
        } catch (Exception e) {
            throw new DesignDriverException(
                    e,
                    new IString(CLASS, 1809,
                            "Error loading mapped technique options from component"));
        }
    }

    /**
     * @see DesignTechnique#getEstimatedNumberOfDesignPoints
     */
    public int getEstimatedNumberOfDesignPoints(int decompPoints)
            throws DesignDriverException {
        return 0;
    }

    /**
     * When the technique is added to the model, this callback is called. The
     * technique can go ahead and further extend the SDK model during the
     * callback.
     */
    public void addedToModel() throws SDKException {
    }

    /**
     * Provide a String representation.
     * 
     * @return String representing this technique.
     */
    public String toString() {
        String rtnVal = "";

        try {
            // Only technique options are listed. If any step throws, the whole text is replaced by
            // a fixed message, and partial output is discarded.
            rtnVal = "Technique: " + getDisplayName();
            ArrayList opts = getOptions();
            if (opts.size() > 0) {
                rtnVal += ("\nTechnique Options:");

                for (Option opt : (ArrayList<Option>) opts) {
                    rtnVal += ("\n\t" + opt.getName() + ": " + opt.getAsString());
                }
            }
        } catch (Exception ex) {
            rtnVal = ResMgr.getMessage(CLASS, 94396,
                    "Unable to get String representation for technique");
        }

        return rtnVal;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is inferred as an unchecked exception at the call site, and the cast
        // is erased at run time, so the original Throwable is thrown as is, with no wrapping and
        // no throws clause. This method never returns normally. The RuntimeException return type
        // only lets callers write "throw sneakyThrow(e)" so the compiler accepts that the
        // enclosing method ends there.
        throw (T) thrown;
    }
}
