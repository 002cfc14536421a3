/*
 * Builds a wizard page that shows one parameter table per axis (numDim of them) so the user can
 * pick the variables to graph, and hands the picks to the wizard's ParameterSelectionDataModel.
 * The constructor creates the per-axis VisualVariableBean panels and jbInit lays them out;
 * initialize then fetches the data models and fills the source combo box. entering, and each
 * change of the combo box, build the table contents through updateParameterList, which only
 * rebuilds while the shared initialized flag is false. Selections survive a mode switch because
 * they are saved and restored by full path name, and goingToNext copies the final selection of
 * axes 0 to 2 into the X, Y and Z lists.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.gui.event.ColumnFilterEvent;
import com.elranex.common.gui.event.ColumnFilterListener;
import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.DefaultVariableContainer;
import com.elranex.desktop.sdk.gui.DefaultVariableSorter;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceFilter;
import com.elranex.desktop.sdk.gui.VariableReferenceSelector;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.system.sdk.model.ArrayVariableImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public abstract class AbstractParameterChooserPage extends AbstractWizardPage
        implements WizardPage
{
    /**
     * Owner class passed to every ResMgr lookup and IString log message below, so message ids
     * resolve against this class.
     */
    private final static transient Class<AbstractParameterChooserPage> CLASS =
            AbstractParameterChooserPage.class;
    /**
     * One preference key is shared by every axis table, so all tables read and write the same
     * column layout; initPreferences stores it in the "fiper" group.
     */
    private final static String PREF_PARAMETER_COLUMNS = "vizParameterChooser";
    /**
     * Registered on each axis table in jbInit and removed in goingToBeRemoved. Any selection
     * change asks the wizard to recompute its state, which in turn queries isNextable and
     * isFinishable.
     */
    private ListSelectionListener listener = new ListSelectionListener()
    {
        public void valueChanged(final ListSelectionEvent event)
        {
            try
            {
                getWizard().updateWizardState();
            }
            catch(EWizardException e)
            {
                // A Swing listener cannot throw the checked EWizardException, so the failure is
                // logged and the event is dropped.
                SysLog.log(Log.ERROR, e, new IString(CLASS, 4197,
                "AbstractParameterChooserPage.listener exception in wizard.updateWizardState"));
            }
        }
    };

    /**
     * Default row selector installed on every axis table in jbInit;
     * setSubflowVariableRefSelectList can replace it for one axis. Containers are never
     * selectable, and only scalars and fully indexed array elements are.
     */
    private VariableReferenceSelector variableSelector =
            new VariableReferenceSelector()
            {
                public boolean isSelectable(final VariableContainer container)
                {
                    return false;
                }

                public boolean isSelectable(
                        final VariableReference reference,
                        final VariableContainer container)
                {
                    Variable var = null;
                    boolean selectable = true;
                    try
                    {
                        // array elements are selectable only when every index is set
                        var = reference.getVariable();
                        // Example: an array reference with indexes {2,3} stays selectable, while
                        // {2,-1} or null indexes do not. Aggregates and arrays of aggregates are
                        // always rejected, and every other structure keeps the default true.
                        switch(var.getStructure())
                        {
                            case Variable.STRUCT_ARRAY:
                            {
                                int[] indexes = reference.getIndexes();
                                if(indexes == null)
                                {
                                    selectable = false;
                                }
                                else
                                {
                                    // The loop does not stop at the first negative index; one
                                    // negative entry is enough to make the result false.
                                    for(int i = 0; i < indexes.length; i++)
                                    {
                                        if(indexes[i] < 0)
                                        {
                                            selectable = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case Variable.STRUCT_AGGREGATE:
                            case Variable.STRUCT_ARRAY_AGGREGATE:
                            {
                                selectable = false;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    catch(VariableException e)
                    {
                        // Log this exception
                        SysLog.logError(new IString(CLASS, 71511,
                        "AbstractParameterChooserPage: variableSelector " +
                        "callback exception fetching data from variable {0}",
                                (var != null) ? var.getName() : (Object) reference));
                    }

                    // If getVariable throws, the exception is logged and the value computed so far
                    // is returned, which is still true when the failure came before the switch.
                    return selectable;
                }
            };

    /**
     * Runs when the source combo box changes, including through setSubflowMode. The order matters:
     * the flag is cleared first so updateParameterList really rebuilds. Selections are saved
     * before the rebuild replaces the table rows, and they are restored after it so they can be
     * matched against the new rows.
     */
    private ActionListener parameterSourceActionListener =
            new ActionListener()
            {
                public void actionPerformed(final ActionEvent event)
                {
                    try
                    {
                        // reset flag
                        initialized = false;
                        // Adds to priorSelectionSet without clearing it, so names picked in either
                        // mode build up until entering clears them.
                        savePriorSelections();

                        updateParameterList(isSubflowMode());
                        restorePriorSelections();

                        // make sure vizWizDataModel is up to date with the
                        // latest subflow setting
                        visWizDataModel.setIsSubflowView(isSubflowMode());
                    }
                    catch(EWizardException e)
                    {
                        // Both catch blocks log the same message; the Throwable branch also keeps
                        // runtime errors from escaping into the Swing event thread.
                        SysLog.log(Log.ERROR, e,
                                new IString(CLASS, 93050,
                                        "Error updating parameterList"));
                    }
                    catch(Throwable e)
                    {
                        SysLog.log(Log.ERROR, e,
                                new IString(CLASS, 93050,
                                        "Error updating parameterList"));
                    }
                }
            };

    // Prevent recursive calls
    private boolean ignoreColumnFilterEvents = false;
    /**
     * Copies the column filter change from one table to every axis table. Setting the info on a
     * table can raise this event again, so the flag blocks re-entry, and the finally block resets
     * it even if a set call throws.
     */
    private ColumnFilterListener columnFilterListener = new ColumnFilterListener()
    {
        public void columnListChanged(ColumnFilterEvent event)
        {
            if (!ignoreColumnFilterEvents)
            {
                try
                {
                    ignoreColumnFilterEvents = true;
                    for (int panel=0; panel<numDim; panel++)
                    {
                        getVariableBean(panel).getVariableBean().setColumnFilterInfo(event.getColumnFilterInfo());
                    }
                }
                finally
                {
                    ignoreColumnFilterEvents = false;
                }
            }
        }
    };

    /**
     * Localized suffix text is looked up once when the class loads, with the literal as the
     * fallback.
     */
    static final String IN_SUFFIX = ResMgr.getMessage(CLASS, 40424, " (In)");
    static final String OUT_SUFFIX = ResMgr.getMessage(CLASS, 78681, " (Out)");

    /**
     * True once updateParameterList has filled the tables. It is left false when the component is
     * null or building fails, so a later call tries again.
     */
    private boolean initialized = false;

    /**
     * Number of axis tables. Every per-axis array below has this length and is indexed 0 to
     * numDim-1.
     */
    protected int numDim = 0;
    /**
     * Per-axis panels. They are created in the constructor and never replaced, so the filters,
     * columns and listeners set on them persist.
     */
    private VisualVariableBean[] parmChooserArray = null;
    /**
     * Per-axis lists supplied by the caller through setVariableList for non-subflow mode. A null
     * entry means the list is built from the component's parameters.
     */
    private List[] rememberParmArray = null;
    /**
     * Per-axis sets of full path names used to reselect rows after a rebuild. The constructor
     * seeds them from priorSelections, and entering clears them.
     */
    private HashSet[] priorSelectionSet = null;
    /**
     * Per-axis lists supplied through setSubflowVariableList. A null entry means the component's
     * parameter list plus its subflow parameter list is used.
     */
    private List[] rememberSubflowParmArray = null;
    /**
     * Looked up in initialize. goingToNext writes the chosen references and overlay flags into it.
     */
    private ParameterSelectionDataModel parmSelDataModel;

    /**
     * Looked up in initialize. It supplies the component and receives the subflow-view flag when
     * the mode changes or the user goes back.
     */
    protected VisualWizardDataModel visWizDataModel;

    private String title;
    private String desc;

    private boolean showChildParameters = false;
    private JPanel parameterPanel = new JPanel();
    private JPanel parameterSourcePanel = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel parameterSourceLabel = new JLabel();
    private DefaultComboBoxModel cbm = new DefaultComboBoxModel();
    private JComboBox parameterSourceComboBox = new JComboBox(cbm);
    private JLabel filler = new JLabel();

    private HashMap variableFilterLists = new HashMap();
    /**
     * Snapshot of the data model's subflow-view flag, taken in initialize. When it is false,
     * isSubflowMode ignores the combo box, and goingToBack writes it back to the model.
     */
    private boolean initialProcessView = false;

    /**
     * When true, in/out and shown local variables are listed twice, as clones with mode 1 and with
     * mode 2, instead of once.
     */
    private boolean expandInOuts = true;

    /**
     * When false, variables in MODE_LOCAL are left out of the lists built from component
     * parameters.
     */
    private boolean showLocals = true;

    private boolean showOnlyFiles = false;

    /**
     * Extra gate set through setNextable. It affects only isNextable, not isFinishable.
     */
    private boolean pageIsNextable = true;

    /**
     * Precondition: each priorSelections entry below priorSelections.length must be non-null,
     * because it is cloned. The copies are used so later changes to the page's sets don't touch
     * the caller's sets, and axes beyond the array get empty sets.
     */
    public AbstractParameterChooserPage(String titleId, int numDim, HashSet[] priorSelections)
    {
        super(titleId);
        this.numDim = numDim;
        priorSelectionSet = new HashSet[this.numDim];

        parmChooserArray = new VisualVariableBean[this.numDim];
        rememberParmArray = new List[this.numDim];
        rememberSubflowParmArray = new List[this.numDim];

        for(int i = 0; i < this.numDim; i++)
        {
            if((priorSelections != null) && (i < priorSelections.length))
            {
                this.priorSelectionSet[i] = (HashSet<String>) priorSelections[i].clone();
            }
            else
            {
                this.priorSelectionSet[i] = new HashSet<String>();
            }

            // Each axis gets a border title: none when there is a single axis, a name for axes 0
            // to 2, and none for axis 3 and up. Example: numDim 2 without file mode gives "X Axis"
            // and "Y Axis".
            parmChooserArray[i] = new VisualVariableBean();
            // This local shadows the title field only inside the loop; the assignments after the
            // loop set the page title field.
            String title = null;
            if(showOnlyFiles)
            {
              switch(i)
              {
                  case 0:
                  {
                      if(numDim == 1)
                      {
                          title = null;
                      }
                      else
                      {
                          title = ResMgr.getMessage(CLASS, 1007, "First File Set");
                      }
                      break;
                  }
                  case 1:
                  {
                      title = ResMgr.getMessage(CLASS, 50979, "Second File Set");
                      break;
                  }
                  case 2:
                  {
                      title = ResMgr.getMessage(CLASS, 18966, "Third File Set");
                      break;
                  }
                  default:
                  {
                      title = null;
                      break;
                  }
              }
            }
            else
            {
              switch(i)
              {
                  case 0:
                  {
                      if(numDim == 1)
                      {
                          title = null;
                      }
                      else
                      {
                          title = ResMgr.getMessage(CLASS, 58788, "X Axis");
                      }
                      break;
                  }
                  case 1:
                  {
                      title = ResMgr.getMessage(CLASS, 63533, "Y Axis");
                      break;
                  }
                  case 2:
                  {
                      title = ResMgr.getMessage(CLASS, 24250, "Z Axis");
                      break;
                  }
                  default:
                  {
                      title = null;
                      break;
                  }
              }
            }
            parmChooserArray[i].setBorderTitle(title);
        }

        // Default to hiding file parameters.
        setShowFiles(false);

        // The page title depends on numDim; 0 or more than 3 axes fall back to the one-axis
        // wording.
        if(showOnlyFiles)
        {
          switch(numDim)
          {
              case 1:
                  title = ResMgr.getMessage(CLASS, 97057,
                                            "Choose File Parameter(s) to graph");
                  break;
              case 2:
                  title = ResMgr.getMessage(CLASS, 39506,
                                            "Choose First and Second File Parameter(s) to graph");
                  break;
              case 3:
                  title = ResMgr.getMessage(CLASS, 3766,
                                            "Choose First,Second and Third File Parameter(s) to graph");
                  break;
              default:
                  title = ResMgr.getMessage(CLASS, 97057,
                                            "Choose File Parameter(s) to graph");
          }
        }
        else
        {
          switch(numDim)
          {
              case 1:
                  title = ResMgr.getMessage(CLASS, 95484,
                                            "Choose Parameter(s) to graph");
                  break;
              case 2:
                  title = ResMgr.getMessage(CLASS, 7503,
                                            "Choose X and Y Parameter(s) to graph");
                  break;
              case 3:
                  title = ResMgr.getMessage(CLASS, 26496,
                                            "Choose X,Y and Z Parameter(s) to graph");
                  break;
              default:
                  title = ResMgr.getMessage(CLASS, 95484,
                                            "Choose Parameter(s) to graph");
          }
        }

        // Must come last because layout adds the panels created above and attaches listeners to
        // them.
        jbInit();
    }

    /**
     * Applies the numeric-only setting to every axis through the per-axis overload.
     */
    public void setNumericsOnly(boolean value)
    {
        for(int i = 0; i < numDim; i++)
        {
            setNumericsOnly(i, value);
        }
    }

    public void setNumericsOnly(final int axis, final boolean value)
    {
        // Only a VariableBeanFilter understands numeric-only; any other filter type is left
        // unchanged.
        VariableReferenceFilter vrf = getVarRefFilter(axis);
        if(vrf instanceof VariableBeanFilter)
        {
            ((VariableBeanFilter)vrf).setNumericOnly(value);

        }
    }

    /**
     * Index 0 is the component-name entry and index 1 is the "Subflow" entry, in the order
     * initialize adds them, so this must run after both exist. Changing the selection drives
     * parameterSourceActionListener, which rebuilds the tables.
     */
    public void setSubflowMode(boolean mode)
    {
        if(mode)
        {
            parameterSourceComboBox.setSelectedIndex(1);
        }
        else
        {
            parameterSourceComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Read only when the lists are built, so it takes effect on the next rebuild, for example
     * after the next combo box change.
     */
    public void setExpandInOuts(final boolean value)
    {
        expandInOuts = value;
    }

    public void setShowLocals(final boolean value)
    {
        showLocals = value;
    }

    /**
     * Adds the File type to, or removes it from, each axis filter's disallowed list; it does not
     * touch the allowed list set by setShowOnlyFiles.
     */
    public void setShowFiles(final boolean value)
    {
        for(int i=0; i<numDim; i++)
        {
            VariableReferenceFilter vrf = getVarRefFilter(i);
            if(vrf instanceof VariableBeanFilter)
            {
                if(value)
                {
                    ((VariableBeanFilter)vrf).removeDisAllowedType("com.elranex.datatype.File");
                }
                else
                {
                    ((VariableBeanFilter)vrf).addDisAllowedType("com.elranex.datatype.File");
                }
            }
        }
    }

    public VisualVariableBean getVariableBean(final int axis)
    {
        return parmChooserArray[axis];
    }

    /**
     * Installs a new VariableBeanFilter when the table has none, so callers always get a non-null
     * filter, and repeat calls return the same one.
     */
    private VariableReferenceFilter getVarRefFilter(final int axis)
    {
        VariableReferenceFilter vrf = getVariableBean(axis).getVariableBean().getVariableFilter();
        if(vrf == null)
        {
            vrf = new VariableBeanFilter();
            getVariableBean(axis).getVariableBean().setVariableFilter(vrf);
        }
        return vrf;
    }

    public String getTitle() throws EWizardException
    {
        return title;
    }

    public void setTitle(String title)throws EWizardException
    {
        this.title = title;
    }

    public String getDescription() throws EWizardException
    {
        return desc;
    }

    public void setDescription(String desc)throws EWizardException
    {
        this.desc = desc;
    }

    public void setShowChildParameters(boolean showChildParms)
    {
        this.showChildParameters = showChildParms;
    }

    /**
     * Rebuilds each table's column set, with or without the Mode column, and then rebinds the
     * shared preference key and filter listener through initPreferences.
     */
    public void setShowModeColumn(final boolean value)
    {
        for(int i=0; i<numDim; i++)
        {
            if(value)
            {
                TableColumn[] columns = {getVariableBean(i).getVariableBean().getNameColumn(), getVariableBean(i).getVariableBean().getDisplayNameColumn(), getVariableBean(i).getVariableBean().getModeColumn()};
                getVariableBean(i).getVariableBean().setColumns(columns);
            }
            else
            {
                TableColumn[] columns = {getVariableBean(i).getVariableBean().getNameColumn(), getVariableBean(i).getVariableBean().getDisplayNameColumn()};
                getVariableBean(i).getVariableBean().setColumns(columns);
            }
        }
        initPreferences();
    }

    /**
     * The default entry is written only when no value is stored, so a saved user layout is never
     * overwritten. The remove-then-add pair keeps a single listener on each table even though both
     * jbInit and setShowModeColumn call this method.
     */
    public void initPreferences()
    {
        if (PreferencesMgr.get("fiper", PREF_PARAMETER_COLUMNS) == null)
        {
            String defaultPreferences = "Name~~true^^Display Name~~false^^Mode~~true";
            PreferencesMgr.put("fiper", PREF_PARAMETER_COLUMNS, defaultPreferences);
        }
        for (int i=0; i<numDim; i++)
        {
            getVariableBean(i).getVariableBean().setColumnFilterPreferenceKey(PREF_PARAMETER_COLUMNS);
            getVariableBean(i).getVariableBean().removeColumnFilterListener(columnFilterListener);
            getVariableBean(i).getVariableBean().addColumnFilterListener(columnFilterListener);
        }
    }

    /**
     * Replaces only the header of the Name column on that axis table.
     */
    public void setTableTitle(final int axis, final Object title)
    {
        getVariableBean(axis).getVariableBean().getNameColumn().setHeaderValue(title);
    }

    public VariableReference[] getSelectedVariableReferenceList(final int axis)
    {
        return parmChooserArray[axis].getVariableBean().getSelectedVariableReferenceList();
    }

    /**
     * Requires a selection on every axis and also the external setNextable flag.
     */
    public boolean isNextable() throws EWizardException
    {
        return isSomethingSelectedInEveryBean() && pageIsNextable;
    }

    public boolean isBackable() throws EWizardException
    {
        return true;
    }

    /**
     * Ignores pageIsNextable, so the wizard can still finish when Next is blocked.
     */
    public boolean isFinishable() throws EWizardException
    {
        return isSomethingSelectedInEveryBean();
    }

    /**
     * Clears saved names first so selections from an earlier visit are not applied again. The
     * lists are built only if initialized is still false; otherwise the existing tables stay as
     * they are.
     */
    public boolean entering(final int fromPage) throws EWizardException
    {
        clearPriorSelections();
        updateParameterList(isSubflowMode());
        return true;
    }

    /**
     * Returns true only when the page started in a subflow view and the combo box shows index 1.
     */
    private boolean isSubflowMode()
    {
        // subflow mode only applies when the initial process view is a subflow view
        if(!initialProcessView)
        {
            return false;
        }

        int index = parameterSourceComboBox.getSelectedIndex();

        if(index == 1) // 1 for subflow parameter view
        {
            return true;
        }

        return false;
    }

    /**
     * The stored list is read only by the non-subflow build. A list set after the tables are built
     * takes effect only when a combo box change clears initialized.
     */
    public void setVariableList(final int axis, final List list)
    {
        rememberParmArray[axis] = list;
    }

    /**
     * This may be called by subclasses if they want to provide the list of eligible
     * item that should be shown in Subflow mode on page
     *
     * @param axis which axis
     * @param list The list of variables.
     */
    public void setSubflowVariableList(final int axis, final List list)
    {
        // As with setVariableList, the list is used only by the subflow build that runs without
        // child parameters.
        rememberSubflowParmArray[axis] = list;
    }

    /**
     * This may be called by subclasses if they want to provide the list of eligible
     * item that should be selectable in Subflow mode on page
     *
     * @param axis - which axis
     * @param list - List of VariableReferences
     */
    public void setSubflowVariableRefSelectList(final int axis, final List list)
    {
        // Membership uses VariableReference equals and hashCode. The new selector replaces the
        // shared variableSelector for this axis only.
        final HashSet validVarRefs = new HashSet(list);
        getVariableBean(axis).getVariableBean().setVariableSelector(new VariableReferenceSelector()
        {
            public boolean isSelectable(final VariableContainer container)
            {
                return false;
            }

            public boolean isSelectable(
                    final VariableReference reference,
                    final VariableContainer container)
            {
                try
                {
                    // The result is ignored; the call is a check, so a reference whose full path
                    // cannot be resolved is refused even when it is in the set.
                    reference.getFullPathName();
                }
                catch(DtModelException e)
                {
                    return false;
                }
                catch(VariableException e)
                {
                    return false;
                }
                return validVarRefs.contains(reference);
            }


        });
    }


    /**
     * Extends the list passed in with references to the root arrays, partially
     * indexed array elements and parent variables of its entries.
     *
     * @param varList The list of <code>VariableReference</code>s.
     */
    private void addVariableReferencesForRootArrayAndAggregateElements(
            final List varList)
            throws VariableException
    {
        // first create hashset for easier searching
        HashSet hs = new HashSet();

        // hs holds every reference known so far, both original and generated, so each generated
        // reference is added to the output at most once.
        for(int i = 0; i < varList.size(); i++)
        {
            hs.add(varList.get(i));
        }

        // new var refs to add
        ArrayList newVarRefList = new ArrayList();

        // Each entry is replaced by its ancestors followed by itself. Example: an element of array
        // a with indexes {1,2,3} gives a with no indexes, a{1,2,-1} and a{1,-1,-1}, then the
        // entry, then a reference to each parent variable.
        for(int i = 0; i < varList.size(); i++)
        {
            VariableReference vr = (VariableReference) varList.get(i);
            Variable var = vr.getVariable();
            int[] indices = vr.getIndexes();
            if(indices == null)
            {
                // An array element that is modelled as a scalar carries no indexes, so they are
                // parsed from its name and references are built against the parent array.
                if(var instanceof ArrayVariableImpl.ArrayElementAsScalar)
                {
                    ArrayVariableImpl.ArrayElementAsScalar arrayElementVar =
                            (ArrayVariableImpl.ArrayElementAsScalar) var;

                    // Strip off array indexes and get array & indexes
                    String realName = vr.getName();
                    // A name without '[' skips the whole expansion; the entry is still appended
                    // below, together with its parents.
                    final int index = realName.indexOf('[');
                    if(index != -1)
                    {
                        final int[] arrayIndexes =
                                VariableUtil.getArrayIndexesFromName(realName);
                        realName = realName.substring(0, index);

                        var = arrayElementVar.getParentVariable();

                        // add root array to list
                        VariableReference newVr = new VariableReference(var, null);
                        if(!hs.contains(newVr))
                        {
                            hs.add(newVr);
                            newVarRefList.add(newVr);
                        }

                        // add parent arrays w/ indexes
                        int[] maxIndexes = new int[arrayIndexes.length];
                        System.arraycopy(arrayIndexes, 0, maxIndexes, 0, arrayIndexes.length);

                        // The loop stops at x > 0, so the first index is never replaced. Example:
                        // {4,7} adds only {4,-1}.
                        for(int x = (maxIndexes.length - 1); x > 0; x--)
                        {
                            maxIndexes[x] = -1; // replace last element with '-1'

                            newVr = new VariableReference(var, maxIndexes);
                            if(!hs.contains(newVr))
                            {
                                hs.add(newVr);
                                newVarRefList.add(newVr);
                            }
                        }

                        // add current index
                        newVr = new VariableReference(var, arrayIndexes);
                        // The full element reference is only marked as seen; the entry itself is
                        // appended after the branches.
                        if(!hs.contains(newVr))
                        {
                            hs.add(newVr);
                        }
                    }
                }
                else if(var instanceof ArrayVariable)
                {
                    // A whole array is expanded into one reference per element, plus partial
                    // references. Example: for a two-dimensional array, element {i,k} adds itself
                    // and {i,-1}, and hs makes sure each {i,-1} is added only once.
                    ArrayVariable arrayVar = (ArrayVariable) var;

                    final int size = arrayVar.getSize();
                    for(int j = 0; j < size; j++)
                    {
                        final int[] arrayIndexes = arrayVar.mapToIndexes(j);
                        VariableReference newVr =
                                new VariableReference(var, arrayIndexes);
                        if(!hs.contains(newVr))
                        {
                            hs.add(newVr);
                            newVarRefList.add(newVr);
                        }

                        int[] maxIndexes = new int[arrayIndexes.length];
                        System.arraycopy(arrayIndexes, 0, maxIndexes, 0, arrayIndexes.length);

                        for(int x = (maxIndexes.length - 1); x > 0; x--)
                        {
                            maxIndexes[x] = -1; // replace last element with '-1'

                            newVr = new VariableReference(var, maxIndexes);
                            if(!hs.contains(newVr))
                            {
                                hs.add(newVr);
                                newVarRefList.add(newVr);
                            }
                        }
                    }
                }
            }
            else
            {
                // Just an array element
                // Create var ref for name w/o indexes
                VariableReference newVr = new VariableReference(var, null);
                if(!hs.contains(newVr))
                {
                    hs.add(newVr);
                    newVarRefList.add(newVr);
                }

                int[] maxIndexes = new int[indices.length];
                System.arraycopy(indices, 0, maxIndexes, 0, indices.length);

                // Create var refs with the trailing indexes replaced by -1
                for(int x = (maxIndexes.length - 1); x > 0; x--)
                {
                    maxIndexes[x] = -1; // replace last element with '-1'

                    newVr = new VariableReference(var, maxIndexes);
                    if(!hs.contains(newVr))
                    {
                        hs.add(newVr);
                        newVarRefList.add(newVr);
                    }
                }
            }

            // Appended after its generated ancestors, so each group in the new list runs from the
            // general references to the entry.
            newVarRefList.add(vr);

            // now add reference for any parent variables
            Variable parentVar = var.getParentVariable();
            while(parentVar != null)
            {
                VariableReference newVr = new VariableReference(parentVar, null);
                if(!hs.contains(newVr))
                {
                    hs.add(newVr);
                    newVarRefList.add(newVr);
                }

                parentVar = parentVar.getParentVariable();
            }
        }

        // The list is rewritten in place so the caller's reference sees the expanded contents.
        varList.clear();
        varList.addAll(newVarRefList);
    }

    private void clearPriorSelections()
    {
        for(int i = 0; i < numDim; i++)
        {
            priorSelectionSet[i].clear();
        }
    }

    /**
     * Names are used instead of references because a rebuild can produce new objects, such as the
     * clones made by cloneVarAsMode, for the same variable. A null selection adds nothing.
     */
    private void savePriorSelections() throws DtModelException, VariableException
    {
        for(int i = 0; i < numDim; i++)
        {
            HashSet hs = priorSelectionSet[i];
            VariableReference[] vra =
                    parmChooserArray[i].getVariableBean().getSelectedVariableReferenceList();

            for(int j = 0; (vra != null) && (j < vra.length); j++)
            {
                hs.add(vra[j].getFullPathName());
            }
        }
    }

    /**
     * Each row of the rebuilt table is matched by full path name, and the matches replace the
     * table's selection.
     */
    private void restorePriorSelections() throws DtModelException, VariableException
    {
        for(int i = 0; i < numDim; i++)
        {
            HashSet setToSelect = new HashSet();
            HashSet priorSelections = priorSelectionSet[i];
            VariableBean bean = parmChooserArray[i].getVariableBean();
            List currentList = bean.getVariableReferenceList();
            for(Iterator itr = currentList.iterator(); itr.hasNext(); )
            {
                VariableReference VariableReference = (VariableReference) itr.next();
                if(priorSelections.contains(VariableReference.getFullPathName()))
                {
                    setToSelect.add(VariableReference);
                }
            }
            bean.setSelectedVariableSet(setToSelect);

            // if more than one param was previously selected,
            // turn overlay selected on
            //
            // if this has already been set by a subclass it should
            // not be changed
            //
            // turn on overlay checkbox on if it's off and more
            // than one param has been selected
            if(setToSelect.size() > 1 && (!parmChooserArray[i].isOverlaySelected()) &&
                    parmChooserArray[i].isVisible())
            {
                parmChooserArray[i].setOverlaySelected(true);
            }
        }
    }

    private void updateParameterList(final boolean subflowMode)
            throws EWizardException
    {
        updateParameterList(subflowMode, visWizDataModel.getComponent());
    }

    /**
     * Builds one of three layouts. Plain mode gives each axis a flat parameter list. Subflow mode
     * without child parameters gives each axis the component and subflow parameters and limits the
     * allowed references to the subflow set. Subflow mode with child parameters gives every axis
     * one container per source: the component's own subflow parameters plus each child component's
     * parameters.
     */
    public void updateParameterList(final boolean subflowMode,
                                    final DtComponent component) throws EWizardException
    {
        // Leaves initialized false, so the next entering or combo box change tries again.
        if(component == null)
        {
            SysLog.log(Log.INFO, new IString(CLASS, 26900,
                    "Entering TwoParameterChooserPage with but component variable no set"));

            return;
        }

        try
        {
            if(!initialized)
            {
                List subflowParms = null;
                List[] parameterList = new List[numDim];

                // now build parameter list
                if(!subflowMode)
                {  // *** Plain ole parameters
                    for(int i = 0; i < numDim; i++)
                    {
                        // A caller-supplied list is used as given; only a missing list is built
                        // from the component's parameters.
                        List parameters = rememberParmArray[i];
                        if(parameters == null)
                        {
                            parameters = new ArrayList();

                            Iterator itr = component.getParameterIterator();
                            while(itr.hasNext())
                            {
                                Variable var = (Variable) itr.next();
                                processVariableSkipLocalsSplitInOuts(var, parameters);
                            }
                        }

                        parameterList[i] = parameters;
                    }
                }
                else if(subflowMode && !showChildParameters) // *** Subflow parameters
                {
                    for(int i = 0; i < numDim; i++)
                    {
                        List subflowVars = rememberSubflowParmArray[i];
                        if(subflowVars == null)
                        {
                            subflowVars = new ArrayList();

                            // Call the 'get subflow' parm methods here
                            subflowVars.addAll(component.getParameterList());
                            subflowVars.addAll(
                                    component.getSubFlowParameterList().getList());
                        }

                        // Recomputed on every loop pass, so the value from the last axis is the
                        // one passed to the filters and tables below.
                        subflowParms = VariableUtil.
                                getSubflowVariableReferenceList(component);
                        // Adds the array roots, partial indexes and parents so the references that
                        // lead to a subflow parameter are allowed as well.
                        addVariableReferencesForRootArrayAndAggregateElements(subflowParms);

                        parameterList[i] = subflowVars;
                    }
                }
                else // *** Subflow parms of each component
                {
                    List containerList = new ArrayList();
                    List subflowVars = component.getSubFlowParameterList().getList();
                    VariableContainer mySubflowsVC = null;

                    // An empty list adds no container for the component itself, so only child
                    // components that have parameters appear.
                    if(subflowVars.size() != 0)
                    {
                        mySubflowsVC = new DefaultVariableContainer(
                                component.getName(), subflowVars);
                        containerList.add(mySubflowsVC);
                    }

                    List subComponents = component.getComponentList();
                    for(int i = 0; i < subComponents.size(); i++)
                    {
                        DtComponent comp = (DtComponent) subComponents.get(i);
                        List childList = new ArrayList();

                        Iterator itr = comp.getParameterIterator();
                        while(itr.hasNext())
                        {
                            Variable var = (Variable) itr.next();
                            processVariableSkipLocalsSplitInOuts(var, childList);
                        }

                        // mySubflowsVC ends up holding the last container added; when
                        // containerList has exactly one entry, that is the container expanded
                        // below.
                        if(childList.size() != 0)
                        {
                            mySubflowsVC = new DefaultVariableContainer(
                                    comp.getName(), childList);
                            containerList.add(mySubflowsVC);
                        }
                    }

                    for(int i = 0; i < numDim; i++)
                    {
                        // Every axis receives the same container list. subflowParms is still null
                        // on this path, and parameterList stays empty, so the setVariableList loop
                        // below skips these axes.
                        parmChooserArray[i].setContainerList(containerList, subflowParms);

                        // expand the sole parameter bean if only one component provides parms
                        if(containerList.size() == 1)
                        {
                            parmChooserArray[i].getVariableBean().expandNode(
                                    mySubflowsVC);
                        }
                    }
                }

                for(int i = 0; i < numDim; i++)
                {
                    VariableReferenceFilter vrf = getVarRefFilter(i);
                    if(vrf instanceof VariableBeanFilter)
                    {
                        ((VariableBeanFilter)vrf).setAllowedVariableRefs(subflowParms);
                    }
                    else
                    {
                        // Other filter types hold no allowed-reference list.
                    }
                }

                // Sums the table rows across axes that were given a flat list. A total of zero
                // turns the filler label into a yellow notice in the source panel.
                int rowCount = 0;
                for(int i = 0; i < numDim; i++)
                {
                    if(parameterList[i] != null)
                    {
                        parmChooserArray[i].setVariableList(parameterList[i], subflowParms);
                        rowCount = rowCount + parmChooserArray[i].getVariableBean().getTotalRowCount();
                    }
                }
                if(rowCount == 0)
                {
                    filler.setText(ResMgr.getMessage(
                            CLASS, 60725,
                            "This view mode of the component has no applicable parameters."));
                    filler.setOpaque(true);
                    filler.setBackground(Color.YELLOW);
                }
                else
                {
                    filler.setText("");
                    filler.setOpaque(false);
                }
                // Set only after every step succeeded; an exception is caught below with the flag
                // still false.
                initialized = true;
            }
        }
        catch(Exception e)
        {
            SysLog.log(Log.ERROR, e,
                    new IString(CLASS, 69202,
                            "Error retrieving parameterList from component {0}", component));
        }
    }

    /**
     * Inputs and outputs are added as they are. An in/out variable becomes two clones, with mode 1
     * and mode 2, when expandInOuts is set, and otherwise stays as one entry. Locals are dropped
     * unless showLocals is set and then treated like in/out. Any other mode adds nothing.
     */
    private void processVariableSkipLocalsSplitInOuts(Variable var, List toAddTo)
            throws CloneNotSupportedException, VariableException, DtModelException
    {
        switch(var.getMode())
        {
            case Variable.MODE_INPUT:
            case Variable.MODE_OUTPUT:
            {
                toAddTo.add(var);
                break;
            }
            case Variable.MODE_INOUT:
            {
                if(expandInOuts)
                {
                    toAddTo.add(cloneVarAsMode(var, 1));
                    toAddTo.add(cloneVarAsMode(var, 2));
                }
                else
                {
                    toAddTo.add(var);
                }
                break;
            }
            case Variable.MODE_LOCAL:
            {
                if(showLocals)
                {
                    if(expandInOuts)
                    {
                        toAddTo.add(cloneVarAsMode(var, 1));
                        toAddTo.add(cloneVarAsMode(var, 2));
                    }
                    else
                    {
                        toAddTo.add(var);
                    }
                }
                break;
            }
        }
    }

    /**
     * Copies the variable through DtUtils, sets the requested mode on the copy and its members,
     * and gives the copy the same parent as the original. The casts require both to be DtVariable
     * instances.
     */
    private Variable cloneVarAsMode(Variable var, int mode)
            throws VariableException, CloneNotSupportedException, DtModelException
    {
        Variable aDup = DtUtils.cloneVariableAndID(var);

        // change mode to the requested mode
        changeModeTo(aDup, mode);
        // set the parent variable
        ((DtVariable) aDup).setParent(((DtVariable) var).getParent());

        return aDup;
    }

    /**
     * Recurses through aggregate members first, so nested members get the mode before the variable
     * that holds them.
     */
    private void changeModeTo(Variable var, int lMode)
            throws VariableException, DtModelException
    {
        if(var instanceof AggregateVariable)
        {
            List members = ((AggregateVariable) var).getMemberList();
            for(Iterator itr = members.iterator(); itr.hasNext(); )
            {
                changeModeTo((Variable) itr.next(), lMode);
            }
        }
        ((DtVariable) var).setMode(lMode);
    }

    /**
     * Axis 0 writes the X list, axis 1 the Y list and axis 2 the Z list, each with its overlay
     * flag. A null selection is skipped and leaves the model's earlier value; axes from 3 up are
     * ignored. It always allows moving on.
     */
    public boolean goingToNext() throws EWizardException
    {
        for(int axis = 0; axis < numDim; axis++)
        {
            VisualVariableBean parPanel = parmChooserArray[axis];
            VariableReference[] refs
                    = parPanel.getVariableBean().getSelectedVariableReferenceList();
            if(refs == null)
            {
                continue;
            }
            switch(axis)
            {
                case 0:
                {
                    parmSelDataModel.setXParameterList(refs);
                    parmSelDataModel.setXOverlaid(parPanel.isOverlaySelected());
                    break;
                }
                case 1:
                {
                    parmSelDataModel.setYParameterList(refs);
                    parmSelDataModel.setYOverlaid(parPanel.isOverlaySelected());
                    break;
                }
                case 2:
                {
                    parmSelDataModel.setZParameterList(refs);
                    parmSelDataModel.setZOverlaid(parPanel.isOverlaySelected());
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Undoes any subflow-view change made through the combo box by restoring the flag captured in
     * initialize.
     */
    public void goingToBack() throws EWizardException
    {
        visWizDataModel.setIsSubflowView(this.initialProcessView);
    }

    /**
     * Detaches the selection listener added in jbInit, so removed pages no longer trigger wizard
     * state updates.
     */
    public void goingToBeRemoved() throws EWizardException
    {
        for(int i = 0; i < numDim; i++)
        {
            parmChooserArray[i].getVariableBean().removeListSelectionListener(listener);
        }
    }

    /**
     * super.initialize must run first because getWizard is used right after it. initialProcessView
     * is captured before setSubflowMode because the combo box listener it triggers reads that flag
     * through isSubflowMode.
     */
    public void initialize(final EWizard wz) throws EWizardException
    {
        super.initialize(wz);

        parmSelDataModel = (ParameterSelectionDataModel) getWizard().
                getDataModel(ParameterSelectionDataModel.class.getName());

        visWizDataModel = (VisualWizardDataModel) getWizard().
                getDataModel(VisualWizardDataModel.class.getName());
        this.initialProcessView = visWizDataModel.isSubflowView();

        String componentName = visWizDataModel.getComponentName();
        // Entry order fixes the index meaning used by setSubflowMode and isSubflowMode: 0 is the
        // component, 1 is "Subflow".
        cbm.addElement(componentName);
        cbm.addElement(ResMgr.getMessage(CLASS, 8175, "Subflow"));
        DtComponent component = visWizDataModel.getComponent();
        try
        {
            // Subflow mode is chosen when there is no component or the component is not an
            // instance of the Task type; a model error during the check is rethrown as a wizard
            // exception.
            setSubflowMode(component == null ||
                    !component.isInstanceOf("com.elranex.component.Task"));
        }
        catch(DtModelException e)
        {
            throw new EWizardException(e);
        }
    }

    public void showParameterSourcePanel(boolean show)
    {
        parameterSourcePanel.setVisible(show);
    }

    /**
     * Lays out the axis tables side by side, with one grid column per axis in the center, and puts
     * the source chooser in the south. The filler is the only cell with horizontal weight, so it
     * takes the extra width and doubles as the status text set by updateParameterList.
     */
    public void jbInit()
    {
        this.setLayout(borderLayout1);
        parameterSourcePanel.setLayout(gridBagLayout1);

        if(showOnlyFiles)
        {
          parameterSourceLabel.setText(ResMgr.getMessage(CLASS, 22104, "Show File Parameters For:"));
        }
        else
        {
          parameterSourceLabel.setText(ResMgr.getMessage(CLASS, 34629, "Show Parameters For:"));
        }

        parameterSourceComboBox.addActionListener(parameterSourceActionListener);
        parameterSourcePanel.add(parameterSourceLabel,
                new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        parameterSourcePanel.add(parameterSourceComboBox,
                new GridBagConstraints(
                        1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        parameterSourcePanel.add(filler,
                new GridBagConstraints(
                        2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        parameterPanel.setLayout(new GridLayout(1, numDim));
        // A single sorter instance is shared by every axis table.
        DefaultVariableSorter myVariableSorter = new DefaultVariableSorter();
        for(int i = 0; i < numDim; i++)
        {
            parameterPanel.add(parmChooserArray[i], null);
            TableColumn[] columns =
                    {parmChooserArray[i].getVariableBean().getNameColumn(),
                    parmChooserArray[i].getVariableBean().getDisplayNameColumn(),
                    parmChooserArray[i].getVariableBean().getModeColumn()};
            parmChooserArray[i].getVariableBean().setColumns(columns);
            // Each table gets the shared row selector and the selection listener that updates the
            // wizard state.
            parmChooserArray[i].getVariableBean().setVariableSelector(variableSelector);
            parmChooserArray[i].getVariableBean().setVariableSorter((Comparator) myVariableSorter);
            parmChooserArray[i].getVariableBean().addListSelectionListener(listener);
        }
        // Runs after the columns are set, so the preference key and the column filter listener
        // apply to the final column set.
        this.initPreferences();

        this.add(parameterPanel, BorderLayout.CENTER);
        this.add(parameterSourcePanel, BorderLayout.SOUTH);

        // Default to not visible.
        parameterSourcePanel.setVisible(false);
    }

    /**
     * A null text adds nothing. Otherwise a yellow, centered label filling a new panel is placed
     * in the north region of the page.
     */
    public void setErrorText(String errorText)
    {
        JPanel errorPanel = null;

        if(errorText != null)
        {
            errorPanel = new JPanel();
            errorPanel.setLayout(new GridBagLayout());
            JLabel msgLabel = new JLabel(errorText);
            msgLabel.setHorizontalAlignment(JLabel.CENTER);
            msgLabel.setOpaque(true);
            msgLabel.setBackground(Color.YELLOW);
            errorPanel.add(msgLabel,
                    new GridBagConstraints(
                            0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            this.add(errorPanel, BorderLayout.NORTH);
        }
    }

    public void setNextable(boolean nextable)
    {
        this.pageIsNextable = nextable;
    }

    /**
     * Checks every axis without stopping early. Any axis with a null or empty selection makes the
     * result false; with zero axes it is true.
     */
    private boolean isSomethingSelectedInEveryBean() throws EWizardException
    {
        VisualVariableBean parPanel = null;
        VariableReference[] refs = null;

        boolean retValue = true;
        for(int axis = 0; axis < numDim; axis++)
        {
            parPanel = parmChooserArray[axis];
            refs = null;

            refs = parPanel.getVariableBean().getSelectedVariableReferenceList();
            if(refs == null || refs.length == 0)
            {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * When true, the allowed types are narrowed to File only, and the disallowed list is cleared.
     * When false, the allowed-type restriction is removed.
     */
    public void setShowOnlyFiles(final boolean onlyFiles)
    {
        // Only the filters change here; the titles and label that depend on the showOnlyFiles
        // field stay as they are. Turning file-only mode off leaves the disallowed list empty
        // rather than restoring the File exclusion.
        for(int i=0; i<numDim; i++)
        {
            VariableReferenceFilter vrf = getVarRefFilter(i);
            if(vrf instanceof VariableBeanFilter)
            {
                if(onlyFiles)
                {
                    ((VariableBeanFilter)vrf).setAllowedTypes(new String[]{"com.elranex.datatype.File"});
                    ((VariableBeanFilter)vrf).setDisAllowedTypes(null);
                }
                else
                {
                    ((VariableBeanFilter)vrf).setAllowedTypes(null);
                }
            }
        }
    }

    /**
     * Sets whether the file checkbox is shown for each table
     * @param show   true if the checkbox should be shown; false otherwise
     */
    public void setShowFileCheckbox(final boolean show)
    {
        // Forwards the setting to each axis panel in order.
        for(int i = 0; i < numDim; i++)
        {
            parmChooserArray[i].setShowFileCheckbox(show);
        }
    }

    /**
     * Sets simple mode on each parameter chooser
     * @param isSimpleMode  true to turn simple mode on; false otherwise
     */
    public void setSimpleMode(final boolean isSimpleMode)
    {
        // Forwards simple mode to each axis panel in order.
        for(int i = 0; i < numDim; i++)
        {
            parmChooserArray[i].setSimpleMode(isSimpleMode);
        }
    }
}
