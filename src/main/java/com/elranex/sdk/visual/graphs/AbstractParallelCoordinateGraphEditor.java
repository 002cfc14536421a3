package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.gui.ComponentEditorWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.AbstractVisualOptions2D;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

import javax.swing.JOptionPane;

/**
 * Base class for a parallel coordinate graphs. Extends the abstract
 * visual 1D data editor to provide trimmed down graph options and
 * wizard pages.
 *
 * @see AbstractParallelCoordinateGraph
 */
public abstract class AbstractParallelCoordinateGraphEditor extends AbstractVisual1DEditor
  implements ComponentEditorWizard
{
  /**
   * Key for ResMgr lookups here and in the chooser page's error dialog.
   */
  private static final transient Class CLASS = AbstractParallelCoordinateGraphEditor.class;

  /**
   * Maximum number of parameters allowed for parallel coordinate graphs.
   */
  protected static final int MAX_PARMS_PARALLEL_COORD_GRAPH = 30;

  /**
   * Creates a new parallel coordinate graph editor.
   */
  public AbstractParallelCoordinateGraphEditor()
  {
   this(ResMgr.getMessage(CLASS, 98215, "ParallelCoordinate"));
  }

  protected AbstractParallelCoordinateGraphEditor(String vizTypeName)
  {
    super(vizTypeName);
  }

  /**
   * Creates a new visual options object for the configurator.
   * <p>
   * @return a new VisualOptions object customized for parallel coordinate graphs
   * @exception VisualException couldn't create the object
   */
  protected VisualOptions createVisualOptions() throws VisualException
  {
   return VisualOptionsFactory.createParallelCoordinateOptions();
  }

  /**
   * Every read clears the log Y axis and auto-scale flags again, so callers see them off even if
   * the stored options had them set. The cast requires 2D options.
   */
  public VisualOptions getVisualOptions() throws VisualException
  {
    AbstractVisualOptions2D opts = (AbstractVisualOptions2D)super.getVisualOptions();

    // Disable all the 2D options which are not used by the parallel coordinate graph.

    opts.setShowLogarithmicYAxis(false);
    opts.setEnableAutoScaleOptions(false);

    return opts;
  }

  /**
   * The flags are cleared on the options held before this call. getVisualOptions clears them again
   * on the next read.
   */
  public void setVisualOptions(VisualOptions options) throws VisualException
  {
    // Disable all the 2D options which are not used by the parallel coordinate graph.
    AbstractVisualOptions2D opts = (AbstractVisualOptions2D) super.getVisualOptions();
    opts.setShowLogarithmicYAxis(false);
    opts.setEnableAutoScaleOptions(false);
    super.setVisualOptions(options);
  }



  /**
   * Creates and returns a OneParameterChooserPage for selecting the
   * parameters of the graph. At most MAX_PARMS_PARALLEL_COORD_GRAPH
   * parameters may be selected, and parameters are always overlaid.
   * <p>
   * @return a OneParameterChooserPage for the graph parameters
   */
  protected WizardPage createChooserPage()
  {
    OneParameterChooserPage chooserPage = new OneParameterChooserPage(
      PARM_CHOOSER_PAGE, priorSelectionSet())
    {
      // Returning false keeps the wizard on this page so the user can deselect parameters.
      public boolean goingToNext() throws EWizardException
      {
        VariableReference[] parameters = getSelectedVariableReferenceList(0);
        // Exactly 30 selections are accepted; the dialog appears only at 31 or more.
        if (parameters.length > MAX_PARMS_PARALLEL_COORD_GRAPH)
        {
          JOptionPane.showMessageDialog(
              this, 
              ResMgr.getMessage(
                  CLASS,
                  19373,
                  "Parallel Coordinate Graph is limited to "+
                  "{0} parameters. \nPlease reduce the number " +
                  "of selected parameters ({1}).",
                  new Integer(MAX_PARMS_PARALLEL_COORD_GRAPH),
                  new Integer(parameters.length)),
              ResMgr.getMessage(CLASS, 21240, "Too Many Parameters Selected"),
              JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The superclass step runs only after the count check passes. The config list result then
        // decides whether the wizard advances.
        super.goingToNext();

        return AbstractParallelCoordinateGraphEditor.this.createVisualConfigList();
      }

    };
    
    // Overlay is always selected and its option is hidden.
    VisualVariableBean vvb = chooserPage.getVariableBean(0);
    vvb.setShowOverlay(false);
    vvb.setOverlaySelected(true);

    return chooserPage;
  }

}
