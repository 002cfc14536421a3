/*
 * A package-private callback interface that takes the visual component it is notified about.
 */
package com.elranex.sdk.visual;

interface VisualComponentInitialized
  {
  public void visualComponentInitialized( VisualComponent vcomp ) throws VisualException;
  }
