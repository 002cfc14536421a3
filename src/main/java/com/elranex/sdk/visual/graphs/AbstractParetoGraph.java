package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.ParetoVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.ParetoVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * This is the foundation class for Pareto graphs. Once implemented, this
 * class will show a Pareto graph.
 *
 * @see AbstractParetoGraphEditor
 */
public abstract class AbstractParetoGraph extends Abstract1DYSingleGraph
{
  private static final transient Class CLASS = AbstractParetoGraph.class;

  /**
   * Uses message 15541 with the default "Pareto" as the title.
   */
  public AbstractParetoGraph(DtComponent component) throws VisualException
  {
    this(component, ResMgr.getMessage(CLASS, 15541, "Pareto"));
  }

  protected AbstractParetoGraph(DtComponent component, String title) throws VisualException
  {
    super(component,title);
  }

  /**
   * Creates and returns the  Pareto graph containing the current
   * data model and options.
   *
   * @return a Pareto graph
   * @throws VisualException if the graph could not be created
   */
  protected VisualComponent createVisualUI()
      throws VisualException
  {
    // The model is stored before the graph is built, so later lookups reach the model being shown.
    ParetoVisualModel dataModel =
      VisualModelFactory.createParetoModel(getResultProvider(), getVisualConfig());
    setVisualDataModel(dataModel);
    // The cast requires ParetoVisualOptions, which createVisualOptions supplies by default.
    return VisualGraphFactory.createParetoGraph(
                             dataModel,
                             (ParetoVisualOptions) getVisualOptions());
  }

  /**
   * Returns a default instance of <code>VisualOptions</code> customized
   * for a Pareto graph.
   *
   * @return the options customized for a Pareto graph
   * @throws VisualException if the options could not be created
   */
  protected VisualOptions createVisualOptions()
      throws VisualException
  {
    return VisualOptionsFactory.createParetoOptions();
  }

  /**
   * Returns the regression order selected by the user.
   *
   * @return the regression order selected by the user.
   * @exception VisualException if problems getting regression order.
   */
  protected String getRegressionOrder() throws VisualException
  {
    // The super call uses the superclass getVisualOptions even if a subclass overrides it.
    ParetoVisualOptions opts = (ParetoVisualOptions)super.getVisualOptions();
    // "Quadratic" is returned when no regression order was ever set.
    String tmpRegOrder = "Quadratic";
    try
    {
      tmpRegOrder = opts.getRegressionOrder();
    }
    catch(OptionNotSetException onse)
    {  // This is ok.  It just means that a value was never set.
    }
    return tmpRegOrder;
  }


  /**
   * Returns the regression terms selected by the user.
   *
   * @return the regression terms selected by the user.
   * @exception VisualException if problems getting regression terms.
   */
  protected int [] getRegressionTerms() throws VisualException
  {
    ParetoVisualOptions opts = (ParetoVisualOptions)super.getVisualOptions();
    // Stays null when no terms were set, so callers must handle a null array.
    int[] regTerms = null;
    try
    {
    regTerms = opts.getRegressionTerms();

    }
    catch(OptionNotSetException onse)
    {  // This is ok.  It just means that a value was never set.
    }
    return regTerms;
  }


}
