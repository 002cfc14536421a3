package com.elranex.sdk.visual;

/**
 * A VisualAnnotator is used to additionally modify the display of a data series.
 */
public interface VisualAnnotator
  {
  }
