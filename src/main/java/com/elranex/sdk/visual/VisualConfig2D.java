package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.util.List;

/**
 * 2D configuration editor with add, remove and list methods for the X, Y and secondary Y2 axes.
 * VisualConfigEditor.addParameter covers the same axes by index (VisualConfig.X, Y, Y2). The lists
 * are raw and hold VariableDescriptors.
 */
public interface VisualConfig2D extends VisualConfigEditor
  {
  
  /**
   * Adds a new X parameter to the View.
   */   
  void addXParameter( VariableDescriptor varDescriptor ) throws VisualException;
  
  /**
   * Removes a parameter from the View.
   */   
  void removeXParameter( VariableDescriptor varDescriptor ) throws VisualException;
  
  /**
   * Returns a List of all X parameters referenced in the config
   */   
  List getXParameterList() throws VisualException;
  

  /**
   * Adds a new Y parameter to the View.
   */   
  void addYParameter( VariableDescriptor varDescriptor ) throws VisualException;
  
  /**
   * Removes a parameter from the View.
   */
  void removeYParameter( VariableDescriptor varDescriptor) throws VisualException;
  
  /**
   * Returns a List of all Y parameters referenced in the config
   */
  List getYParameterList() throws VisualException;


  /**
   * Adds a new Y2 parameter to the View.
   */   
  void addY2Parameter( VariableDescriptor varDescriptor ) throws VisualException;
  
  /**
   * Removes a parameter from the View.
   */   
  void removeY2Parameter( VariableDescriptor varDescriptor ) throws VisualException;

  /**
   * Returns a List of all Y2 parameters referenced in the config
   */
  List getY2ParameterList() throws VisualException;


  }
