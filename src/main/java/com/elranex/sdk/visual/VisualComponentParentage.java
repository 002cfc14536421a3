/*
 * A single getter that returns the VisualComponent an implementer reports as its parent.
 */
package com.elranex.sdk.visual;

public interface VisualComponentParentage
  {

  public VisualComponent getVisualComponentParent();
  }
