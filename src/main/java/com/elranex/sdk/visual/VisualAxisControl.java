/*
 * Exposes one lookup that returns the VisualAxis for an integer axis identifier.
 */
package com.elranex.sdk.visual;

public interface VisualAxisControl {

  public VisualAxis getVisualAxis(int axisId) throws VisualException;

}
