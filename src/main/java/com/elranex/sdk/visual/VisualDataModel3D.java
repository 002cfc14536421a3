package com.elranex.sdk.visual;

/**
 * 3D data model that exposes its raw values per dimension along with the point keys.
 */
public interface VisualDataModel3D extends VisualDataModel
  {
  
  
  /**
   * Returns the values for dim, an axis index such as VisualConfig.X, Y or Z.
   */
  public double [] getData( int dim ); 
  
  
  /**
   * Returns the keys of the model's points.
   */
  public long[] getKeys();

  
  /**
   * Transforms the coordinate of each point in the 
   * model to the corresponding "screen" coordinate for a display area
   * with the given area coordinates.
   * @param x an array to receive the x coordinates for each point in the model
   * @param y an array to receive the y coordinates for each point in the model
   * @param z an array to receive the z coordinates for each point in the model
   */
  public void transform(double[] x, double[] y, double[] z, long[] keys, String[] series) throws VisualException;

  }
