package com.elranex.sdk.visual;

import java.awt.Point;

/**
 * This is used to dispatch events when the user interacts with the
 * Visual component. 
 */
public interface VisualEvent 
  {

  /**
   * Accessors for the interaction: type, modifier flags, position as doubles and as an AWT Point,
   * click count, and affected point keys.
   */
  public int getType();
  public int getModifiers();
  public double[] getPosition();
  public Point getPoint();
  public int getClickCount();
  public long[] getKeys();

  // Returns the object in the UI that was acted on, so that the
  // context of the interaction may be known
  public Object getSource();


  }
