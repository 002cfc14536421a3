package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.util.List;

/**
 * Adds the Z axis (VisualConfig.Z, index 2), so a 3D config still carries the X, Y and Y2 lists.
 */
public interface VisualConfig3D extends VisualConfig2D
  {

  
  /**
   * Adds a new Z parameter to the View.
   */   
  void addZParameter( VariableDescriptor varDescriptor ) throws VisualException;
  
  /**
   * Removes a parameter from the View.
   */  
  void removeZParameter( VariableDescriptor varDescriptor) throws VisualException;
  
  /**
   * Returns a List of all Z parameters referenced in the config
   */  
  List getZParameterList() throws VisualException;

  }
