/*
 * Defines five integer operation codes, 0 through 4, that factory methods take as their operation
 * argument.
 */
package com.elranex.sdk.visual;

public interface VisualAnnotatorFactory
  {
  
  public static final int OPERATION_EQ = 0;
  
  public static final int OPERATION_LT = 1;
  
  public static final int OPERATION_LE = 2;
  
  public static final int OPERATION_GE = 3;
  
  public static final int OPERATION_GT = 4;

  }
