package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Base class for pie graphs.
 */
public abstract class AbstractPieGraphEditor extends AbstractVisual2DEditor
{
  /**
   * ResMgr message numbers in this class are looked up under this class key.
   */
  private static final transient Class CLASS = AbstractPieGraphEditor.class;


  /**
   * Creates a new pie graph visual editor.
   */
  public AbstractPieGraphEditor()
  {
    this(ResMgr.getMessage(CLASS, 87239, "Pie"));
  }

  protected AbstractPieGraphEditor(String vizName)
  {
    super(vizName);
  }

  /**
   * Creates a new visual options object for the configurator.
   * <p>
   * @return a new VisualOptions object customized for pie graphs
   * @exception VisualException couldn't create the object
   */
  protected VisualOptions createVisualOptions() throws VisualException
  {
    // AbstractPieGraph also starts from createPieOptions, so the editor and the graph use one
    // option type.
    return VisualOptionsFactory.createPieOptions();
  }
}
