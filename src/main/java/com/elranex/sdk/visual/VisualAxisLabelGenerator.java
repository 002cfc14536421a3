/*
 * Produces the label object for a double axis value, given an int prec argument.
 */
package com.elranex.sdk.visual;

public interface VisualAxisLabelGenerator {

  public Object getLabelForValue(double value, int prec);

}
