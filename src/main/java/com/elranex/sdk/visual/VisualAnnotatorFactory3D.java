package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.awt.Color;

/**
 * Factory for 3D annotators. It offers only the color-by-value annotator, whose operation takes
 * the OPERATION_ codes inherited from VisualAnnotatorFactory.
 */
public interface VisualAnnotatorFactory3D extends VisualAnnotatorFactory
  {
   
  /**
   * Creates a new annotator that colors the points whose value of the
   * given variable compares to the threshold with the given operation.
   * @param color the color of the matching points
   * @param variable the variable to compare
   * @param threshold the value to compare against
   * @param operation one of the OPERATION_ constants
   */
  public VisualAnnotator createColorPointByValueAnnotator(String name, String description, Color color, VariableDescriptor variable, double threshold, int operation) throws VisualException;

  }
