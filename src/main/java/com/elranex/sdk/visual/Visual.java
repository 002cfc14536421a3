package com.elranex.sdk.visual;

import com.elranex.common.ECloneable;
import com.elranex.sdk.frapi.FiperDataSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;

import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * A Visual is the framework-level base interface for visual components.
 * Visual components are an abstraction of general
 * <code>JComponent</code> classes. The main goal is to allow uniform
 * handling of components from a GUI point of view.
 * Each Visual has an associated {@link #getComponent DtComponent}, which
 * is the object that the Visual notifies of modifications to the user's
 * model.
 */
public interface Visual extends VisualComponent, DtModelEventListener, ECloneable
{
  /**
   * Tag names and version label used in persisted visual XML; changing a value changes what is
   * written and what stored data is matched against.
   */
  public static final String VISUAL_XML_BLOCK_ROOT = "VisualPersistence";
  /**
   * Name for a page element within the visual persistence block.
   */
  public static final String VISUAL_XML_PAGE = "Page";
  /**
   * Version label for visual definitions; data carrying a different label is not matched by this
   * constant.
   */
  public static final String VISUAL_VIEW_DATA_20 = "Visual-Definitions-2.0";
  
  /**
   * Disposes of this visual. Clients can always call this method and
   * should do so on a regular basis to guarantee resources that are
   * pooled in a particular implementation can never grow beyond its
   * limits but are reused on subsequent calls.
   * @throws VisualException thrown when any errors occur
   */
  void dispose() throws VisualException;


  /**
   * Returns the parent of this Visual.
   * See {@link #createChildOfVisual} and {@link #createParentOfVisual}.
   * @return the parent of this Visual, or <code>null</code>
   */
  Visual getParentVisual();


  /**
   * Creates a Visual to be contained into this Visual, and notified of model events.
   * The new visual is a new view on the same component as this visual.
   */
  Visual createChildOfVisual() throws VisualException;


  /**
   * Creates a Visual to hold this visual, and notified of model events.
   * The new visual is a new view on the same component as this visual.
   */
  Visual createParentOfVisual() throws VisualException;


  /**
   * Sets the MetaModel. This method is to be called by an MetaModel implementation.  It is
   * not for general use by clients.
   */
  void setMetaModel(MetaModel model);


  /**
   * Gets the MetaModel.
   */
  MetaModel getMetaModel();


  /**
   * Returns the component that the visual uses as data model.
   * Note that this component should not be manipulated directly
   * but rather through the interface methods which trigger model
   * modification events. Nonetheless, the data model is represented
   * by the associated component.
   * The data component is also a source for data model change
   * events that will be received by the visual.
   * The returned component's path will always reflect the component's
   * location in the data model.
   * @return the component that is associated with this visual, or
   * <code>null</code> when the visual is not associated with a component yet.
   */
  public DtComponent getComponent();


  /**
   * Creates a Visual to show another component.
   * This new visual would show exactly the same to the user, although there may be some
   * differences between the fields in the new visual and the original (such as 
   * {@link #isTemplateMode} and {@link #getTitle title}).
   * 
   * @param componentPath - the path to the component to visual
   * @return a non-null new Visual
   */
  Visual createCopyForComponent( DtComponentPathDescriptor componentPath ) throws VisualException;

 
  /**
   * Initializes this visual. Clients should call exactly once after an instance of
   * this class has been created.
   * @throws VisualException unless otherwise documented
   */
  void initialize() throws VisualException;


  /**
   * Returns the visual component associated with the visual.
   * @throws VisualException unless otherwise documented
   */
  VisualComponent getVisualComponent() throws VisualException;


  /**
   * Returns the visual used to display to UI. Implementations must initialized prior to
   * calling this method and must not return <code>null</code> values. 
   * A visual can consist of multiple
   * Panels but in the end, one GUI component is to be returned that
   * can be plugged right into Window etc.
   */
  public JComponent getVisualUI() throws VisualException;

  /**
   * Returns the visual's title.
   * If the visual has not been configured yet, the returned value may
   * be an empty string (but never null).
   */  
  public String getTitle();
  
  /**
   * Returns the visual's index on its GUI page.
   */  
  public int getIndexOnPage();
  /**
   * Sets the visual's index on its GUI page.
   */  
  public void setIndexOnPage(int index);

  /**
   * Returns persistence information in XML format. Since visual data may be
   * part of a project file, implementations should use compact data
   * encoding. Also note that implementations should also persist
   * information for all data model variables as the data model
   * may have changed between storage and restore times. Information
   * for unavailable variables should be discarded upon restore.
   * @throws VisualException unless otherwise documented
   */
  public String store() throws VisualException;

  /**
   * Initializes a visual from persistent information. The persistent
   * information should be non-<code>null</code>. Note that this method
   * should be used at most once per visual.
   * See store method regarding issues when data model has changed between 
   * the store and restore method invocations.
   * @throws VisualException unless otherwise documented
   */
  public void restore( String xmlPersistence ) throws VisualException;


  /**
   * Sets the view configuration for a given visual
   * @param config the view config to set
   * @throws VisualException thrown when anything goes wrong
   */
  public void setVisualConfig( VisualConfigEditor config ) throws VisualException;


  /**
   * Returns the view configuration for a given Visual
   * @throws VisualException unless otherwise documented
   */
  public VisualConfigEditor getVisualConfig() throws VisualException;


  /**
   * Sets this Visual to process view mode.
   *
   * @param bProcessView true to put this visual into process view mode
   * @throws VisualException unless otherwise documented
   */
  public void setProcessView( boolean bProcessView ) throws VisualException;


  /**
   * Returns whether this visual is in process view mode.
   *
   * @return true if this visual is in process view mode
   * @throws VisualException unless otherwise documented
   */
  public boolean isProcessView() throws VisualException;


  /**
   * Determines whether this visual should be locked, i.e. whether it should inhibit feedback
   * changes to client code. Implementations may use this flag to deactivate zooms/pans,
   * mouse-clicks etc.
   * @return true if this visual should inhibit any feedback changes
   */
  public boolean isLocked() throws VisualException;


  /**
   * Sets the bounds used to restore this Visual.
   *
   * @param bounds The Rectangle to use
   */
  public void setBoundsForRestore( Rectangle bounds );


  /**
   * Returns the Rectangle to use in restoring this Visual.
   *
   * @return The rectangle.  Null is returned if no bounds have been saved.
   */
  public Rectangle getBoundsForRestore();
  
  /**
   * Sets a result provider for the Visual.
   */
  public void setResultProvider( ResultProvider data ) throws VisualException;


  /**
   * Returns the currently associated provider of result data or
   * <code>null</code> if none is associated yet.
   */
  public ResultProvider getResultProvider() throws VisualException;
  


  /**
   * Returns whether result data are available for this visual.
   * If no jobs are to display, no data are available for display
   */
  public boolean hasJobsToDisplay() throws VisualException;


  /**
   * Specifies the jobs to be displayed on this Visual.
   *
   * @param jobList the jobs to display
   * @param resultsSeries the path to the results series
   * @see #hasJobsToDisplay()
   */
  void setJobsToDisplay( Collection jobList, DtComponentPathDescriptor resultsSeries) 
  throws VisualException;


  /**
   * Applies a filter on the data to be displayed.
   * @param filter the data set to be used as filter
   * @param isAdHocFilterEnabled whether ad hoc filtering is enabled
   */
  void setDataSetFilter( FiperDataSet filter, boolean isAdHocFilterEnabled) throws VisualException;


  /**
   * Returns whether this Visual is handling its updates synchronously.
   */
  public boolean isSynchronous();


  /**
   * Sets whether this Visual should handle its updates synchronously.
   * @param bSynchronous - true to put this Visual into synchronous operating
   *        mode
   */
  public void setSynchronous( boolean bSynchronous );

}
