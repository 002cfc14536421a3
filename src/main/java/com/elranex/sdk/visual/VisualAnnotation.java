/*
 * Declares a single callback that applies an annotation to a visual component and an object.
 */
package com.elranex.sdk.visual;

public interface VisualAnnotation 
  {
  public void apply(VisualComponent vcomp, Object object ) throws VisualException;
  }
