package com.elranex.sdk.gui;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * This abstract class provides utility methods to convert ImageIcon objects to Image objects and
 * vice-versa.
 */
public abstract class Transformer {

  /**
   * With an abstract class and a private constructor, no instance can be created from outside; the
   * null-tolerant static helpers are the whole interface.
   */
  private Transformer() {
  }

  /**
   * This method extracts an Image instance from an ImageIcon instance. It returns null if the
   * parameter icon is null.
   */
  public static Image getImage(ImageIcon icon) {
    Image image = null;
    if (icon != null) {
      image = icon.getImage();
    }
    return image;
  }

  /**
   * This method creates an ImageIcon instance from an Image instance. It returns null if the
   * parameter image is null.
   */
  public static ImageIcon getIcon(Image image) {
    ImageIcon icon = null;
    if (image != null) {
      icon = new ImageIcon(image);
    }
    return icon;
  }
}
