package com.elranex.sdk.visual;

import com.elranex.sdk.gui.ComponentEditorWizard;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.path.PathDescriptor;

/**
 * Interface for all implementation of framework wizards capable of managing Visual
 * objects.
 * 
 */
public interface VisualEditorWizard extends ComponentEditorWizard
  {
  /**
   * Switches the Wizard into template mode. By default, a wizard
   * operates in standard mode, i.e. user input expects that an
   * associated component is available. In template mode, wizard implementations
   * must not assume that a component is available during the dialog and
   * may not access this component in any way.
   * @param flag set to true to switch to template mode, false to switch
   *        back to regular mode
   */                  
  public void setTemplateMode( boolean flag );      
                                        
  
  /**
   * Returns whether this wizard has been put in template mode.
   * See {@link #setTemplateMode} for details regarding this
   * function.
   * @return true if this wizard operates in template mode
   */
  public boolean isTemplateMode();
  

  /**
   * Reconfigures a visual.
   */
  public void setVisualToReconfigure( Visual visual ) throws VisualException;

  /**
   * Restores a Visual from persistent information.
   * @param currentPageComp the component of the model that this
   *        visual is to be associated with
   * @param pageViewName the name of the page view
   * @param viewXMLData the XML data
   * @param resultsCompSeries the path to the results series
   * @param dataModelManager the model manager
   * @throws VisualException unless otherwise documented
   */
  public Visual restoreVisual( DtComponent currentPageComp, String pageViewName, 
                                 String viewXMLData, PathDescriptor resultsCompSeries, 
                                 DtModelManager dataModelManager ) throws VisualException;


  /**
   * Variant of restoreVisual that takes a class name in place of the model manager.
   */
  public Visual restoreVisual( DtComponent currentPageComp, String pageViewName, 
                               String viewXMLData, PathDescriptor resultsCompSeries, 
                               String classname ) throws VisualException;
  

  /**
   * Restores a visual configuration.
   * @param xmlData non-null XML data that describe the Visual's configuration
   * @throws VisualException unless otherwise documented
   */
  public VisualConfigEditor restoreVisualConfig( String xmlData ) throws VisualException;
                 

  /**
   * Determines whether a creator recognizes a user-data that the creator should be
   * used with.
   * @param dataObj the user data that the creator may or may not use later
   * @param isTemplateMode indicates whether the creator may make any assumptions 
   *                       regarding the availability/contents of the user data
   * @return true if the creator recognized the user data, false otherwise
   * @throws VisualException unless otherwise documented
   */
  public boolean isApplicable( DtComponent dataObj, boolean isTemplateMode ) throws VisualException;

  /**
   * @return - EWizard returns the Wizard that utilizes the CreatorModule.  
   */
  public EWizard getWizard() throws VisualException;

  }
