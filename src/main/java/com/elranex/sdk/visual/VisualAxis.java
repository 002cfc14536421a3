package com.elranex.sdk.visual;

/**
 * Interface to get and set bounds, tick spacing and labels of an axis.
 * The lower bound is the minimum; the upper bound is the maximum.
 * The tick spacing is the interval between successive ticks.
 */
public interface VisualAxis
{

  /**
   * setTitle sets the title for the axis.
   *
   * @param title_ The axis title
   */
  public void setTitle(String title_);

  /**
   * setMin sets the minimum value shown for the axis.
   *
   * @param value Minimum axis value
   * @throws VisualException unless otherwise documented
   */
  public void setMin(double value) throws VisualException;

  /**
   * setMax sets the maximum value shown for the axis.
   *
   * @param value Maximum axis value
   * @throws VisualException unless otherwise documented
   */
  public void setMax(double value) throws VisualException;

  /**
   * getMin returns the minimum value shown for the axis.
   *
   * @return Minimum axis value
   * @throws VisualException unless otherwise documented
   */
  public double getMin() throws VisualException;

  /**
   * getMax returns the maximum value shown for the axis.
   *
   * @return Maximum axis value
   * @throws VisualException unless otherwise documented
   */
  public double getMax() throws VisualException;

  /**
   * setMinIsDefault sets a flag to enable the calculation of the minimum
   * value.  This will make the minimum value on this axis the minimum
   * value of the data set.
   * @param isDefault - true to compute the min value, false to use a manually set value
   */
  public abstract void setMinIsDefault( boolean isDefault ) throws VisualException;

  /**
   * setMaxIsDefault sets a flag to enable the calculation of the maximum
   * value.  This will make the maximum value on this axis the maximum
   * value of the data set.
   * @param isDefault - true to compute the max value, false to use a manually set value
   */
  public abstract void setMaxIsDefault( boolean isDefault ) throws VisualException;

  /**
   * setTickSpacing sets the spacing between the axis ticks.
   *
   * @param value Tick spacing on the axis
   * @throws VisualException unless otherwise documented
   */
  public void setTickSpacing(double value) throws VisualException;

  /**
   * Sets the label generator for the axis.
   *
   * @param format_ The new VisualAxisLabelGenerator
   */
  public void setAxisLabelGenerator(VisualAxisLabelGenerator format_) throws VisualException;
}
