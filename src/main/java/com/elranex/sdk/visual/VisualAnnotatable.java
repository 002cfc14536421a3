package com.elranex.sdk.visual;

import java.util.List;

/**
 * Implemented by views that accept annotators; getVisualAnnotators returns a raw List, so callers
 * cast each element to VisualAnnotator.
 */
public interface VisualAnnotatable 
  {

  /**
   * Add a new annotation to this view.
   * @param annotator the VisualAnnotator to be added to this view
   */
  public void addVisualAnnotator( VisualAnnotator annotator );

  /**
   * Returns the list of annotators for this view.
   *
   * @return A list of VisualAnnotators
   */
  public List getVisualAnnotators();

  }
