/*
 * Provides an abstract wizard page where the user picks one parameter per plot axis from a
 * component's variables, then stores the picks in a shared selection data model. The constructor
 * creates one VisualVariableBean per axis and lays them out through jbInit. It also installs an
 * InnerVariableReferenceFilter that hides scalars other than the indices variable, arrays with
 * more than two dimensions, and names outside optional per-container allow-lists. initialize must
 * run before entering, because it fetches the two wizard data models that updateParameterList
 * reads. entering and the source combo box both refill the beans through updateParameterList, and
 * goingToNext copies each axis selection into ParameterSelectionDataModel.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.common.gui.helpers.VariableTypeRendererEditor;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.DefaultVariableContainer;
import com.elranex.desktop.sdk.gui.DefaultVariableSorter;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceFilter;
import com.elranex.desktop.sdk.gui.VariableReferenceSelector;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Subclasses fix the axis count through the constructor. Every per-axis loop in this class runs up
 * to numDim, which also sizes parmChooserArray, so chooser index 0 is X, 1 is Y and 2 is Z.
 */
abstract public class AbstractArrayParameterChooserPage extends AbstractWizardPage implements WizardPage
{
    /**
     * Owner class passed with every ResMgr message key and IString built in this file, including
     * those in the static initializer and the inner classes.
     */
    private final static transient Class<AbstractArrayParameterChooserPage> CLASS = AbstractArrayParameterChooserPage.class;

    /**
     * Orders a mix of Variable and VariableContainer entries by the text the user sees: the
     * display name for variables and the container name for anything else. It sorts the flat lists
     * in updateParameterList before they are handed to the beans.
     */
    class VariableContainerComparator implements Comparator
    {
        private Collator collator;

        VariableContainerComparator()
        {
            // PRIMARY strength makes the collator ignore case and accent differences, so "alpha"
            // and "Alpha" compare as 0. Because Collections.sort is stable, such ties keep the
            // order in which the parameter iterator produced them.
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
        }

        public int compare(Object o1, Object o2)
        {
                        String v1 = null;
            String v2 = null;


            // Any object that is not a Variable is cast to VariableContainer, so every element of
            // a sorted list must be one of these two types.
            if (o1 instanceof Variable)
                v1 = ((Variable)o1).getDisplayName();
            else
                v1 = ((VariableContainer)o1).getName();

            if (o2 instanceof Variable)
                v2 = ((Variable)o2).getDisplayName();
            else
                v2 = ((VariableContainer)o2).getName();

            return collator.compare(v1, v2);
        }

        public boolean equals(Object obj)
        {
            return false;
        }
    };

    /**
     * Added to every chooser's selection in jbInit and removed in goingToBeRemoved. It asks the
     * wizard to refresh its state after each selection change, since isNextable depends on what is
     * selected.
     */
    private ListSelectionListener listener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            try
            {
                AbstractArrayParameterChooserPage wizardPage =
                        AbstractArrayParameterChooserPage.this;
                wizardPage.getWizard().updateWizardState();
            }
            catch (EWizardException e1)
            {
                // A failed refresh is only logged; the user's selection itself is kept.
                SysLog.log(Log.ERROR, e1, new IString(CLASS, 9425,
                        "AbstractArrayParameterChooserPage.listener exception in wizard" +
                        ".updateWizardState"));
            }
        }
    };

    /**
     * Shared by all choosers. Containers are never selectable. A variable row is selectable only
     * when the referenced variable is an ArrayVariable or a ScalarVariable; rows for variables of
     * any other class cannot be picked.
     */
    private VariableReferenceSelector variableSelector =
            new VariableReferenceSelector()
            {
                public boolean isSelectable(VariableContainer container)
                {
                    return false;
                }

                public boolean isSelectable(VariableReference variableReference,
                                            VariableContainer parent)
                {
                    if (variableReference.getVariable() instanceof ArrayVariable
                                || variableReference.getVariable() instanceof ScalarVariable)
                    {
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Runs when the source combo box selection changes. Clearing initialized is required because
     * updateParameterList returns without doing anything once that flag is set. The chosen mode is
     * then written to the shared VisualWizardDataModel so later pages see it.
     */
    private ActionListener parameterSourceActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                AbstractArrayParameterChooserPage defaultPage =
                        AbstractArrayParameterChooserPage.this;
                defaultPage.initialized = false; // force a re-examination
                defaultPage.updateParameterList(getParameterMode());

                // getParameterMode is true only when the subflow entry is the active source.
                visWizDataModel.setIsSubflowView(getParameterMode());
            }
            catch (EWizardException e1)
            {
                SysLog.log(Log.ERROR, e1, new IString(CLASS, 93050,
                        "Error updating parameterList"));
            }
        }
    };




    static final String IN_SUFFIX =
            ResMgr.getMessage(CLASS, 40424, " (In)");
    static final String OUT_SUFFIX =
            ResMgr.getMessage(CLASS, 78681, " (Out)");
    /**
     * Guards updateParameterList so the beans are filled once. entering does not reset it; only
     * the combo box listener does. Coming back to the page therefore keeps the lists built
     * earlier, even if the filter setters changed in between.
     */
    private boolean initialized = false;
    /**
     * Number of axes, and so of choosers. Set once in the constructor and used as the bound of
     * every per-axis loop and as the column count of parameterPanel's GridLayout.
     */
    protected int numDim = 0;

    /**
     * One chooser per axis, in X, Y, Z order. goingToNext maps indexes to axes the same way, and
     * getVariableBean indexes straight into this array.
     */
    private VisualVariableBean[] parmChooserArray = null;
  //Store the list of parameters chosen for graphing
    private ParameterSelectionDataModel parmSelDataModel;
    /**
     * Supplies the component whose parameters are listed and the subflow-view flag. It is null
     * until initialize, so updateParameterList and the filter's data-flow lookup must not run
     * before that.
     */
    protected VisualWizardDataModel visWizDataModel;


    private String title = null;
    private String desc = null;
    /**
     * When set, subflow mode lists one container per child component; otherwise it lists one flat
     * sorted list of the component's and subflow's parameters.
     */
    private boolean showChildParameters = false;

    private JPanel parameterPanel = new JPanel();
        private JPanel parameterSourcePanel = new JPanel();
        private BorderLayout borderLayout1 = new BorderLayout();
        private GridBagLayout gridBagLayout1 = new GridBagLayout();
        private JLabel parameterSourceLabel = new JLabel();
        /**
         * initialize adds the component name at index 0 and the subflow label at index 1.
         * getParameterMode relies on this order, treating every index other than 0 as subflow.
         */
        private DefaultComboBoxModel cbm = new DefaultComboBoxModel();
        private JComboBox parameterSourceComboBox = new JComboBox(cbm);
        private JLabel filler = new JLabel();

    /**
     * Per bean, maps a container name (the empty string for top-level rows) to the list of allowed
     * full path names. addVariableFilter keeps writing into the same inner map, so lists for
     * different containers accumulate and one for the same container replaces the old one.
     */
    private Map<VariableBean, Map<String, List<String>>> variableFilterLists =
            new HashMap<VariableBean, Map<String, List<String>>>();

    /**
     * Copied from the data model's subflow flag in initialize, before the combo box selection can
     * change that flag. When false, getParameterMode ignores the combo box, and goingToBack writes
     * this value back to the model.
     */
    private boolean initialProcessView = false;

    //You can set a filter to get either just the floats and
    //double variables or all the variables and in or out vars.
    private boolean numericOnly = false;
    /**
     * When true, processVariableSkipLocalsSplitInOuts lists each in-out variable, and each shown
     * local, twice: as a clone with mode 1 and as a clone with mode 2.
     */
    private boolean expandInOuts = true;
    /**
     * When false, local-mode variables are dropped from the lists built by
     * processVariableSkipLocalsSplitInOuts.
     */
    private boolean showLocals = true;
    /**
     * When false, isDisplayable hides every variable whose type string equals the File type name
     * it checks.
     */
    private boolean showFiles = false;
    /**
     * Template for the synthetic index variable added to the X chooser of two-axis pages. It stays
     * null if its creation in the static block fails; the jbInit sorter checks for that.
     */
    private static final DtScalarVariable INDICES_VAR;
    /**
     * Static registry shared by every page instance, holding per-component index variables keyed
     * by their generated name. A second call for the same component reference replaces the earlier
     * entry.
     */
    private static final Map<String, DtScalarVariable> uniqueIndicesVars;
    /**
     * A creation failure is shown to the user and leaves INDICES_VAR null instead of aborting
     * class loading.
     */
    static
    {
        DtScalarVariable svar = null;
        try
        {
            svar = DtModelManager.createScalarVariableByTag(
                    "INDICES", VariableTypeRendererEditor.getDefaultType(),
                    Variable.ROLE_CONTROL, Variable.MODE_LOCAL, "com.elranex.unit.defaults.unitless.Unitless", null);
        }
        catch (VariableException e)
        {
            ExceptionHandler.showSystemError(
                null, e, new IString(CLASS, 61125,
                "Error creating dummy indices variable"));
        }

        INDICES_VAR = svar;
        uniqueIndicesVars = new HashMap<String, DtScalarVariable>();
    }

    /**
     * Shared by the two branches of updateParameterList that build flat sorted lists.
     */
    private VariableContainerComparator variableContainerComparator =
            new VariableContainerComparator();

    /**
     * Decides which rows each bean shows. An instance built without a map applies only the
     * numeric, file and shape rules. One built with a map from addVariableFilter also hides
     * unmapped parameters and enforces per-container allow-lists.
     */
    class InnerVariableReferenceFilter extends VariableBeanFilter
    {
        /**
         * The same map object that variableFilterLists holds, so later addVariableFilter calls for
         * the same bean also change what an existing instance allows.
         */
        private Map<String, List<String>> filterHashMap = null;
        /**
         * IDs of the variables at both ends of every data flow returned for the component. Built
         * on first use by each filter instance and not refreshed afterwards.
         */
        private Set<String> isMapped = null;

        InnerVariableReferenceFilter()
        {
        }

        InnerVariableReferenceFilter(Map<String, List<String>> filterHashMap)
        {
            this.filterHashMap = filterHashMap;
        }

        public boolean isDisplayable(VariableReference value, VariableContainer parent,
                                     DtComponentPath parentPath)
        {
            try
            {
                // Called for every row but does work only the first time. On failure the error is
                // shown and filtering goes on. isMapped is already non-null at that point, so
                // later rows do not retry and use whatever IDs were collected.
                lazyInitDataFlowMappings();
            }
            catch (EWizardException e)
            {
                ExceptionHandler.showSystemError(
                    AbstractArrayParameterChooserPage.this, e,
                    new IString(CLASS, 82707, "error fetching data flow mappings"));
            }

            //Specialized filters are provided by derived classes. If you don't provide one
            //then it is assumed any input parameter can be of use. Input parameters however must
            //also be mapped to a subflow, this will add that check
            if (filterHashMap != null)
            {
                try
                {
                    // Only filters built with an allow-list map hide parameter-role variables that
                    // no data flow touches; the default filter shows them.
                    if (value != null &&
                                value.getVariable().getRole() == Variable.ROLE_PARAMETER &&
                                !isMapped.contains(value.getVariable().getID()))
                    {
                        return false;
                    }
                }
                catch (VariableException e)
                {
                    ExceptionHandler.showSystemError(
                        AbstractArrayParameterChooserPage.this, e,
                        new IString(CLASS, 11190,
                        "error fetching variable ''{0}'' role", value.getVariable().getName()));
                }
            }

            //This filter allows us to only deal with the Numeric values.
            if (numericOnly && !super.isNumeric(value))
            {
                return false;
            }
            //This filter allows us whether to show Files.
            if (!showFiles)
            {
                try
                {
                    // An exact string match on the variable's type. A null variable or null type
                    // skips the check.
                    if (value != null && value.getVariable() != null &&
                            value.getVariable().getType() != null
                            && value.getVariable().getType().equals(
                                        "com.elranex.datatype.File"))
                        return false;
                }
                catch (VariableException ve)
                {
                    ExceptionHandler.showSystemError(
                        AbstractArrayParameterChooserPage.this, ve,
                        new IString(CLASS, 77983, "can't get variable or variable type"),
                        new IString(CLASS, 58355, "Abstract Array Parameter Chooser Page Error"));
                }
            }

            //Display only 1D arrays, 2D arrays with a dimension of size 2 and the indices variable.
            try
            {
                // Shape rules. A scalar is shown only if isIndicesVar recognizes it. Arrays with
                // dimensions {100}, {100,2} or {2,50} pass, while {100,3} and {2,2,2} are hidden,
                // because a two-dimensional array needs at least one dimension of size 2.
                if (value != null && value.getVariable() != null &&
                            value.getVariable().getStructure() == Variable.STRUCT_SCALAR)
                {
                    //Hide any scalar operand/constants except the single-value index variable.
                    if (isIndicesVar(value))
                        return true;
                    return false;
                }
                if (value.getVariable() instanceof ArrayVariable)
                {
                    int[] indexes = ((ArrayVariable) value.getVariable()).getDimSize();
                    if (indexes.length > 2)
                    {
                        return false;
                    }
                    if (indexes.length == 2)
                    {
                        boolean hasOneDim = false;
                        for (int i : indexes)
                        {
                            if (i == 2)
                            {
                                hasOneDim = true;
                                break;
                            }
                        }
                        if (!hasOneDim)
                        {
                            return false;
                        }
                    }
                }
                // Rows that refer to array elements carry indexes. More than one index hides the
                // row. A single index keeps the row only if it is negative, so {5} is hidden and
                // {-1} is shown. An empty index array also hides the row, since the loop finds no
                // negative value.
                int[] indexes = value.getIndexes();
                if (indexes != null)
                {
                    if (indexes.length > 1)
                    {
                        return false;
                    }
                    else
                    {
                        boolean indexIsRange = false;

                        for (int i = 0; i < indexes.length; i++)
                        {
                            if (indexes[i] < 0)
                            {
                                indexIsRange = true;
                                break;
                            }
                        }
                        if (!indexIsRange)
                            return false;
                    }
                }
            }
            catch (VariableException ve)
            {
                ExceptionHandler.showSystemError(
                        AbstractArrayParameterChooserPage.this, ve,
                        new IString(CLASS, 15453,
                                "can't get variable or variable structure"),
                       new IString(CLASS, 58355, "Abstract Array Parameter Chooser Page Error"));
            }

            // A container absent from the map is unrestricted. For a listed container, only
            // references whose full path name is in its list are shown. Top-level rows use the
            // empty-string key, which matches what addVariableFilter stores when no container is
            // given.
            if (filterHashMap != null)
            {
                String parentKey = "";
                if (parent != null)
                {
                    parentKey = parent.getName();
                }
                if (!filterHashMap.containsKey(parentKey))
                {
                    return true;
                }
                List<String> filterList = filterHashMap.get(parentKey);
                try
                {
                    if (filterList.contains(value.getFullPathName()))
                    {
                        return true;
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.showSystemError(
                        AbstractArrayParameterChooserPage.this, e,
                        new IString(CLASS, 46050, "beanFilter error"),
                        new IString(CLASS, 58355, "Abstract Array Parameter Chooser Page Error"));
                    return false;
                }
                return false;
            }
            return true;
        }

        public boolean isDisplayable(VariableContainer parent)
        {
            return true;
        }

        /**
         * Collects the From end of every data flow and then the To end. A null ID throws, leaving
         * the IDs added so far in isMapped, and model or variable errors are wrapped the same way.
         */
        private void lazyInitDataFlowMappings()
            throws EWizardException
        {
            if (isMapped == null)
            {
                isMapped = new HashSet<String>();

                try
                {
                    DtComponent component = visWizDataModel.getComponent();
                    Collection dataFlowList = component.getFromDataFlowList(component);
                    for (Iterator it = dataFlowList.iterator(); it.hasNext();)
                    {
                        DtDataFlow dataFlow = (DtDataFlow)it.next();
                        String id = dataFlow.getFrom().getID();

                        // If for some reason, the id is null...then throw an exception so that we
                        // don't continue past a point of no return.
                        if (id == null)
                        {
                            throw new EWizardException(new IString(CLASS, 37207,
                                "can't get parameter mappings from component"));
                        }

                        isMapped.add(id);
                    }

                    for (Iterator it = dataFlowList.iterator(); it.hasNext();)
                    {
                        DtDataFlow dataFlow = (DtDataFlow)it.next();
                        String id = dataFlow.getTo().getID();

                        // If for some reason, the id is null...then throw an exception so that we
                        // don't continue past a point of no return.
                        if (id == null)
                        {
                            throw new EWizardException(new IString(CLASS, 37207,
                                "can't get parameter mappings from component"));
                        }

                        isMapped.add(id);
                    }
                }
                catch (DtModelException e)
                {
                    throw new EWizardException(e, new IString(CLASS, 37207,
                        "can't get parameter mappings from component"));
                }
                catch (VariableException e)
                {
                    throw new EWizardException(e, new IString(CLASS, 37207,
                        "can't get parameter mappings from component"));
                }
            }
        }
    }

    /**
     * Checks the registered per-component index variables first and then the shared template,
     * comparing each reference with equals. Used by the filter to let these scalars through.
     */
    public static boolean isIndicesVar(VariableReference varRef) throws VariableException
    {
        for (DtScalarVariable svar : uniqueIndicesVars.values())
        {
            if (svar.getReference().equals(varRef))
                return true;
        }
        return INDICES_VAR.getReference().equals(varRef);
    }

    /**
     * Each call creates a new variable copying the template's name, type, role, mode, unit type
     * and limit type. Unlike getUniqueIndicesVar, it does not register the result in
     * uniqueIndicesVars.
     */
    protected static DtScalarVariable getIndicesVar() throws VariableException
    {
        return DtModelManager.createScalarVariableByTag(
                INDICES_VAR.getName(),
                INDICES_VAR.getType(),
                INDICES_VAR.getRole(),
                INDICES_VAR.getMode(),
                INDICES_VAR.getUnitType(),
                INDICES_VAR.getLimitType());
    }

    /**
     * Creates a copy of the template whose name is the component reference, an underscore and the
     * template's name, for example "Task1_" followed by that name. It registers the copy so
     * isIndicesVar, and through it the row filter, accept it.
     */
    protected static DtScalarVariable getUniqueIndicesVar(String componentReference)
            throws VariableException
    {
        final String varName = getUniqueIndicesVarName(componentReference);

        DtScalarVariable svar = DtModelManager.createScalarVariableByTag(
            varName, INDICES_VAR.getType(), INDICES_VAR.getRole(), INDICES_VAR.getMode(),
            INDICES_VAR.getUnitType(), INDICES_VAR.getLimitType());
        uniqueIndicesVars.put(varName, svar);
        return svar;
    }

    /**
     * Plain string concatenation; a null reference gives the prefix "null_".
     */
    public static String getUniqueIndicesVarName(String componentReference)
    {
        return componentReference + "_" + INDICES_VAR.getName();
    }

    /**
     * Takes effect for rows filtered after the call, because isDisplayable reads the field each
     * time.
     */
    public void setNumericsOnly(boolean onlyNumerics)
    {
        this.numericOnly = onlyNumerics;
    }

    /**
     * Affects only lists built after the call. Lists already built stay as they are until
     * initialized is cleared by the combo box listener.
     */
    public void setExpandInOuts(boolean expand)
    {
        this.expandInOuts = expand;
    }

    /**
     * Like setExpandInOuts, this is read only when updateParameterList rebuilds the lists.
     */
    public void setShowLocals(boolean show)
    {
        this.showLocals = show;
    }

    /**
     * Read on each isDisplayable call, so it affects rows filtered afterwards.
     */
    public void setShowFiles(boolean show)
    {
        this.showFiles = show;
    }

    /**
     * The index must lie in 0..numDim-1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public VisualVariableBean getVariableBean(int index)
    {
        return parmChooserArray[index];
    }

    /**
     * Returns the text picked by the constructor from the axis count, unless setTitle replaced it.
     */
    public String getTitle() throws EWizardException
    {
        return title;
    }

    public void setTitle(String title) throws EWizardException
    {
        this.title = title;
    }

    public String getDescription() throws EWizardException
    {
        return desc;
    }

    public void setDescription(String desc) throws EWizardException
    {
        this.desc = desc;
    }

    /**
     * Read only in updateParameterList's subflow branches, so it matters only before the lists are
     * built or after the source is switched again.
     */
    public void setShowChildParameters(boolean showChildParameters)
    {
        this.showChildParameters = showChildParameters;
    }

    /**
     * Preference key shared by every chooser for its column settings; initPreferences seeds it
     * with a default when it is absent.
     */
    private static final String PREF_PARAMETER_COLUMNS = "vizParameterChooser";
    /**
     * Border titles follow the axis index: a one-axis page gives its only chooser no title, index
     * 0 becomes X on larger pages, and indexes beyond 2 get none. The page title likewise depends
     * on dim, with unknown counts using the single-parameter text.
     */
    public AbstractArrayParameterChooserPage(String name, int dim)
    {
        super(name);

        numDim = dim;
        parmChooserArray = new VisualVariableBean[numDim];
        for (int i=0; i < numDim; i++)
            {
            parmChooserArray[i] = new VisualVariableBean();
            String borderTitle = null;
            switch (i)
            {
                case 0:
                    borderTitle = dim == 1 ? null : ResMgr.getMessage(CLASS, 58788, "X Axis");
                    break;
                case 1:
                    borderTitle = ResMgr.getMessage(CLASS, 63533, "Y Axis");
                    break;
                case 2:
                    borderTitle = ResMgr.getMessage(CLASS, 24250, "Z Axis");
                    break;
                }
            parmChooserArray[i].setBorderTitle(borderTitle);
        }

        switch (dim)
        {
        case 1:
             title = ResMgr.getMessage(CLASS, 95484, "Choose Parameter(s) to graph");
             break;
        case 2:
             title = ResMgr.getMessage(CLASS, 7503, "Choose X and Y Parameter(s) to graph");
             break;
        case 3:
             title = ResMgr.getMessage(CLASS, 26496, "Choose X,Y and Z Parameter(s) to graph");
             break;
        default:
             title = ResMgr.getMessage(CLASS, 95484, "Choose Parameter(s) to graph");
             break;
        } // end switch

            // jbInit and setVariableFilter both walk parmChooserArray, so they must run after the
            // loop above has filled it. setShowModeColumn then narrows jbInit's three columns to
            // name and mode.
            jbInit();
            setVariableFilter(new InnerVariableReferenceFilter());
            setShowModeColumn(true);

    }

    /**
     * Sets whether the port mode column is shown next to the name column.
     *
     * @param showMode true to show the mode column
     */
    public void setShowModeColumn(boolean showMode)
    {
        // Replaces each chooser's whole column set, including the display-name column that jbInit
        // adds.
        for (int i=0; i < numDim; i++)
        {
            if (showMode)
            {
                getVariableBean(i).getVariableBean().setColumns(
                    new TableColumn[] { getVariableBean(i).getVariableBean().getNameColumn(),
                    getVariableBean(i).getVariableBean().getModeColumn() });
            }
            else
            {
                getVariableBean(i).getVariableBean().setColumns(
                    new TableColumn[] {getVariableBean(i).getVariableBean().getNameColumn()});
            }
        }
    }
    /**
     * Changes only the header of the name column in the given chooser.
     */
    public void setTableTitle(int parmChooserIndex, Object header)
    {
        TableColumn column = getVariableBean(parmChooserIndex).
                getVariableBean().getNameColumn();
        column.setHeaderValue(header);
    }

    /**
     * Replaces, rather than adds to, the filter of that one chooser.
     */
    public void setVariableFilter(int index, VariableReferenceFilter filter)
    {
        parmChooserArray[index].getVariableBean().setVariableFilter(filter);
    }

    /**
     * Installs the same filter instance on every chooser.
     */
    public void setVariableFilter(VariableReferenceFilter filter)
    {
        for (int index=0; index < numDim; index++)
        {
            parmChooserArray[index].getVariableBean().setVariableFilter(filter);
        }
    }

    /**
     * Adds a filter to hide variables that aren't found in the given names list.
     *
     * @param names A list of names
     */
    public void addVariableFilter(Collection<String> names)
    {
        // Index -1 means the filter goes on every chooser and the top-level (empty-string)
        // container.
        addVariableFilter(-1, names);
    }


    /**
     * Adds a filter to hide variables that aren't found in the given names list.
     *
     * @param names A list of names
     * @param container The variable contain to add the filter for
     */
    public void addVariableFilter(Collection<String> names, VariableContainer container)
    {
        addVariableFilter(-1, names, container);
    }

    /**
     * Adds a filter to hide variables that aren't found in the given names list.
     *
     * @param index Index of the parameter chooser to add the filter to.
     * @param names A list of names
     */
    public void addVariableFilter(int index, Collection<String> names)
    {
        addVariableFilter(index, names, null);
    }

    /**
     * Adds a filter to hide variables that aren't found in the given names list.
     *
     * @param index Index of the parameter chooser to add the filter to.
      * @param names A list of names
     * @param container The variable contain to add the filter for
     */
    public void addVariableFilter(int index, Collection<String> names, VariableContainer container)
    {
        // With index -1 the allow-lists are stored under chooser 0's bean, yet the resulting
        // filter goes on every chooser, so all choosers then share chooser 0's lists.
        VariableBean aVarBean = null;
        if (index == -1)
        {
            aVarBean = getVariableBean(0).getVariableBean();
        }
        else
        {
            aVarBean = getVariableBean(index).getVariableBean();
        }

        // Each name adds itself, wildcarded index forms and every dotted prefix. For "p.q[1,2,3]"
        // the set gets the name as given, the base "p.q" with indexes {1,2,-1} and with {1,-1,-1},
        // then "p.q" and "p". The first index is never replaced because the loop stops at i > 0,
        // and the replacements build on each other because indexes is changed in place.
        Map<String, String> nameHash = new HashMap<String, String>();
        for (String name : names)
        {
            int indexes[] = VariableUtil.getArrayIndexesFromName(name);
            if (indexes != null)
            {
                nameHash.put(name, "");
                name = VariableUtil.trimArrayIndexesFromName(name);
                for (int i = indexes.length - 1; i > 0; i--)
                {
                    indexes[i] = -1;
                    String indexString = VariableUtil.indexesToString(indexes);
                    nameHash.put(name + "[" + indexString + "]", "");
                }
            }
            nameHash.put(name, "");

            // The pos > 0 test stops at a dot in position 0, so a name starting with '.' never
            // adds an empty prefix.
            int pos = name.lastIndexOf('.');
            while (pos > 0)
            {
                name = name.substring(0, pos);
                nameHash.put(name, "");
                pos = name.lastIndexOf('.');
            }
        }

        // Order is whatever the HashMap yields; the filter only calls contains on this list.
        List<String> values = new ArrayList<String>(nameHash.keySet());


        String parentName = "";
        if (container != null)
        {
            parentName = container.getName();
        }

        Map<String, List<String>> filterHash = null;
        if (variableFilterLists.containsKey(aVarBean))
        {
            filterHash = variableFilterLists.get(aVarBean);
        }
        else
        {
            filterHash = new HashMap<String, List<String>>();
            variableFilterLists.put(aVarBean, filterHash);
        }

        // Replaces any earlier list for the same container in this bean's map.
        filterHash.put(parentName, values);

        // A new filter with its own empty isMapped, so the data-flow IDs are collected again on
        // its first use.
        InnerVariableReferenceFilter vrFilter = new InnerVariableReferenceFilter(filterHash);
        if (index != -1)
        {
            setVariableFilter(index, vrFilter);
        }
        else
        {
            setVariableFilter(vrFilter);
        }
    }

    /**
     * Scans from the lowest to the highest selected row; with the single selection set in jbInit,
     * at most one row matches. When nothing is selected both bounds are -1 and isSelectedIndex(-1)
     * is false, so the result is an empty array. Column 0 is cast to VariableTreeNode, and
     * references to variables other than arrays or scalars are left out.
     */
    public VariableReference[] getSelectedVariableReferenceList(int parmIndex)
    {
        ListSelectionModel selectionModel = parmChooserArray[parmIndex].getVariableBean().
                getTable().getSelectionModel();
        int minSel = selectionModel.getMinSelectionIndex();
        int maxSel = selectionModel.getMaxSelectionIndex();
        List<VariableReference> list = new ArrayList<VariableReference>();
        for (int i = minSel; i <= maxSel; i++)
        {
            if (selectionModel.isSelectedIndex(i))
            {
                VariableReference vr = ((VariableTreeNode)parmChooserArray[parmIndex].
                                        getVariableBean().getTable().getValueAt(i, 0)).
                                        getVariableReference();
                if (vr.getVariable() instanceof ArrayVariable ||
                        vr.getVariable() instanceof ScalarVariable)
                {
                    list.add(vr);
                }
            }
        }

        return list.toArray(new VariableReference[list.size()]);
    }


    /**
     * Returns the first selected reference, or null when none qualifies.
     */
    public VariableReference getSelectedVariableReference(int parmIndex)
    {
        VariableReference ref = null;
        VariableReference[] refs = getSelectedVariableReferenceList(parmIndex);
        if (refs.length > 0)
        {
            ref = refs[0];
        }
        return ref;
    }

    /**
     * True only when every chooser has at least one selected array or scalar reference. The loop
     * checks all choosers and never stops early.
     */
    public boolean isNextable() throws EWizardException
    {
        boolean nextable = true;
        VariableReference[] refs = null;

        for (int i=0; i < numDim; i++)
        {
            refs = getSelectedVariableReferenceList(i);
            if (refs == null)
            {
                nextable = false;
                continue;
            }
            if (refs.length == 0)
            {
                nextable = false;
            }
        }
        return nextable;
    }

    public boolean isBackable() throws EWizardException
    {
        return true;
    }

    /**
     * Finishing has the same requirement as moving on: a selection in every chooser.
     */
    public boolean isFinishable() throws EWizardException
    {
        return isNextable();
    }

    /**
     * The source mode is recomputed from the combo box each time, but the lists are rebuilt only
     * while initialized is false.
     */
    public boolean entering(int prevIndex) throws EWizardException
    {
        updateParameterList(getParameterMode());
        return true;
    }
    /**
     * Returns true only when the data model started in subflow view and the combo box is not at
     * index 0. An index of -1, with nothing selected, therefore also counts as subflow.
     */
    private boolean getParameterMode()
    {
        if (!initialProcessView)
            return false;

        // In the initial process view, show subflow parameters only when subflow selected
        if (parameterSourceComboBox.getSelectedIndex() == 0)
            return false;

        return true;
    }

    /**
     * initialized stays false if the component is null or building throws, so the next entering
     * tries again. Any exception is logged, and the beans keep whatever was set before the
     * failure.
     */
    private void updateParameterList(boolean subflowMode) throws EWizardException
    {
        DtComponent comp = visWizDataModel.getComponent();
        if (comp == null)
        {
            SysLog.log(Log.INFO, new IString(CLASS, 26900,
                    "Entering TwoParameterChooserPage with but component variable no set"));
            return;
        }

        try
        {
            if (!initialized)
            {
                 // Component mode lists the component's own parameters after mode splitting and
                 // shape checks, sorted by displayed name. Each chooser gets its own copy, so the
                 // choosers never share one list object.
                 if (!subflowMode)
                 {
                     List<Variable> taskLevelVars = new ArrayList<Variable>();

                     for (Iterator<? extends Variable> it = comp.getParameterIterator(); it.hasNext(); )
                     {
                          Variable var = (Variable)it.next();
                         processVariableSkipLocalsSplitInOuts(var, taskLevelVars);
                     }

                     // Sort the list before assigning to the VariablesBean's
                     Collections.sort(taskLevelVars, variableContainerComparator);

                    for (int i=0; i < numDim; i++)
                    {
                         ArrayList<Variable> nameList = new ArrayList<Variable>(taskLevelVars);
                         parmChooserArray[i].getVariableBean().setContainerList(nameList);
                    }
                 }
                //Set the variables from the models into the beans
                else if (!subflowMode || showChildParameters == true)
                {
                    // Builds one container, named after the component, for the subflow's own
                    // parameters, then one per child component, skipping empty ones. Subflow
                    // parameters go through addThisVar without mode splitting, and the containers
                    // are not sorted.
                    List<Object> allNameList = new ArrayList<Object>();
                    List<Variable> subflowVars = new ArrayList<Variable>();
                    DefaultVariableContainer lastContainer = null;
                    Iterator<Variable> varIter = comp.getSubFlowParameterList().getIterator();
                    while (varIter.hasNext())
                    {
                        Variable var = varIter.next();
                        addThisVar(var, subflowVars);
                    }

                    if (subflowVars.size() !=0)
                    {
                        lastContainer = new DefaultVariableContainer(comp.getName(), subflowVars);
                        allNameList.add(lastContainer);
                    }

                    List comps = comp.getComponentList();
                    for (int idx = 0; idx < comps.size(); idx++)
                    {
                        DtComponent temp = (DtComponent) comps.get(idx);

                         List<Variable> taskLevelVars = new ArrayList<Variable>();

                        for (Iterator<? extends Variable> it = temp.getParameterIterator(); it.hasNext(); )
                        {
                            Variable var = it.next();
                            processVariableSkipLocalsSplitInOuts(var, taskLevelVars);
                        }

                        if (taskLevelVars.size() != 0)
                        {
                            lastContainer = new DefaultVariableContainer(
                                    temp.getName(), taskLevelVars);
                            allNameList.add(lastContainer);
                        }
                    }

                    for (int i=0; i < numDim; i++)
                    {
                        parmChooserArray[i].getVariableBean().setContainerList(allNameList);
                        // With exactly one container, each chooser expands it. lastContainer is
                        // then that one container, because only non-empty containers were added.
                        if (allNameList.size()==1)
                        {
                            parmChooserArray[i].getVariableBean().expandNode(lastContainer);
                        }
                    }
                }
                else // subflow && showChildParameters == FALSE
                {
                    // Subflow mode without child containers sets a flat variable list of the
                    // component's parameters plus the subflow's, sorted by displayed name. This
                    // list skips the mode and shape checks in addThisVar, so only the row filter
                    // applies.
                    List<Variable> parms = new ArrayList<Variable>();
                    parms.addAll(comp.getParameterList());
                    parms.addAll(comp.getSubFlowParameterList().getList());

                     Collections.sort(parms, variableContainerComparator);

                    for (int i=0; i < numDim; i++)
                    {
                        ArrayList<Variable> nameList = new ArrayList<Variable>(parms);
                        parmChooserArray[i].getVariableBean().setVariableList(nameList);
                    }
                }
                // Only the X chooser of a two-axis page receives the index template, and the
                // jbInit sorter keeps it below the other rows.
                if (numDim == 2)
                {
                    // Add the indices variable.
                    parmChooserArray[0].getVariableBean().addVariable(INDICES_VAR);
                }

                initialized = true;
            }
        }
        catch (Exception e)
        {
            SysLog.log(Log.ERROR, e, new IString(CLASS, 69202,
                    "Error retrieving parameterList from component {0}", comp));
        }
    }

    /**
     * Input and output variables go straight to addThisVar. In-out variables, and locals when
     * showLocals is set, become two clones with modes 1 and 2 if expandInOuts is set, and
     * otherwise pass through unchanged. Any other mode is dropped.
     */
    private void processVariableSkipLocalsSplitInOuts(Variable var, List<Variable> allvars)
            throws CloneNotSupportedException, VariableException, DtModelException
    {
        switch (var.getMode())
        {
            case Variable.MODE_INPUT:
            case Variable.MODE_OUTPUT:
                addThisVar(var, allvars);
                break;
            case Variable.MODE_INOUT: //treat it like 2 variables.
                if (expandInOuts)
                {
                    //Clone in mode
                    Variable newVar = cloneVarAsMode(var, 1);
                    addThisVar((DtVariable) newVar, allvars);
                    //Clone out mode
                    newVar = cloneVarAsMode(var, 2);
                    addThisVar((DtVariable) newVar, allvars);
                }
                else
                {
                    addThisVar(var, allvars);
                }
                break;
            case Variable.MODE_LOCAL:
                if (showLocals)
                {
                    if (expandInOuts)
                    {
                        //Clone in mode
                        Variable newVar = cloneVarAsMode(var, 1);
                        addThisVar((DtVariable) newVar, allvars);
                        //Clone out mode
                        newVar = cloneVarAsMode(var, 2);
                        addThisVar((DtVariable) newVar, allvars);
                    }
                    else
                    {
                        addThisVar(var, allvars);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only arrays and aggregates are added here; scalars never are. One-dimensional arrays pass,
     * two-dimensional ones pass when a dimension is 2 (so {10,2} is added and {10,3} skipped), and
     * arrays with more dimensions are skipped. Aggregates are added whole.
     */
    private void addThisVar(Variable var, List<Variable> allvars)
            throws VariableException, CloneNotSupportedException, DtModelException
    {
        if (var.getStructure() != Variable.STRUCT_SCALAR)
        {
            if (var.getStructure() == Variable.STRUCT_ARRAY)
            {
                ArrayVariable var2 = (ArrayVariable) var;
                int[] indexes = var2.getDimSize();
                if (indexes.length == 1)
                {
                    allvars.add(var2);
                }
                else if (indexes.length == 2)
                {
                    //If at least one dim is 2 in multi dim array then add the variable
                    boolean hasOneDim = false;
                    for (int i : indexes)
                    {
                        if (i == 2)
                        {
                            hasOneDim = true;
                            break;
                        }
                    }
                    if (hasOneDim)
                    {
                        allvars.add(var2);
                    }
                }
            }
            else if (var.getStructure() == Variable.STRUCT_AGGREGATE)
            {
                AggregateVariable var2 = (AggregateVariable) var;
                allvars.add(var2);

                List<Variable> memberList = new ArrayList<Variable>(var2.getMemberList());
                for (Variable aMemberList : var2.getMemberList())
                {
                    processVariableSkipLocalsSplitInOuts(aMemberList, memberList);
                }
            }
        }
    }


    /**
     * Clones the variable together with its ID and sets the new mode on it and every nested
     * member. The clone then gets the original's parent, so it reports the same owner as the
     * variable it was copied from.
     */
    private Variable cloneVarAsMode(Variable var, int mode)
        throws VariableException, CloneNotSupportedException, DtModelException
    {

         Variable newVar = DtUtils.cloneVariableAndID(var);
         changeModeTo(newVar, mode);
         ((DtVariable)newVar).setParent(((DtVariable)var).getParent());
         return newVar;
    }

    /**
     * Recurses into aggregate members before setting the variable's own mode, so an aggregate
     * nested inside another aggregate also has every leaf member changed.
     */
    private void changeModeTo(Variable var, int mode)
        throws VariableException, DtModelException
    {
        if (var instanceof AggregateVariable)
        {
            AggregateVariable agg = (AggregateVariable) var;
            for (Variable nestedVar : agg.getMemberList())
            {
                changeModeTo(nestedVar, mode);
            }
        }

        ((DtVariable)var).setMode(mode);
    }

    /**
     * Choosers 0, 1 and 2 fill the X, Y and Z lists and overlay flags of the selection model, and
     * any further chooser is ignored. It always returns true; isNextable is what requires a
     * selection in every chooser.
     */
    public boolean goingToNext() throws EWizardException
    {
        VisualVariableBean bean = null;
        VariableReference[] refs = null;
        for (int i=0; i < numDim; i++)
        {
            bean = parmChooserArray[i];
            refs = getSelectedVariableReferenceList(i);
            if (refs != null)
            {
                switch (i)
                {
                case 0:
                    parmSelDataModel.setXParameterList(refs);
                    parmSelDataModel.setXOverlaid(bean.isOverlaySelected());
                    break;
                case 1:
                    parmSelDataModel.setYParameterList(refs);
                    parmSelDataModel.setYOverlaid(bean.isOverlaySelected());
                    break;
                case 2:
                    parmSelDataModel.setZParameterList(refs);
                    parmSelDataModel.setZOverlaid(bean.isOverlaySelected());
                    break;
                default:
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Writes back the subflow flag read in initialize, undoing any change the combo box listener
     * made to the shared model.
     */
    public void goingToBack() throws EWizardException
    {
        visWizDataModel.setIsSubflowView(initialProcessView);
    }

    /**
     * Detaches the selection listener added in jbInit, so selection changes no longer reach the
     * wizard once the page is removed.
     */
    public void goingToBeRemoved() throws EWizardException
    {
        for (int i=0; i < numDim; i++)
        {
            parmChooserArray[i].getVariableBean().removeListSelectionListener(listener);
        }

    }
    /**
     * Must run before entering. initialProcessView is read before the combo box selection is set,
     * because that selection fires the source listener, which rebuilds the lists and overwrites
     * the model's subflow flag with getParameterMode's result.
     */
    public void initialize(EWizard wizard) throws EWizardException
    {
        super.initialize(wizard);
        parmSelDataModel = (ParameterSelectionDataModel)
            getWizard().getDataModel(ParameterSelectionDataModel.class.getName());
        visWizDataModel = (VisualWizardDataModel)
            getWizard().getDataModel(VisualWizardDataModel.class.getName());
        initialProcessView = visWizDataModel.isSubflowView();

        String taskName = visWizDataModel.getComponentName();
        cbm.addElement(taskName);
        cbm.addElement(ResMgr.getMessage(CLASS, 8175, "Subflow"));

        boolean showSubflow = true;
        DtComponent comp = visWizDataModel.getComponent();
        try
        {
            // Components matching the Task type string start on the component entry; all others
            // start on the subflow entry.
            if (comp != null && comp.isInstanceOf("com.elranex.component.Task"))
            {
                showSubflow = false;
            }
        }
        catch (DtModelException e)
        {
            throw new EWizardException(e);
        }

        parameterSourceComboBox.setSelectedIndex(showSubflow ? 1 : 0);
    }

    /**
     * The source panel starts hidden in jbInit and is shown only through this method.
     */
    public void showParameterSourcePanel(boolean b)
    {
        parameterSourcePanel.setVisible(b);
    }

    /**
     * Places the choosers side by side in one row of numDim columns, with the hidden source
     * selector below them. Each chooser gets single selection, no overlay option, name,
     * display-name and mode columns, and the shared selector, sorter and selection listener.
     */
    public void jbInit()
    {
        this.setLayout(borderLayout1);

        parameterSourcePanel.setLayout(gridBagLayout1);
        parameterSourceLabel.setText(ResMgr.getMessage(CLASS, 34629, "Show Parameters For:"));

        parameterSourceComboBox.addActionListener(parameterSourceActionListener);
        // Anchor value 10 is GridBagConstraints.CENTER. The label and combo box keep their
        // preferred width, and the filler's weightx of 1.0 takes up the remaining horizontal
        // space.
        parameterSourcePanel.add(parameterSourceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,10, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        parameterSourcePanel.add(parameterSourceComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,10, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        parameterSourcePanel.add(filler, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                ,10, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        parameterPanel.setLayout(new GridLayout(1, numDim));

        // Sorts the indices variable after all other variables
        DefaultVariableSorter variableSorter = new DefaultVariableSorter()
        {
            // Adjusts only pairs the base sorter does not tie, moving the template index variable
            // after every other row. Pairs the base sorter rates equal stay at 0, and
            // per-component index variables are not treated specially here.
            public int compare(Object obj1, Object obj2)
            {
                int result = super.compare(obj1, obj2);
                if (result != 0)
                {
                    try
                    {

                        if (INDICES_VAR != null)
                        {
                            VariableReference vr1 = ((VariableTreeNode)obj1).getVariableReference();
                            VariableReference vr2 = ((VariableTreeNode)obj2).getVariableReference();
                            if (vr1.equals(INDICES_VAR.getReference()))
                            {
                                result = 1;
                            }
                            else if (vr2.equals(INDICES_VAR.getReference()))
                            {
                                result = -1;
                            }
                        }
                   }
                   catch (VariableException ve)
                   {
                       ExceptionHandler.showSystemError(AbstractArrayParameterChooserPage.this, ve,
                               new IString(CLASS, 65732,
                               "Error attempting to sort the indices variable"));
                   }
                }
                return result;

            }
        };

        for (int i=0; i < numDim; i++)
        {
            parameterPanel.add(parmChooserArray[i], null);
            parmChooserArray[i].getVariableBean().getTable().getSelectionModel().
                    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            parmChooserArray[i].setShowOverlay(false);
            parmChooserArray[i].getVariableBean().setColumns(new TableColumn[]
                   {parmChooserArray[i].getVariableBean().getNameColumn(),
                    parmChooserArray[i].getVariableBean().getDisplayNameColumn(),
                                parmChooserArray[i].getVariableBean().getModeColumn()});
            parmChooserArray[i].getVariableBean().setVariableSelector(variableSelector);
            parmChooserArray[i].getVariableBean().setVariableSorter((Comparator) variableSorter);
            parmChooserArray[i].getVariableBean().addListSelectionListener(listener);
        }
        this.add(parameterPanel, BorderLayout.CENTER);
        this.add(parameterSourcePanel, BorderLayout.SOUTH);
        parameterSourcePanel.setVisible(false);
        // Runs after the columns are set, so the preference key applies to the column set built
        // above.
        initPreferences();
    }

    /**
     * Seeds a default column-visibility string under the preference key when none is stored, then
     * gives every chooser the same key.
     */
    private void initPreferences()
    {
        String prefs = PreferencesMgr.get("fiper", PREF_PARAMETER_COLUMNS);
        if (prefs == null)
        {
            prefs = "Name~~true^^Display Name~~false^^Mode~~true";
            PreferencesMgr.put("fiper", PREF_PARAMETER_COLUMNS, prefs);
        }

        for (int i=0; i < numDim; i++)
        {
            getVariableBean(i).getVariableBean().setColumnFilterPreferenceKey(
                PREF_PARAMETER_COLUMNS);
        }
    }
}
