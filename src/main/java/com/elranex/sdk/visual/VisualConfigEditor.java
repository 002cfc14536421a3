package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.VariableDescriptor;

import java.util.Set;

/**
 * The VisualConfigEditor interface allows editing of a visual configuration.
 */
public interface VisualConfigEditor extends VisualConfig
{

  /** 
   * @return a Set of VariableDescriptors for the visual config
   * @throws VisualException
   */
  public Set getParameterSet() throws VisualException;

  
  /**
   * @return the index of the VariableDescriptor in the parameters of the given dimension
   * @throws VisualException
   */
  public int indexOf( VariableDescriptor var, int dim ) throws VisualException;

  /**
   * Sets the Visual Configuration Title
   */
  public void setTitle( String title ) throws VisualException;

  
  /**
   * Adds a new parameter to the View in the given dimension.
   */   
  void addParameter( VariableDescriptor varDescriptor, int dim ) throws VisualException;
  
  /**
   * Removes a parameter from the View.
   */   
  void removeParameter( VariableDescriptor varDescriptor, int dim ) throws VisualException;
  
  /**
   * Sets whether called methods may allow the same variable to be added twice.
   */   
  public void setAllowDuplicateVariables( boolean allow ) throws VisualException;
	
}
