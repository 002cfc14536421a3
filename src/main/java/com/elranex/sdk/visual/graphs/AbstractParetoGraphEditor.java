package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.VisualConfig2D;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.StandardSummaryPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

import java.util.List;

/**
 * This is the foundation class for Pareto plots.  There will be one displayed for each
 * selected response.  The wizard interface changes slightly from the 1D base class.  See
 * the see tags for more information.
 *
 * @see OneParameterChooserPage
 * @see StandardSummaryPage
 */
public abstract class AbstractParetoGraphEditor extends AbstractVisual1DEditor
{
  private static final transient Class<AbstractParetoGraphEditor> CLASS = AbstractParetoGraphEditor.class;
  /**
   * Field initializers run after super(vizTypeName), so this is null while the superclass
   * constructor runs. Both constructors then replace it with the given name.
   */
  private String vizTypeName = ResMgr.getMessage(CLASS, 45106, "Pareto Plot");
  
  /**
   * Creates a Pareto plot editor with the given visualization type name.
   * 
   * @param vizTypeName Is the title of the wizard.
   */
  protected AbstractParetoGraphEditor(String vizTypeName)
  {
    super(vizTypeName);
    this.vizTypeName = vizTypeName;
  }

  /**
   * Creates a new Pareto plot.  It creates the parents visual editor with a fixed title name.
   */
  public AbstractParetoGraphEditor()
  {
    this(ResMgr.getMessage(CLASS, 45106, "Pareto Plot"));
  }

  /**
   * Called with the parameters selected on the chooser page before the visual
   * configurations are created.  Does nothing by default.
   * 
   * @param vars This is the set of all variables selected so far.
   * @throws VisualException
   */
  protected void setSelectedParameters(VariableReference[] vars) throws VisualException
  {
  }

  /**
   * Creates and returns a OneParameterChooserPage for selecting the responses
   * for the Pareto plots.  Only numeric parameters are offered.
   * <p>
   * @return a OneParameterChooserPage for getting the responses
   */
  protected WizardPage createChooserPage()
  {
    OneParameterChooserPage page = new OneParameterChooserPage(PARM_CHOOSER_PAGE, priorSelectionSet())
    {
      /**
       * Event handler to setup creating visual configs after the responses have been selected.
       */
      @Override
      public boolean goingToNext() throws EWizardException
      {
        try
        {
          VariableReference vars[] = getSelectedVariableReferenceList(0);
          // Subclasses get the raw selection before super.goingToNext and before any config is
          // built. Whatever they record here is in place when confirmResponse runs.
          AbstractParetoGraphEditor.this.setSelectedParameters(vars);
          super.goingToNext();

          // The return value decides whether the wizard advances. It is false when too many plots
          // would be created.
          return AbstractParetoGraphEditor.this.createVisualConfigList();
        }
        catch (VisualException e)
        {
          // goingToNext may only throw EWizardException, so VisualException is wrapped.
          throw new EWizardException(e, new IString(CLASS, 3846, "while goingToNext"));
        }
      }
    };
    // Limits the chooser to numeric parameters, shown without expanded in/outs or locals, in
    // simple mode.
    page.setNumericsOnly(true);
    page.setExpandInOuts(false);
    page.setShowLocals(false);
    page.setSimpleMode(true);
    return page;
  }

  /**
   * Creates and returns the summary page for this Visual data editor
   * <p>
   * @return the summary page for this Visual data editor
   * @throws VisualException if a problem occurs within the Visual data
   *                         editor
   */
  protected WizardPage createSummaryPage() throws VisualException
  {

    return new StandardSummaryPage(SUMMARY_PAGE, getVisualOptions()) {

      public boolean entering(int gonePage) throws EWizardException {
        boolean retVal = super.entering(gonePage);

        // Overlay is shown as on if any of the X, Y or Z axes is overlaid.
        setOverLayState(AbstractParetoGraphEditor.this.getParameterSelectionDataModel().isXOverlaid() ||
                        AbstractParetoGraphEditor.this.getParameterSelectionDataModel().isYOverlaid() ||
                        AbstractParetoGraphEditor.this.getParameterSelectionDataModel().isZOverlaid());

        // The config list is read again on every entry, because leaving the chooser page rebuilds
        // it.
        setVisualConfig(AbstractParetoGraphEditor.this.getVisualConfigList());

        return retVal;
      }

      public void goingToFinish() throws EWizardException
      {
        AbstractParetoGraphEditor.this.summaryFinish(this.getWizard());
      }

      // Each config gives one numbered entry starting at 1, such as "1)   Title: " followed by its
      // title. When the title cannot be read, "NOT available" is shown instead.
      public String getSummary(List configs) {
        // Use a string buffer to build the summary string
        StringBuffer summaryText = new StringBuffer();

        // There should be a visual config for each item in the list
        for (int i = 0; i < configs.size(); i++)
        {
          // The text is fully formatted in the config so just get that info
          VisualConfig2D visualConfig = (VisualConfig2D) configs.get(i);

          // and stuff it in the text buffer
          summaryText.append((i+1) + ") ");
          summaryText.append(ResMgr.getMessage(CLASS, 2583, "  Title: "));
          try {
            summaryText.append(visualConfig.getTitle());
            summaryText.append("\n");
          } catch(VisualException ve) {
            summaryText.append(ResMgr.getMessage(CLASS, 31530, "NOT available"));
          }
          summaryText.append("\n");
        }

        // Then return it
        return summaryText.toString();
      }
    };
  }

  /**
   * Handles the initialization of the wizard pages and selection criterion for the graph.
   */
  public void initialize(EWizard wizard) throws EWizardException
  {
    super.initialize(wizard);

    // The cast relies on createChooserPage, which returns a OneParameterChooserPage.
    OneParameterChooserPage chooserPage = (OneParameterChooserPage) getOneParameterChooserPage();

    chooserPage.setTitle(ResMgr.getMessage(CLASS, 54625, "Select Responses"));
    chooserPage.setDescription(ResMgr.getMessage(
      CLASS,
      79416,
      "Select the responses for which you wish to create pareto plots." +
      "  A graph will be created for each response selected."));

    VisualVariableBean vvb = chooserPage.getVariableBean(0);
    // The overlay choice is hidden because each selected response gets its own plot.
    vvb.setShowOverlay(false);

    chooserPage.setShowModeColumn(false);
    chooserPage.setTableTitle(0, ResMgr.getMessage(CLASS, 17150, "Responses"));
  }

  /**
   * This is an event method than handles summary finish for creating a visual config.
   * <p>
   * @throws EWizardException is thrown if problems create of handling events.
   */
  protected abstract void summaryFinish(EWizard wizard) throws EWizardException;

  /**
   * Creates new visual options for the particular type of graph being
   * bulit.  Default graph option instantiation.
   * <p>
   * @return a new VisualOptions object customized for this type of graph
   * @exception VisualException couldn't create the object
   */
  protected VisualOptions createVisualOptions() throws VisualException
  {
    return VisualOptionsFactory.createParetoOptions();
  }

  /**
   * Creates and stores a visual configuration for each selected response
   * accepted by confirmResponse().
   *
   * @return true if the configurations were created, false otherwise
   * @throws EWizardException if a configuration could not be created
   */
  protected boolean createVisualConfigList() throws EWizardException
  {
    // Get the set of selected responses
    VariableReference[] yVarRefs = getParameterSelectionDataModel().getXParameterList();

    // How many variables were selected?
    if(shouldAbortNumVisualsTooLarge(yVarRefs.length, 1))
    {
      // With too many plots, one per response, this returns before the existing list is cleared.
      return false;
    }

    boolean bOK = false;
    try
    {
      List visualConfigList = getVisualConfigList();
      // Clearing first means going back and forward in the wizard rebuilds the list without
      // duplicates.
      visualConfigList.clear();

      for(int j=0;j < yVarRefs.length;j++)
      {
        // Responses rejected here get no plot, so the list can be shorter than the selection, or
        // empty.
        if(confirmResponse(yVarRefs[j]))
        {
          // The descriptor always uses the full path. The display-name setting only changes the
          // title.
          String name = yVarRefs[j].getFullPathName();

          if(VariableUtil.showDisplayNames())
            name = yVarRefs[j].getDisplayName();

          // With vizTypeName "Pareto Plot" and response "y1", the title reads "Pareto Plot for
          // Response y1".
          String title =
            ResMgr.getMessage(
            CLASS,
            76039,
            "{0} for Response {1}",
            vizTypeName,
            name);

          // The plot is configured with a variable descriptor rather than a reference.
          VariableDescriptor descriptor = new GenericVariableDescriptor(yVarRefs[j].getFullPathName());

          descriptor.getVariableMetaData().setDisplayName(yVarRefs[j].getDisplayName());
          VisualConfigEditor visualConfig = newVisualConfig(title, new VariableDescriptor[]{descriptor});
          visualConfigList.add(visualConfig);
        }
      }
      // Also true when the selection is empty or every response was rejected.
      bOK =  true;

    }
    catch (DtModelException e)
    {
      throw new EWizardException(e, new IString(CLASS, 60231, "Error trying to create visual configuration"));
    }
    catch (VariableException ve)
    {
      throw new EWizardException(ve, new IString(CLASS, 60231, "Error trying to create visual configuration"));
    }
    catch (com.elranex.sdk.frapi.exception.ResultException re)
    {
      throw new EWizardException(re, new IString(CLASS, 81524, "Error creating graph configuration"));
    }
    catch (VisualException ve)
    {
      throw new EWizardException(ve, new IString(CLASS, 81524, "Error creating graph configuration"));
    }
    return bOK;
  }

  /**
   * Reloads the VisualConfig from persistent storage and updates the internal
   * VisualConfig data structures.
   * <p>
   * @exception VisualException thrown if problems opening the requested VisualConfig
   */
  public VisualConfigEditor restoreVisualConfig(String visualConfigName) throws VisualException
  {
    super.restoreVisualConfig(visualConfigName);
    // Built with the same helper as new configs, from the restored title and the descriptors under
    // key "1".
    return newVisualConfig(getRestoredTitle(), getRestoredVariableDescriptors("1"));
  }

  private VisualConfigEditor newVisualConfig(String title, VariableDescriptor[] vars) throws VisualException
  {
    VisualConfigEditor visualConfig = VisualFactory.createVisualConfig2D();

    try
    {
      visualConfig.setTitle(title);
    }
    catch (VisualException ve)
    {
      throw new VisualException(ve, new IString(CLASS, 60231, "Error trying to create visual configuration"));
    }

    try
    {
      for (int i=0; i < vars.length; i++)
      {
        visualConfig.addParameter(vars[i], 1);
      }
    }
    catch (VisualException ve)
    {
      throw new VisualException(ve, new IString(CLASS, 60231, "Error trying to create visual configuration"));
    }

    return visualConfig;
  }

  /**
   * Extension point that lets graph editors decide which selected responses
   * get a plot.  Accepts every response by default.
   * 
   * @param x Is the variable that the user has chosen to show
   * @return Returns true if the variable should be processed.  Returns false if the variable should not be process.
   */
  protected boolean confirmResponse(VariableReference x)
  {
    // Every response gets a plot unless a subclass overrides this.
    return true;
  }
}
