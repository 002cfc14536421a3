package com.elranex.sdk.visual;

import java.util.ArrayList;

/**
 * Annotator for two-dimensional plots. annotate receives the visible x and y range, plus the
 * series to mark.
 */
public interface VisualAnnotator2D extends VisualAnnotator
  {

  /**
   * Applies this annotation to the data model within the given bounds.
   * @param dm the data model to annotate
   * @param visualDataSetArray the series to annotate
   */
  public void annotate(VisualDataModel dm, 
                       double minX, double minY, double maxX, double maxY, 
                       ArrayList<VisualSeries> visualDataSetArray) throws VisualException;


  }
