package com.elranex.sdk.visual;

/**
 * The VisualDataModel2D interface is used by Visual implementations to get the data
 * results that they will display in the form of series.
 *
 * @see com.elranex.sdk.visual.VisualDataModel
 */
public interface VisualDataModel2D extends VisualDataModel, VisualSeriesMgr
  {

  
  /**
   * Transforms the coordinate of each point in the 
   * model to the corresponding "screen" coordinate for a display area
   * with the given area coordinates.
   * @param xVar the x variable 
   * @param yVar the y variable
   * @param x an array to receive the x coordinates for each point in the model
   * @param y an array to receive the y coordinates for each point in the model
   * @throws VisualException unless otherwise documented
   */
  public void transform(String xVar, String yVar, double[] x, double[] y, long[] keys, String[] series) throws VisualException;
  
  }
