package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.awt.Color;

public interface VisualAnnotatorFactory2D extends VisualAnnotatorFactory
  {
   
  /**
   * Creates a new color marker that can be used to temporarily  
   * direct the highlight of points to the provided color.
   * @param color the color of the selected point
   * @param lifeMillis how long the annotator stays active
   * @param maxPoints the maximum number of points
   */
  public VisualAnnotator createSeriesAnnotator(Color color, long lifeMillis, int maxPoints) throws VisualException;
  
  /**
   * Creates a horizontal line at yval; counterpart of createVertLineAnnotator.
   */
  public VisualAnnotator createHorzLineAnnotator(String name, String description, Color color, double yval) throws VisualException;

  /**
   * Creates a new vertical line at xval.
   * @param name the name of the annotator
   * @param description the description of the annotator
   * @param color the color to make the line
   * @param xval the value for the vertical line
   */  
  public VisualAnnotator createVertLineAnnotator(String name, String description, Color color, double xval) throws VisualException;

  /**
   * Creates an annotator that shows text at the given location.
   */
  public VisualAnnotator createTextAnnotator(String name, String description, String text, int location ) throws VisualException;

  /**
   * Colors the points whose value of variable compares to threshold by operation, one of the
   * OPERATION_ codes. For example, OPERATION_GT with threshold 10 colors the points above 10.
   */
  public VisualAnnotator createColorPointByValueAnnotator(String name, String description, Color color, 
                                                          VariableDescriptor variable, double threshold, int operation) throws VisualException;
  
  
  /**
   * Returns a VisualAnnotation rather than an annotator; it takes effect through
   * VisualAnnotation.apply.
   */
  public VisualAnnotation createColorAnnotation(Color color) throws VisualException;

  /**
   * Adds an annotator. The signature matches VisualAnnotatable.addVisualAnnotator, except that
   * this one may throw VisualException.
   */
  public void addVisualAnnotator( VisualAnnotator annotator ) throws VisualException;

  }
