package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.ParallelCoordinateVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.ParallelCoordinateVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * This is the foundation class for parallel coordinate graphs.
 *
 * @see AbstractParallelCoordinateGraphEditor
 */
public class AbstractParallelCoordinateGraph extends Abstract1DYMultiGraph
{
  private static final transient Class CLASS = AbstractParallelCoordinateGraph.class;



  /**
   * Uses message 98215 with the default "ParallelCoordinate" as the graph title.
   */
  public AbstractParallelCoordinateGraph(DtComponent component) throws VisualException
  {
     this(component,ResMgr.getMessage(CLASS, 98215, "ParallelCoordinate"));
  }

  protected AbstractParallelCoordinateGraph(DtComponent component, String title) throws VisualException
  {
    super(component, title);
  }

  /**
   * Creates and returns the a Parallel Coordinate graph containing the
   * current data model and options.
   *
   * @return a Parallel Coordinate graph
   * @throws VisualException if the graph could not be created
   */
  protected VisualComponent createVisualUI()
    throws VisualException
  {
    // The model is built from the current result provider and config. It is stored before the
    // graph is built, so this object and the returned component share one model.
    ParallelCoordinateVisualModel dataModel =
      VisualModelFactory.createParallelCoordinateModel(getResultProvider(), getVisualConfig());
    setVisualDataModel(dataModel);
    // The cast requires parallel coordinate options. createVisualOptions supplies them by default,
    // and other option types fail with ClassCastException.
    return VisualGraphFactory.createParallelCoordinateGraph(
                          dataModel,
                          (ParallelCoordinateVisualOptions) getVisualOptions());
  }

  /**
   * Returns a default instance of <code>VisualOptions</code> customized
   * for a Parallel Coordinate graph.
   *
   * @return the options customized for a Parallel Coordinate graph
   * @throws VisualException if the options could not be created
   */
  protected VisualOptions createVisualOptions()
    throws VisualException
  {
    return VisualOptionsFactory.createParallelCoordinateOptions();
  }
}
