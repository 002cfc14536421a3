package com.elranex.sdk.visual;

import com.elranex.common.frapi.xml.ResultRequestPersistor;
import com.elranex.common.frapi.xml.VariableDescriptorPersistor;
import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.exception.XMLHelperException;
import com.elranex.sdk.frapi.FRAPIUtils;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardDataModel;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathDescriptor;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.wizardpages.ParameterSelectionDataModel;
import com.elranex.sdk.visual.wizardpages.StandardSummaryPage;
import com.elranex.sdk.visual.wizardpages.VisualOptionsEditorPage;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* AbstractVisualEditor is the base class for all DT-specific visual
* editor wizards.
*
* This abstract class contains all default support
* that every visual editor requires, and provides generic slots
* for adding visual-specific wizard pages and further pre-defined
* functionalty like the default parameter chooser wizard page
* and summary page (the concrete derived classes must definitely
* implement the additional pages but not the parameter chooser
* and summary page if they are explicitly used)
*/
public abstract class AbstractVisualEditor implements VisualEditorWizard
{
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //   Data Members
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
  * The CLASS field defined within this Class represents a reference to this
  * Class's equivalent java.lang.Class object.  It allows for the retrieval
  * of this Class by this and derived Classes from a java.lang.Class Object,
  * and is especially useful with ResMgr.
  */
  private static final transient Class CLASS = AbstractVisualEditor.class;

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  // Public Member Constants
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
  * The common name of the parameter chooser page (static)
  */
  // Note: cannot use ResMgr.i18n or static constructors because constants have
  //       to be initialized before static constructors are called
  protected static final String PARM_CHOOSER_PAGE = ResMgr.getMessage(CLASS, 15098, "Parameter Chooser");
  /**
  * The common name of the summary page.
  */
  // Note: cannot use ResMgr.i18n or static constructors because constants have
  //       to be initialized before static constructors are called
  protected static final String SUMMARY_PAGE      = ResMgr.getMessage(CLASS, 50797, "Summary Page");
  /**
  * The common name of the visual configuration editor page.
  */
  // Note: cannot use ResMgr.i18n or static constructors because constants have
  //       to be initialized before static constructors are called
  protected static final String VISUAL_CONFIG_PAGE = ResMgr.getMessage(CLASS, 54147, "Visual Configuration");

  /**
  * The common name of the visual options editor page.
  */
  // Note: cannot use ResMgr.i18n or static constructors because constants have
  //       to be initialized before static constructors are called
  protected static final String VISUAL_OPTIONS_PAGE = ResMgr.getMessage(CLASS, 29572, "Visual Options Editor");

  /**
  * Internal method member to keep track of the editor
  * pages contained within this wizard.
  */
  private ArrayList wizardPages = new ArrayList();

  /**
  * Map with all the data models of the wizard.  A data model
  * is a memory structure that holds and manages common data needed
  * by wizards pages and also subsequent visual wizards and other
  * visual wizards if they are launched from a small-scale wizard.
  * The data models also handle the saving and restoring of the common
  * data from the wizard internal data model to the XML-based data model
  * of SDK/FRML. So although this HashMap data member always contains at least
  * one entry in the shipping SDK, it is not mandatory to add data models
  * (depending on what data need to be persisted)
  */
  private HashMap dataModel = new HashMap();

  /**
  * The instance of the top-level wizard under which this EWizard
  * is running.
  */
  private EWizard wizard = null;

  /**
  * The Flag true when the editor is being used to reconfigure the
  * template visual.
  */
  private boolean templateMode = false;

  /**
  * When a visual is re-configured from script, this records the
  * "isValid" property holding whether the results are valid
  */
  private boolean restoredIsValid = true;

  /**
  * When a visual is re-configured from script, this records the
  * config title
  */
  private String restoredTitle = "";

  /**
  * The DtComponent that is being worked with
  */
  private DtComponent restoreComp;

  /**
  * When restoring a visual configuration, the new visual, and therefore the
  * association between the visual and its descriptors, are not known
  * immediately.  Thus, the VisualConfigEditor object cannot be created yet.
  * In its place, the information is stored in this table, placing the entries
  * into this table keyed by dimension.
  */
  private Hashtable varDescTable = new Hashtable();

  //----------------------------------
  // Wizard Pages
  //----------------------------------
  /**
  * A variable simply keeping track of the page that prompts for parameters
  */
  private WizardPage chooser;

  /**
  * A variable simply keeping track of the page that summarizes the selections
  */
  private WizardPage summary;

  /**
  * A variable simply keeping track of the page that edits visual options
  */
  private WizardPage optionEditor;

  //----------------------------------
  // Visual Construction Data
  //----------------------------------
  /**
  * A list of visual configurations.  It is NOT initialized or set
  * from anywhere in this object; it is simply a slot to be used in order to
  * handle multiple VisualConfigs.
  * @see     VisualConfig
  */
  private ArrayList visualConfigList = new ArrayList();

  /**
  * Object used to store visual options - this field is private
  * on purpose so that derived classed are required to use the
  * get() and set() calls for consistent access.
  */
  private VisualOptions visualOptions;

  /**
  * The data model managing the parameter selection wizard page.
  */
  private ParameterSelectionDataModel parameterDataModel = new ParameterSelectionDataModel();

  /**
  * All names of any prior selected variable request names for this wizard.
  * This is intended for restoring out-of-date visual results and should be
  * empty during normal operation.
  */
  private String[][] priorSelections;




  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  // Protected Methods
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
  * Accessor for the parameter chooser page.
  * @return the current parameter chooser page
  */
  protected WizardPage getParameterChooserPage()
  {
    return chooser;
  }

  /**
  * Accessor for the visual options editor page.
  * @return the current visual options editor page
  */
  protected WizardPage getOptionsEditorPage()
  {
    return optionEditor;
  }

  /**
  * Accessor for the standard summary page.
  * @return the current summary page using the standard implementation
  */
  protected WizardPage getStandardSummaryPage()
  {
    return summary;
  }

  /**
  * Define the order of pages in this wizard.
  */
  protected void definePageSequence()
  {
    //------------------------------
    // Prompt for the independent parameter.
    //------------------------------
    WizardPage page = chooser = createChooserPage();
    // The chooser field is set even when the factory returns null, so getParameterChooserPage()
    // can return null.
    if (page != null)
    {
      addPage(page);
    }

    //------------------------------
    // Create any pages that should occur immediately after
    // the page that prompts for the independent parameter.
    //------------------------------
    createOtherPages();

    //------------------------------
    // Prompt for the visual options.
    //------------------------------
    try
    {
      // Pages are appended in display order: chooser, any pages from createOtherPages(), options,
      // then summary. A VisualException here is reported and the sequence continues without an
      // options page.
      page = optionEditor = createVisualOptionsEditorPage();
      if (page != null)
      {
        addPage(page);
      }
    }
    catch (VisualException vex)
    {
      ExceptionHandler.showSystemError(null, vex,
                                        new IString(CLASS, 21811, "createVisualOptionsEditorPage error"),
                                        new IString(CLASS, 49897, "AbstractVisual1DEditor Error"));
    }

    //------------------------------
    // Summarize any user inputs for this wizard.
    //------------------------------
    try
    {
      // A failed summary page is reported the same way. The wizard then has no summary page and so
      // no goingToFinish() route to summaryFinish().
      page = summary = createSummaryPage();
      if (page != null)
      {
        addPage(page);
      }
    }
    catch (VisualException vex)
    {
      ExceptionHandler.showSystemError(null, vex,
                                        new IString(CLASS, 9785, "createSummaryPage error"),
                                        new IString(CLASS, 49897, "AbstractVisual1DEditor Error"));
    }

    //------------------------------
    // Add any models used by this wizard.
    //------------------------------
    addModels();
  }


  /**
  * Adds the data models used by this wizard.
  */
  protected void addModels()
  {
    // By default, add the models owned by this class, which are
    // really only the ones associated with the pages that are in
    // this class.

    // parameter chooser page
    addDataModel(ParameterSelectionDataModel.class.getName(), parameterDataModel);
  }

  /**
  * Provides subclasses access to this wizard's parameter selection
  * data model.
  *
  * @return the parameter data model
  */
  protected ParameterSelectionDataModel getParameterSelectionDataModel()
  {
    return parameterDataModel;
  }


  /**
  * Creates a parameter chooser page, assuming it will be used
  * by the wizard. It is not mandatory to use this page in the
  * visual editor, and the implementation must take care of initializing
  * the page properly.
  * @return a EWizardPage
  */
  protected abstract WizardPage createChooserPage();

  /**
  * Creates any pages that should occur immediately after the parameter chooser
  * page.  This method is responsible for calling the addPage() method to set
  * up the sequence of pages.
  */
  protected void createOtherPages()
  {
  }


  /**
  * Gets the list of visual configurations to create.
  */
  protected ArrayList getVisualConfigList()
  {
    return visualConfigList;
  }



  /**
  * Returns the visual options object describing the data variables
  * and static properties that the visual exposes to be controlled
  * by the user.
  */
  protected abstract VisualOptions createVisualOptions() throws VisualException;

  /**
  * Accessor method for the Visual Options created for this wizard.
  *
  * @return the current Visual Options
  *
  * @exception VisualException if there is a problem creating a new set of Visual Options.
  */
  public VisualOptions getVisualOptions() throws VisualException
  {
    // The options are created on first request. If createVisualOptions() returns null, it is tried
    // again on each later call.
    if (visualOptions == null)
    {
      visualOptions = createVisualOptions();
    }
    return visualOptions;
  }

  /**
  * Accessor method for the Visual Options object that this visual wizard uses.
  *
  * @param vo the Visual Options object for this wizard
  *
  * @exception VisualException if there is a problem with the clone operation.
  */
  public void setVisualOptions(VisualOptions vo) throws VisualException
  {
    // A null argument clears the options, so the next getVisualOptions() builds a fresh set. Any
    // other value is stored as the result of clone(), not the caller's reference.
    if (vo != null)
    {
      try // to deep copy
      {
        vo = (VisualOptions)vo.clone();
      }
      catch (CloneNotSupportedException ex)
      {
        throw new VisualException(ex, new IString(CLASS, 52552, "can't copy visual options object"));
      }
    }

    visualOptions = vo;
  }


  /**
  * creates a visual options editor page
  *  @return AbstractVisualOptionsEditorPage a visual options editor page
  */
  protected WizardPage createVisualOptionsEditorPage() throws VisualException
  {
    WizardPage opts = null;
    // This may create the options on first use. No page is returned when there are none.
    VisualOptions temp = getVisualOptions();
    if(temp != null)
    {
        opts = createVisualOptionsEditorPage(temp);
    }
    return opts;
  }


  /**
  * Creates a standard summary page
  * @return a EWizardPage
  */
  protected WizardPage createSummaryPage() throws VisualException
  {
    return new StandardSummaryPage(SUMMARY_PAGE, getVisualOptions())
    {
      /**
      * See if the view is overlaid.
      * @param direction the direction in which we are going.
      */
      public boolean entering(int direction) throws EWizardException
      {
        //-----------------------------------------------------------------------
        // Figure out if overlays were given by checking each axis.
        //-----------------------------------------------------------------------
        boolean overlaid = super.entering(direction);
        // The overlay state is on if any of the three axes is overlaid. The config list is read on
        // every entry, so earlier pages can still change it.
        setOverLayState(AbstractVisualEditor.this.parameterDataModel.isXOverlaid() ||
                        AbstractVisualEditor.this.parameterDataModel.isYOverlaid() ||
                        AbstractVisualEditor.this.parameterDataModel.isZOverlaid());
        setVisualConfig(AbstractVisualEditor.this.getVisualConfigList());
        return overlaid;
      }

      /**
      * Finishes the wizard through the enclosing editor's summaryFinish().
      */
      public void goingToFinish() throws EWizardException
      {
        // Finishing goes through the enclosing editor, so a subclass override of summaryFinish()
        // takes effect.
        AbstractVisualEditor.this.summaryFinish(AbstractVisualEditor.this.getWizard());
      }

    }; // end anonymous inner class StandardSummaryPage
  }

  /**
  * Subclasses must implement this method to process names retrieved from a VariableSelectionModel to
  * VariableDescriptor.  It's given the component and the vector of parameter names.
  * @param comp The DtComponent where the variables reside (needed for context)
  * @param parmNames the vector of parameter names in longName style format (e.g.  Iteration/iNumDV[2] )
  */
  protected List convertNamesToVariables(DtComponent comp, Vector parmNames) throws EWizardException
  {
    // The set only tests membership; the list keeps the variables in the order their names first
    // appear.
    Set nameToVariableSet = new HashSet();
    ArrayList variableList = new ArrayList();

    for (int iParm = 0; iParm < parmNames.size(); iParm++)
    {
      String longName = (String) parmNames.get(iParm);
      try
      {
        Variable variable = null;

        //Determine if variable is a single element or contains full path information.
        int iArrayIndex = longName.indexOf('[');
        // Everything from the first '[' is dropped before lookup, so Iteration/iNumDV[2] and
        // Iteration/iNumDV[3] resolve to the same Variable and, through the set below, give one
        // entry.
        if (iArrayIndex != -1)
        {
          int[] arrayIndexes = VariableUtil.getArrayIndexesFromName(longName);
          String variableName = longName.substring(0, iArrayIndex);

          variable = VariableUtil.findVariable(comp, variableName);
        }
        else
        {
          variable = VariableUtil.findVariable(comp, longName);
        }

        //Do not add duplicates
        if (nameToVariableSet.contains(variable) == false)
        {
          variableList.add(variable);
          nameToVariableSet.add(variable);
        }
      }
      catch (VariableException exception)
      {
        // All we need is the component name to pass as a parameter to the IString
        String comName = "unknown";
        try
        {
          // If the component name itself cannot be read, the message says "unknown" instead of
          // failing a second time.
          comName = comp.getName();
        }
        catch (DtModelException dme)
        {
        }

        // note : We will never throw another type of exception here because we are localizing the
        // exception that is thrown by findVariable.
        IString msg = new IString(CLASS,
                                 242,
                                 "Error looking up variable name {0} on component {1}.",
                                 longName, comName);
        // Any lookup failure aborts the whole conversion; no partial list is returned.
        throw new EWizardException(exception, msg);
      }
    }
    return variableList;
  }

  /**
  * Subclasses must implement this method to process names retrieved from a VariableSelectionModel to
  * VariableReferences.  It's given the component and the vector of parameter names.
  * @param comp The DtComponent where the variables reside (needed for context)
  * @param parmNames the vector of parameter names in longName style format (e.g.  Iteration/iNumDV[2] )
  */
  protected List<VariableReference> convertNamesToVariableReferences(DtComponent comp, Vector parmNames) throws EWizardException
  {
    // Unlike convertNamesToVariables(), repeats are not removed, so naming the same element twice
    // gives two references.
    ArrayList variableReferenceList = new ArrayList();

    for (int iParm = 0; iParm < parmNames.size(); iParm++)
    {
      String longName = (String) parmNames.get(iParm);
      try
      {
        Variable variable = null;

        //Determine if variable is a single element or contains full path information.
        int[] arrayIndexes = null;
        int iArrayIndex = longName.indexOf('[');
        if (iArrayIndex != -1)
        {
          // The parsed indexes are carried into the reference; a name without '[' leaves them
          // null.
          arrayIndexes = VariableUtil.getArrayIndexesFromName(longName);
          String variableName = longName.substring(0, iArrayIndex);

          variable = VariableUtil.findVariable(comp, variableName);
        }
        else
        {
          variable = VariableUtil.findVariable(comp, longName);
        }

        // Always create variable references, one per element for whole arrays
        if (variable.getStructure() == Variable.STRUCT_ARRAY &&
            arrayIndexes == null)
        {
          // Array with no array indexes given - return a new variable reference
          // for each element
          ArrayVariable arrayVariable = (ArrayVariable) variable;
          // A name without indexes whose variable has structure 2 is expanded here. An array of
          // size 6 gives six references, in mapToIndexes() order for sites 0 to 5.
          int numSites = arrayVariable.getSize();
          for (int iSite = 0; iSite < numSites; iSite++)
          {
            // Grab the indexes for this element
            int[] indexes = arrayVariable.mapToIndexes(iSite);
            variableReferenceList.add(new VariableReference(variable, indexes));
          }
        }
        else
        {
          // Just return an ordinary variable reference
          variableReferenceList.add(new VariableReference(variable, arrayIndexes));
        }
      }
      catch (VariableException exception)
      {
        String comName = "unknown";
        try
        {
          comName = comp.getName();
        }
        catch (DtModelException dme)
        {
          // do nothing
        }

        IString msg = new IString(CLASS,
                                 242,
                                 "Error looking up variable name {0} on component {1}.",
                                 longName, comName);
        throw new EWizardException(exception, msg);
      }
    }
    return variableReferenceList;
  }

  /**
   * Subclasses may implement this to turn the provided Set of parameters for
   * a subflow into a copy of the set that has been modified to meet the needs
   * of the visual.  The default behavior is to return the set unmodified.
   *
   * @param params
   *
   * @return The (modified) parameter set
   */
  protected Set modifySubflowParameters(Set params) throws VisualException
  {
      // By default the same set object is returned; an override may return a changed copy.
      return params;
  }


  /**
   * Warns the user when a request would create too many visuals.
   *
   * @return true if the request must be aborted
   */
  protected boolean shouldAbortNumVisualsTooLarge(int numVisuals, int numVariables)
  {
      int maxVisuals = 200;
      // The limit applies to the product. For example, 10 visuals with 6 sub visuals each is 60,
      // which asks for confirmation, while 10 × 25 = 250 exceeds 200 and is refused.
      int visuals = numVisuals * numVariables;

      // Above 200 the request is always refused after a warning. From 51 to 200 the user is asked,
      // and 50 or fewer passes silently. Exactly 200 prompts rather than refusing.
      if (visuals > maxVisuals)
      {
          String msg = null;
          // With more than one variable the message reports both factors; with one it reports the
          // total.
          if (numVariables > 1)
          {
              msg = ResMgr.getMessage(CLASS, 41088, "This request would have created {0} visual containing each containing {1} sub visuals.\nThis is more visuals than is allowed: {2}.",
                                      new Integer(numVisuals),
                                      new Integer(numVariables),
                                      new Integer(maxVisuals));
          }
          else
          {
              msg = ResMgr.getMessage(CLASS, 64160, "This request would have created {0} of visuals.\nThis is more visuals than is allowed: {1}.",
                                      new Integer(visuals),
                                      new Integer(maxVisuals));
          }
          String title = ResMgr.getMessage(CLASS, 45798, "Too Large Visual Request");
          // Both dialogs are parented to the wizard's content pane, so this must only be called
          // after initialize() has set the wizard.
          JOptionPane.showMessageDialog(getWizard().getContentPane(), msg, title, JOptionPane.WARNING_MESSAGE);

          return true;
      }
      else if (visuals > 50)
      {
          String msg = null;
          if (numVariables > 1)
          {
              msg = ResMgr.getMessage(CLASS, 81121, "This request will create {0} visual containing a large number of subvisuals.\nDo you really want to create {0} visual(s), each containing {1} sub visuals?",
                                      new Integer(numVisuals),
                                      new Integer(numVariables));
          }
          else
          {
              msg = ResMgr.getMessage(CLASS, 20618, "This request will create a large number of visuals.\nDo you really want to create {0} visuals?",
                                      new Integer(visuals));
          }
          String title = ResMgr.getMessage(CLASS, 20706, "Large Visual Request");

          int ok = JOptionPane.showConfirmDialog(getWizard().getContentPane(), msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          // Only an explicit No aborts. Closing the dialog returns CLOSED_OPTION and lets the
          // request go ahead.
          if (ok == JOptionPane.NO_OPTION)
          {
              return true;
          }
      }

      return false;
  }


  /**
   * Actually finish off the wizard, called by the summary page.  All data is
   * messed with by this method too, not just the visual!
   *
   * @param wizard
   *
   * @exception EWizardException Thrown if the wizard was unable to finish
   */
  protected void summaryFinish(EWizard wizard) throws EWizardException
  {
      // Configure each visual by copying the VisualConfig object and assigning
      // it to the visual
      VisualWizardDataModel dataModel = (VisualWizardDataModel) wizard.getDataModel(VisualWizardDataModel.class.getName());
      // This local dataModel is the wizard's VisualWizardDataModel and hides the field of the same
      // name, which is the map of models handed to the wizard.
      DtComponent comp = dataModel.getComponent();
      boolean isSubflow = dataModel.isSubflowView();

      // Use the options edited on the options editor page, if there is one.
      WizardPage page = null;
      VisualOptions visOpts = null;
      page = getOptionsEditorPage();
      // visOpts stays null when there is no options page or it is not a VisualOptionsEditorPage;
      // newVisual() then receives null.
      if (page instanceof VisualOptionsEditorPage)
      {
        VisualOptionsEditorPage vPage = (VisualOptionsEditorPage) page;
        visOpts = vPage.getVisualOptions();
      }

      int numVisualConfigs = visualConfigList.size();
      // One visual is built per VisualConfigEditor in the list. This class never fills the list,
      // so an empty list finishes without creating any visual. A failure on one config stops the
      // loop, and visuals already passed to addVisual() stay there.
      for (int iConfig = 0; iConfig < numVisualConfigs; iConfig++)
      {
          // Create the visual via the newVisual() factory method
          VisualConfigEditor config = (VisualConfigEditor) visualConfigList.get(iConfig);

          try
          {
            Visual visual = newVisual(comp, visOpts);

            visual.setVisualConfig(config);

            ResultRequestMgr resultMgr = null;
            if (isSubflow)
            {
                // Subflow parameters pass through the modifySubflowParameters() hook first; the
                // default returns the same set.
                Set params = modifySubflowParameters(config.getParameterSet());
                resultMgr = dataModel.createSubflowResultRequestMgr(params);
            }
            else
            {
                resultMgr = dataModel.createResultRequestMgr(config.getParameterSet());
            }

            // Template mode is taken from the wizard data model here, not from this editor's
            // templateMode field as in restoreVisual().
            visual.setTemplateMode(dataModel.isTemplateMode());
            visual.setResultProvider(resultMgr);

            // if in template mode, we will not retrieve the results as they will never be seen
            // due to the template visual being invisible to the user
            if (dataModel.isTemplateMode() == false)
            {
                // Even though JVL getResults is just a get,
                // we still require synchronization as things like adding/removing
                // listeners can occur concurrently.
                synchronized( resultMgr.getAddListenerMutex() )
                {
                    // This blocks until variables are ready.
                    // This is usually nanoseconds because global data is cached.
                    // This warms up the package cache so that in creating an
                    // actual visual, the retrieval is fast and displays immediately.
                    resultMgr.getAsynchronousResults();
                }
            }
            // The visual is added even in template mode, where no results were fetched.
            dataModel.addVisual(visual);
          }
          catch( ResultException ex )
          {
            throw new EWizardException( ex, new IString(CLASS, 25953, "Error trying to configure visual" ));
          }
          catch( VisualException ex )
          {
            throw new EWizardException( ex, new IString(CLASS, 25953, "Error trying to configure visual"));
          }
      }
  }

  /**
   * Sets the template mode on this visual editor
   */
  public void setTemplateMode( boolean mode )
  {
    templateMode = mode;
  }

  /**
   * Returns TRUE if this is being used to support the creation
   * of a template model.
   */
  public boolean isTemplateMode()
  {
    return templateMode;
  }

  /**
  * Extract the parameter names already selected in the visual when
  * the user double-clicks it to re-configure the visual.
  * @param v the visual to reconfigure
  */
 public void setVisualToReconfigure(Visual v) throws VisualException
  {
    if (v != null)
    {
      VisualConfigEditor vce = v.getVisualConfig();
      int numDimensions = 0;
      if (vce != null)
      {
        numDimensions = vce.getNumDimensions();
        List vl = vce.getParameterList(3); // right axis
        if (vl != null && vl.isEmpty() == false)
        {
          // A non-empty right-axis list (index 3) is read whatever getNumDimensions() reports.
          // With a null config, priorSelections is left as it was, but the visual's options are
          // still copied below.
          numDimensions = 4;
        }
        // set the prior selections; the right axis takes slot 2, so there are at most three
        priorSelections = new String[Math.min(numDimensions, 3)][];
        for (int idim = numDimensions - 1; idim >= 0; idim--)
        {
          List vlist = vce.getParameterList(idim);
          if (idim == 3) // right axis
          {
            // The right-axis list read at index 3 is stored in slot 2, and the loop then continues
            // at index 1.
            idim = 2;
          }
          priorSelections[idim] = formatPriorSelections(vlist);
        }
      }
      // Runs even when the visual has no config. setVisualOptions() stores the result of clone(),
      // not the visual's own reference.
      setVisualOptions( v.getVisualOptions() );
    }
  }

  /**
   * Adds the full path names of the given variables to the given set of
   * prior selections.
   * @param dim - the integer index of the dimension
   * @param varlist - the list of variables associated with the visual
   * @param ya - the set receiving the names
   * @deprecated
   */
  @Deprecated
  protected void setPriorSelection(int dim, List<? extends VariableDescriptor> varlist, HashSet ya)
  {
    // get the v1d vars
    for (VariableDescriptor vd : varlist)
    {
      try // to get name of the variable
      {
        // A descriptor whose name cannot be read is skipped without notice.
        String nm = vd.getVariableMetaData().getFullPathName();
        ya.add(nm);
      }
      catch (Exception exc) {}
    }
  }


  /**
   * Place the list of currently selected <code>VariableDecriptor</code>s used by the associated
   * visual.
   *
   * @param  varlist - the list of variables associated with the visual
   * @return The selected variables in a readable format.
   */
  protected String[] formatPriorSelections(Collection<? extends VariableDescriptor> varlist)
  {
    String[] strs = null;

    Collection strColl = new ArrayList();

    for (VariableDescriptor vd : varlist)
    {
      try // to get name of the variable
      {
        strColl.add(vd.getVariableMetaData().getFullPathName());
      }
      catch (Exception exc) {}
    }

    // Descriptors whose name cannot be read are skipped, so the array may be shorter than the
    // input. An empty collection gives an empty array.
    strs = (String[]) strColl.toArray(new String[strColl.size()]);
    return strs;

  }

  /**
   * Accessor for prior selections returned by formatPriorSelections in raw format
   * @return The prior selections. May be null.  Also may not include variables for all all dimensions.
   * @deprecated
   */
  @Deprecated
  public HashSet[] priorSelectionSet()
  {
    HashSet[] selectionSets;

    if(priorSelections == null)
    {
        selectionSets = null;
    }
    else
    {
        selectionSets = new HashSet[priorSelections.length];

        for(int iDim = 0; iDim < priorSelections.length; iDim++)
        {
            // LinkedHashSet keeps the stored order and drops repeated names.
            HashSet<String> yaVars = new LinkedHashSet<String>();
            String[] dimNames = priorSelections[iDim];
            for(String name : dimNames)
            {
                yaVars.add(name);
            }
            selectionSets[iDim] = yaVars;
        }
    }

    return selectionSets;
  }

  /**
   * Get the last selected options for the visual editor.
   *
   * @return The prior parameter selections.  May be null.  Also may not include result request names for all dimensions
   */
  public String[][] getPriorSelections()
  {
    if(priorSelections != null)
    {
        // clone() copies only the outer array; the per-dimension String arrays are still shared
        // with this editor.
        return priorSelections.clone();
    }
    else
    {
        return null;
    }
  }

  /**
  * Given the XML string containing any nested tags, restore the
  * visual-specific editor settings.  This is called by the super-
  * class.
  *
  * @param  comp  The component to be modeled upon
  * @param  xml   The XML string to be parsed
  *
  * @exception VisualException if thrown during parsing
  */
  protected void restoreEditorSettings(DtComponent comp, String xml)
    throws VisualException
  {
  }

  /**
  * Uses the function restoreVisual(DtComponent, String) to
  * reconstruct this Visual from the XML element.  This is THE
  * way currently to set the options to a Visual.  Prior to a
  * default visual creation...the new() method must be called.
  * Then proceed to call the setVisualOptions() method to attach
  * the desired options to the visual.
  *
  * @param  comp       the component for this visual and the hosting wizard
  * @param  xml        the XML string that represents one <Visual> tag
  * @param  resultName the name of the visual (for results request persistence)
  * @param  modelPath  the path to the model (for results request persistence)
  * @param  modelName  the name of the model (for results request persistence)
  *
  * @exception VisualException if thrown during parsing
  */
  public Visual restoreVisual(DtComponent comp,
                              String xml,
                              String resultName,
                              PathDescriptor modelPath,
                              String modelName)
    throws VisualException
  {
    // This overload has no model ID, so null is passed for it.
    return restoreVisual(comp, xml, resultName, modelPath, modelName, null);
  }


  /**
  * Uses the function restoreVisual(DtComponent, ...) to
  * reconstruct this Visual from the XML element.  This is THE
  * way currently to set the options to a Visual.  Prior to a
  * default visual creation...the new() method must be called.
  * Then proceed to call the setVisualOptions() method to attach
  * the desired options to the visual.
  *
  * @param  comp         the component for this visual and the hosting wizard
  * @param  xml          the XML string that represents one <Visual> tag
  * @param  resultName   the name of the visual (for results request persistence)
  * @param  path         the path to the replay model (for results request persistence)
  * @param  manager      the model manager in SDK storage
  *
  * @exception VisualException if thrown during parsing
  */
  public Visual restoreVisual(DtComponent  comp,
                              String       xml,
                              String       resultName,
                              PathDescriptor path,
                              DtModelManager manager)
    throws VisualException
  {
    String modelName = null;
    String modelId = null;
    // Without a manager or model properties, modelName and modelId stay null and are passed on
    // that way.
    if( manager != null && manager.getModelProperties() != null)
    {
        try
        {
            modelId = manager.getModelProperties().getModelId();
        }
        catch( DtModelException modExc )
        {
            throw new VisualException( new IString(CLASS, 63832, "New model ID not found in given model manager") );
        }

        modelName = manager.getModelProperties().getModelName();
    }

    return( restoreVisual(comp, xml, resultName, path, modelName, modelId) );
  }

  /**
   * The full version of restoring a visual.
   */
  private Visual restoreVisual( DtComponent comp,
                                String      xml,
                                String      resultName,
                                PathDescriptor path,
                                String       modelName,
                                String       modelId )
    throws VisualException
  {
    // Local copy for later use during restore of VisualConfig
    restoreComp = comp;

    try
    {
      boolean inProcessView = false;

      // save off component references
      DocumentImpl doc = new DocumentImpl();
      Element elem = XMLHelper.stringToElement(xml, doc);

      // Call subclass hook so they can restore their editor settings
      // before restoring the visual configuration.
      restoreEditorSettings(comp, xml);

      // When the attribute is absent, restoredIsValid keeps the value left by an earlier restore
      // on this editor, which is true initially. Boolean.valueOf turns any text other than "true",
      // in any case, into false.
      String testStr = XMLHelper.getAttribute( elem, "isValid" );
      if( testStr != null )
      {
          restoredIsValid = Boolean.valueOf( testStr ).booleanValue();
      }

      // Restoration of the VisualConfig must be done by each of the subclasses,
      // so hand off a bit of XML that represents the portion of the visual which
      // holds the VisualConfig
      VisualConfigEditor config = null;
      Element visualConfigElement = XMLHelper.getFirstChildElementByName(elem, "VisualConfig" );
      String entireConfig = XMLHelper.elementToString( visualConfigElement );
      // restoreVisualConfig() is supplied by the subclass. A null result is only reported after
      // the request manager has been built, at the end of this method.
      config = restoreVisualConfig( entireConfig );

      // Note the existence of the ProcessView node is enough
      // to turn on segregated process view for this visual.
      Element procViewNode = XMLHelper.getFirstChildElementByName(elem, "ProcessView" );
      if( procViewNode != null )
      {
        inProcessView = true;
      }

      ResultRequestMgr reqMgr = null;

      // Note: Currently there is no way for the plot path to perform request
      // variable range reduction.  Therefore required array sizes need to be
      // queried once for each array variable in the data to plot.  For
      // getRequiredArraySize to query the model for resolved names, they only
      // way to get required array size is via the resolved name.  If the
      // old JvlBlackBox is to be supported (which is doubtful), we will
      // have to have additional placeholder information recording the original
      // request names for array variables, or possibly reduce each array variable range
      // in each filtered dimension to 1.  However, if we go with the latter
      // for sites, things like IcemHighWateCell[(1,1),1,1] will not be restored
      // correctly.
      boolean[] suppressArraySizeCheck = null;
      // Component paths get their single-run flags from FRAPIUtils; any other path passes an empty
      // array.
      if( path instanceof DtComponentPathDescriptor )
      {
          // Single run array  should only be needed for component
          // level results, but this way it will be consistent
          // between all paths.
          suppressArraySizeCheck =
              FRAPIUtils.getSingleRunArray((DtComponentPathDescriptor)path);
      }
      else
      {
          suppressArraySizeCheck = new boolean[0];
      }

      Element resultPersistorRoot = XMLHelper.getFirstChildElementByName(elem, "ResultRequest" );
      ResultRequestPersistor persistor = ResultRequestPersistor.restore(doc,
                                                                 resultPersistorRoot,
                                                                 resultName,
                                                                 path,
                                                                 modelName,
                                                                 modelId,
                                                                 suppressArraySizeCheck,
                                                                 restoredIsValid);
      reqMgr = ResultRequestMgrFactory.createInstance( persistor );

      if (config != null)
      {
        // Get any custom visual options persisted with the view (after the
        // supporting script has been run - this should restore the original
        // visual options perfectly)
        Element visualOptsElem = XMLHelper.getFirstChildElementByName( elem, "VisualOptions" );

        // Now create the visual so it can be injected into the
        // host wizard's model, but use this 'virtual' editor
        // to allow derived classes to tweak things if they need to.
        Visual vis = newVisual(comp, getVisualOptions());
        // newVisual() must return an AbstractVisual here. Any other type fails with a
        // ClassCastException, which none of the handlers below catch.
        AbstractVisual absVis = (AbstractVisual)vis;
        // The restored validity is set on the visual and also decides, further down, whether
        // results are fetched.
        absVis.setIsValid(restoredIsValid);

        // Without a VisualOptions child, the visual keeps the options that were handed to
        // newVisual().
        if( visualOptsElem != null )
        {
          // Persisted options are restored onto the visual's own options object and set back,
          // replacing what newVisual() applied.
          VisualOptions opts = vis.getVisualOptions();
          String visualOptStr = XMLHelper.elementToString( visualOptsElem );
          opts.restore( visualOptStr );
          vis.setVisualOptions(opts);
        }

        vis.setVisualConfig(config);
        // Template mode here comes from this editor's field, set through setTemplateMode().
        vis.setTemplateMode( isTemplateMode() );
        vis.setResultProvider( reqMgr );

        // Check for visual component XML which may have been supplied with
        // the editor file, using the <VisualComponent> tag.
        Element visCompElement = XMLHelper.getFirstChildElementByName(elem, "VisualComponent" );
        if( visCompElement != null )
        {
          ((AbstractVisual) vis).setVisualComponentXML( XMLHelper.elementToString( visCompElement ) );
        }

        vis.setProcessView( inProcessView );

        // Restore the custom visual bounds
        setVisualPosition(vis, XMLHelper.getFirstChildElementByName(elem, "Bounds" ));

        // Now that a visual and result manager have been setup, actually request the plot data
        // from the model and set it on the visual if all is well.  Again, not needed if in template
        // mode.
        if( isTemplateMode() == false &&
            restoredIsValid == true &&
            SysPSE.inServer() == false )
        {
            // Same as in summaryFinish():
            // Even though JVL getResults is just a get,
            // we still require synchronization as things like adding/removing
            // listeners can occur concurrently.
            synchronized( reqMgr.getAddListenerMutex() )
            {
                // This blocks until the results are ready.
                // This is usually nanoseconds because global data is cached.
                // This warms up the package cache so that in creating an
                // actual visual, the retrieval is fast and displays immediately.
                reqMgr.getAsynchronousResults();
            }
        }

        return vis;
      }
      else
      {
          throw new VisualException( new IString(CLASS, 11825, "AbstractVisualEditor.restoreVisual VisualConfig could not be restored, reference is null, subclass forgot to override VisualConfig restoration") );
      }
    }
    catch( XMLHelperException xhexc )
    {
      throw new VisualException( xhexc, new IString(CLASS, 23162, "AbstractVisualEditor.restoreVisual problem converting from XML") );
    }
    catch( ResultException ex )
    {
        throw new VisualException( ex, new IString(CLASS, 81686, "Error restoring result request for visual") );
    }
  }


  private void setVisualPosition(Visual vis, Node boundsNode)
  {
    String xPosStr = XMLHelper.getAttribute( boundsNode, "xPos" );
    String yPosStr = XMLHelper.getAttribute( boundsNode, "yPos" );
    String widthStr = XMLHelper.getAttribute( boundsNode, "width" );
    String heightStr = XMLHelper.getAttribute( boundsNode, "height" );

    // Values are parsed as doubles and truncated toward zero by the cast, so "12.7" gives 12 and
    // "-3.9" gives -3. A non-numeric value throws NumberFormatException, which restoreVisual()
    // does not catch.
    double xNum = Double.parseDouble( xPosStr );
    int x = (int)xNum;

    double yNum = Double.parseDouble( yPosStr );
    int y = (int)yNum;

    double wNum = Double.parseDouble( widthStr );
    int width = (int)wNum;

    double hNum = Double.parseDouble( heightStr );
    int height = (int)hNum;

    Rectangle bounds = new Rectangle(x,y,width,height);

    vis.setBoundsForRestore(bounds);
  }


  /**
   * The version of restore used when restoring a visual secondary scripts.
   */
  public void extractVisualConfig(String xml)
    throws VisualException
  {
    try
    {
        // save off component references
        DocumentImpl doc = new DocumentImpl();
        Element elem = XMLHelper.stringToElement(xml, doc);

        // Get the title
        Element titleElem = XMLHelper.getFirstChildElementByName( elem, "Title" );
        // Each call replaces any earlier restored title.
        restoredTitle = XMLHelper.getAttribute(titleElem, "name");

        // Collect the variable descriptors of each dimension, keyed by the
        // dimension index
        for( Element dimElement : XMLHelper.getNodeListByName(elem, "Dimension") )
        {
          // Get all the variable descriptor here...scripted parameter info is not stored unless
          // it is one of these, so all bets are off with regards to attempting to correct names
          // here (unless VariableDescriptor redefines equals which I doubt).
          List descList = XMLHelper.getNodeListByName( dimElement, "VariableDescriptor" );
          Iterator descIter = descList.iterator();
          // The array is sized to the number of descriptor nodes and filled in order, so either
          // every slot is set or the method throws.
          VariableDescriptor[] descriptors = new VariableDescriptor[descList.size()];

          for( int i = 0; descIter.hasNext(); i++ )
          {
            Node varNode = (Node)descIter.next();

            // Get the descriptor from its XML
            try
            {
              VariableDescriptor desc = VariableDescriptorPersistor.restore( doc, varNode );
              descriptors[i] = desc;
            }
            catch( Throwable t )
            {
              // Any failure, even an Error, is wrapped, and the remaining dimensions are not read.
              throw new VisualException( t, new IString(CLASS, 58341,
                                        "AbstractVisualEditor.restoreVisualConfig exception retrieving variable information") );
            }
          }

          // The point of the lifting!
          String dimStr = XMLHelper.getAttribute( dimElement, "index" );
          // Keys are the raw "index" attribute strings, such as "0". A repeated index replaces the
          // earlier array, and entries from earlier calls are never removed.
          varDescTable.put( dimStr, descriptors );
        }
      }
    catch( XMLHelperException xhexc )
    {
      throw new VisualException( xhexc, new IString(CLASS, 23162, "AbstractVisualEditor.restoreVisual problem converting from XML") );
    }
  }


  /**
   * Return lifted variable descriptors for this editor.  This method will return null if
   * extractVisualConfig has not been called.
   *
   * If a particular index is not found, null is returned.
   */
  protected VariableDescriptor[] getRestoredVariableDescriptors( String index )
  {
    // The key must match the XML attribute text exactly, so "1" and "01" are different entries.
    return (VariableDescriptor[]) varDescTable.get(index);
  }


  /**
   * Return the title of the config that was scanned.
   */
  protected String getRestoredTitle()
  {
    return restoredTitle;
  }


  /**
   * Display a warning dialog that highlights invalid postprocessing
   * settings.
   *
   * @param comp The component that is to be run as a subflow
   */
  protected void showPostprocessingWarning(DtComponent comp)
    throws DtModelException
  {
    JOptionPane.showMessageDialog(getWizard(),
      ResMgr.getMessage(CLASS, 48855,
        "Component {0} is set to 'execute subflow once'; postprocessing will not be performed and graphs/tables will not receive data.",
        comp.getName()),
      ResMgr.getMessage(CLASS, 13619, "Postprocessing Warning"),
      JOptionPane.WARNING_MESSAGE);
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  // Protected slots that can be used by derived classes
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
  * Internal function to add an editor page to
  * the wizard. Pages should be added in the sequence
  * that they are expected to be displayed in order to
  * support the backward and forward button navigation
  * @param pg - a AbstractEWizardPage
  */
  //----------------------------------------------------------------------------
  protected void addPage(WizardPage pg)
  {
    // There is no null check; definePageSequence() only passes non-null pages.
    wizardPages.add(pg);
  }

 //----------------------------------------------------------------------------
 /**
 * Internal function to add editor pages to
 * the wizard. Pages should be added in the sequence
 * that they are expected to be displayed in order to
 * support the backward and forward button navigation
 * @param pgs - an array of AbstractEWizardPage objects
 */
 //----------------------------------------------------------------------------
 protected void addPage(WizardPage[] pgs)
 {
   // Pages are appended in array order and null entries are kept.
   for(int iii = 0; iii < pgs.length; iii++)
   {
     wizardPages.add(pgs[iii]);
   }
 }

  //----------------------------------------------------------------------------
  /***************  VisualEditorWizard Implementation methods ****************/
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------

  /**
  * Return a list of WizardPages contained within this
  * wizard to the EWizardDisplay operator for processing.
  *
  * @return An array of WizardPages.
  */
  public WizardPage[] getPageList() throws EWizardException
  {
    // toArray fills a new array, so callers can change it without touching the page list.
    WizardPage[] wList = new WizardPage[0];
    return (WizardPage[])wizardPages.toArray(wList);
  }

  //----------------------------------------------------------------------------
  /**
  * Adds a data model to this wizard; the models are handed to the
  * wizard framework in initialize().
  *
  * @param key - the name of the data model.
  * @param model - the WizardDataModel
  */
  //----------------------------------------------------------------------------
  protected void addDataModel(String key, WizardDataModel model)
  {
    // A second model under the same key replaces the first. A subclass that overrides addModels()
    // without calling the base version loses the parameter selection model.
    dataModel.put(key, model);
  }

  //----------------------------------------------------------------------------
  /**
  * Function to create a visual options editor page
  *
  * @param page the visual options to be edited on the page.
  *
  * @return a Page to prompt the user for necessary visual options
  */
  //----------------------------------------------------------------------------
  protected WizardPage createVisualOptionsEditorPage(VisualOptions page) throws VisualException
  {
    VisualOptionsEditorPage optionsEditor = null;

    // Returns null when there are no options or they supply no editor; definePageSequence() then
    // adds no options page.
    if(page != null)
    {
        VisualOptionsEditor opts = page.getEditor();
        if(opts != null)
        {
            optionsEditor = new VisualOptionsEditorPage(VISUAL_OPTIONS_PAGE, opts);
            optionsEditor.setVisualOptions(page);
        }
    }

    return optionsEditor;
  }


  //----------------------------------------------------------------------------
  /**
  * Function to obtain the result provider for this visual.
  * The default implementation returns null.
  * @param comp the component that is being visualized
  * @param parmNames a collection of variable names (full context names)
  *
  * @return the result provider, null by default
  *
  * @exception EWizardException If there is a problem getting the
  *  result provider.
  */
  //----------------------------------------------------------------------------
  protected ResultProvider getResultProvider(DtComponent comp, Collection parmNames, boolean isScripted)
    throws EWizardException
  {
      return null;
  }


  //----------------------------------------------------------------------------
  /**
  * Slot for creating a Visual for the data passed.
  * This is a slot (as opposed to a final implementation) as it allows
  * derived classes to notify listeners or perform some other operation
  * before the visual is returned for display.
  *
  * @param comp the component that the visual editor was launched from.
  * @param opts the options that define how the visual behaves.
  *
  * @return a Visual to be returned to the VisualDisplayModel and
  *          subsequent user interface.
  */
  //----------------------------------------------------------------------------
  protected abstract Visual newVisual(DtComponent comp, VisualOptions opts) throws VisualException;

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  // EWizard implementation methods
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
  * This method will be called after the EWizard has been
  * created and initialized. This will allow the wizard
  * implementation to prototype any variable information that
  * it may need to provide off of.
  * @param wizard the EWizard
  * @exception EWizardException an exception that occurred while initializing the
  *  wizard.
  */
  //----------------------------------------------------------------------------
  public void initialize(EWizard wizard) throws EWizardException
  {
    // The wizard is stored before the pages are built, so page factories and later dialogs can
    // reach it through getWizard().
    this.wizard = wizard;

    definePageSequence();

    // Models registered by addModels() during definePageSequence() are pushed into the wizard
    // here. HashMap gives them no fixed order.
    Set models = dataModel.keySet();
    for(Iterator iii = models.iterator(); iii.hasNext();)
    {
        String model = (String)iii.next();
        wizard.setDataModel(model, (WizardDataModel)dataModel.get(model));
    }
  }

  //----------------------------------------------------------------------------
  /**
  *  Returns the wizard this visual editor was initialized with.
  */
  //----------------------------------------------------------------------------
  public EWizard getWizard()
  {
    return wizard;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  // VisualEditorWizard Implementation Methods
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
  * This method will return true if the visual supports a given component. It can be useful for
  * supporting visuals with DesktopTalk's different component types
  * @param comp the DtComponent
  * @return TRUE if the EWiazrd supports the component
  */
  //----------------------------------------------------------------------------
  public boolean isApplicable( DtComponent comp, boolean isSubflowView ) { return true; }

  protected VariableDescriptor convertVariableReferenceToVariableDescriptor(VariableReference varRef)
    throws ResultException, EWizardException
  {
    // Determine if this is being used in replay of a subflow or a component
    VariableDescriptor varDesc = null;
    // This reads the wizard data model, so it only works after initialize().
    VisualWizardDataModel dataModel = (VisualWizardDataModel) getWizard().getDataModel(
      VisualWizardDataModel.class.getName());
    // In subflow view, mode 4 becomes mode 3 for the same variable and indexes, and every other
    // mode is used unchanged. Component view refuses mode 4 outright instead of remapping it.
    if (dataModel.isSubflowView() == true)
    {
      // In subflow mode - allow all options (input, output, local) except for input (local)

      if (varRef.getMode() == Variable.MODE_LOCAL)
      {
        // All local variables - switch to the INPUT side since it does the same
        // thing (it includes input, local, and output) and local won't work
        // for the subflow case because jvl subflow doesn't distinguish.
        varDesc = new RequestVariableDescriptor(
          varRef.getVariable(),
          varRef.getIndexes(),
          3);
      }
      else
      {
        // Any other - we'll just use the reference directly
        varDesc = new RequestVariableDescriptor(varRef);
      }
    }
    else
    {
      // In component mode - allow all options except local, we won't implement it
      // anyway since the filters don't support it yet

      if (varRef.getMode() == Variable.MODE_LOCAL)
      {
        throw new EWizardException(
          new IString(CLASS, 64658, "Illegal request for LOCAL variable in component view, must specify input or output side"));
      }
      else
      {
        // Any other - we'll just use the variable reference directly
        varDesc = new RequestVariableDescriptor(varRef);
      }
    }

    return varDesc;
  }
}
