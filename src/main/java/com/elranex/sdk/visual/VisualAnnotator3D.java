package com.elranex.sdk.visual;

import java.util.ArrayList;

/**
 * Three-dimensional annotator; the bounds come as all three minimums followed by all three
 * maximums, not as min/max pairs per axis.
 */
public interface VisualAnnotator3D extends VisualAnnotator
  {

  /**
   * Applies this annotation to the data model within the given bounds.
   * @param dm the data model to annotate
   * @param visualDataSetArray the series to annotate
   */
  public void annotate(VisualDataModel dm, 
                       double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                       ArrayList<VisualSeries> visualDataSetArray) throws VisualException;


  }
