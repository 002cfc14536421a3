package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.PieVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.PieVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * This is the foundation class for Pie graphs. Once implemented this
 * class will show a Pie graph.
 *
 * @see AbstractPieGraphEditor
 */
public abstract class AbstractPieGraph extends Abstract1DYMultiGraph
{
  private static final transient Class CLASS = AbstractPieGraph.class;

  /**
   * Uses message 87239 with the default "Pie" as the title.
   */
  public AbstractPieGraph(DtComponent component) throws VisualException
  {
    this(component, ResMgr.getMessage(CLASS, 87239, "Pie"));
  }

  protected AbstractPieGraph(DtComponent component, String title) throws VisualException
  {
    super(component, title);
  }

  /**
   * Creates and returns the  Pie graph containing the current
   * data model and options.
   *
   * @return a Pie graph
   * @throws VisualException if the graph could not be created
   */
  protected VisualComponent createVisualUI()
    throws VisualException
  {
    // The model is stored before the graph is built, so this object and the returned component
    // share it.
    PieVisualModel dataModel =
      VisualModelFactory.createPieModel(getResultProvider(), getVisualConfig());
    setVisualDataModel(dataModel);
    // The cast requires PieVisualOptions, which createVisualOptions supplies by default.
    return VisualGraphFactory.createPieGraph(
                             dataModel,
                             (PieVisualOptions) getVisualOptions());
  }

  /**
   * Returns a default instance of <code>VisualOptions</code> customized
   * for a Pie graph.
   *
   * @return the options customized for a Pie graph
   * @throws VisualException if the options could not be created
   */
  protected VisualOptions createVisualOptions()
    throws VisualException
  {
    return VisualOptionsFactory.createPieOptions();
  }
}
