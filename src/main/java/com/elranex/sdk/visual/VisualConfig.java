package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.util.List;

/**
 *  The <code>VisualConfig</code> interface allows setting and retrieval
 *  of visualization parameters.   The parameters are organized on axes that
 *  are numbered based on the values of the constants defined here.
 *   
 */
public interface VisualConfig
  {
  /** x-axis index */
  public static final int X = 0;

  /** y-axis index */
  public static final int Y = 1;

  /** z-axis index */
  public static final int Z = 2;

  /** secondary y-axis index */
  public static final int Y2 = 3;

  /**
    * Returns the Visual Configuration Title
    */
   public String getTitle() throws VisualException;

  /**
   * Returns a list of VariableDescriptors for the current config
   * and the specified dimension
   * 
   * @param dimension - {@link VisualConfig#X}, {@link VisualConfig#Y}, {@link VisualConfig#Z}
   * @return a List of VariableDescriptors
   * @throws VisualException unless otherwise documented
   */
  List<VariableDescriptor> getParameterList( int dimension ) throws VisualException;

  /**
   * Returns the number of spatial dimensions on the Visual
   * @return an int for number of dimensions
   */
  public int getNumDimensions() throws VisualException;

}
