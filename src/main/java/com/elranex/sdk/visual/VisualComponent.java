package com.elranex.sdk.visual;

import javax.swing.JComponent;

/**
 * This interface defines common functionality between
 * the internal abstraction of data visualizations
 * and the previous method of rendering a visual component by
 * asking the component renderer for its underlying JComponent.
 * <BR>
 * Most of the interface methods in this interface should
 * throw a VisualException if the VisualComponent is called
 * while it is not in {@link #isValid} state.
 */
public interface VisualComponent
{
  /**
   * Sets whether this component operates in batch mode.
   */
  public void setBatchMode(boolean batchMode) throws VisualException;


  /**
   * Returns the data model of this component.
   */
  public VisualDataModel getVisualDataModel() throws VisualException;


  /**
   * Returns the visual GUI component encapsulated by this 
   * VisualComponent.
   * @throws VisualException unless otherwise documented
   */
  public JComponent getVisualUI() throws  VisualException;


  /**
   * Returns persistence information of this component.
   */
  public String store() throws VisualException;


  /**
   * Initializes this component from persistent information.
   */
  public void restore( String xmlPersistence ) throws VisualException;


  /**
   * Disposes of this component.
   * Implementations should IMPLEMENT this method to do any necessary cleanup.
   *
   */
  public void dispose() throws VisualException;


  /**
   * Returns a set of options controlling this component.
   * Implementations of this method should NOT make sure
   * that the data model or any components are actually
   * available. In template mode (see {@link #isTemplateMode}),
   * applications will make sure that only non-data model related
   * information is accessed.
   * @throws VisualException unless otherwise documented
   */
  public VisualOptions getVisualOptions() throws VisualException;

  /**
   * Gets the current interaction mode - implementation specific
   * Thrown Exceptions will only be exceptional and not indicate
   * normal state
   * @return - int - interaction mode
   */
  int getInteractionMode() throws VisualException;

  /**
   * Replaces the options that getVisualOptions returns.
   */
  public void setVisualOptions(VisualOptions o) throws VisualException;

  /**
   * Inject the visual selection feedback.
   * Implementations should not initialize any data model in this call,
   * but merely register listeners.
   * Feedback implemenations should be initialized when {@link #initialize}
   * is called so clients should not call initialize on feedbacks they inject.
   */
  public void setVisualSelectionFeedback(VisualSelectionFeedback o) throws VisualException;
  /**
   * Inject the visual interaction mode feedback.
   * Implementations should not initialize any data model in this call,
   * but merely register listeners.
   * Feedback implemenations should be initialized when {@link #initialize}
   * is called so clients should not call initialize on feedbacks they inject.
   */
  public void setVisualInteractionModeFeedback(VisualInteractionModeFeedback o) throws VisualException;
  
  /**
   * Inject the visual hover feedback.
   * Implementations should not initialize any data model in this call,
   * but merely register listeners.
   * Feedback implemenations should be initialized when {@link #initialize}
   * is called so clients should not call initialize on feedbacks they inject.
   */
  public void setVisualHoverFeedback(VisualHoverFeedback o) throws VisualException;
  
  /**
   * Injects the paint feedback, the counterpart of setPaintPoints.
   */
  public void setVisualPaintFeedback(VisualPaintFeedback o) throws VisualException;

  /**
   * Injects the rotation feedback.
   */
  public void setVisualRotationFeedback(VisualRotationFeedback o) throws VisualException;

  /** setVisualPopupMenuInteraction
   * Used to register Visuals to a container that manages Visual popup menu
   * @param o - Popup Menu creator
   */
  public void setVisualPopupMenuInteraction(VisualPopupMenuInteraction o) throws VisualException;

  /** setVisualContainer
   * Used to register Visuals to a container that manages interaction and general services.
   */
  public void setVisualContainer(VisualContainer o) throws VisualException;
  
  /**
   * Injects the tooltip feedback.
   */
  public void setVisualTooltipFeedback(VisualTooltipFeedback o) throws VisualException;


  /**
   * Getters for the injected feedbacks, popup menu interaction and container, one for each setter
   * above.
   */
  public VisualSelectionFeedback getVisualSelectionFeedback() throws VisualException;
  public VisualHoverFeedback getVisualHoverFeedback() throws VisualException;
  public VisualPaintFeedback getVisualPaintFeedback() throws VisualException;
  public VisualTooltipFeedback getVisualTooltipFeedback() throws VisualException;
  public VisualRotationFeedback getVisualRotationFeedback() throws VisualException;
  public VisualInteractionModeFeedback getVisualInteractionModeFeedback() throws VisualException;
  public VisualPopupMenuInteraction getVisualPopupMenuInteraction() throws VisualException;
  public VisualContainer getVisualContainer() throws VisualException;


  /**
   * Initializes this component together with the feedbacks injected into it, so inject them before
   * this call. The component must be in isValid state.
   */
  public void initialize() throws VisualException;  


  /**
   * Sets the points currently selected within the
   * Visuals.
   * @param keys are the keys to select (null is OK)
   */
  public void setSelectionPoints(long[] keys) throws VisualException;


  /**
   * Sets the points currently hovered within the
   * Visuals.
   * @param keys are the keys to hover (null is OK)
   */
  public void setHoverPoints(long[] keys) throws VisualException;
  /**
   * Sets the points currently painted; keys are data point keys, as for selection and hover.
   */
  public void setPaintPoints(long[] keys) throws VisualException;


  /**
   * Makes this component the selected one within its visuals group or the
   * current component view, keeping track of the last selected component.
   */
  public void setSelectedComponent() throws VisualException;


  /**
   * Adds a listener to allow the Visual to send and receive data to and from another bean.
   *
   * @param listener  the VisualExchangeDataListener to be added
   *
   * @throws VisualException unless otherwise documented
   */
  public void addVisualExchangeDataListener( VisualExchangeDataListener listener )
  throws VisualException;


  /**
   * Removes the specified listener from the Visual.
   *
   * @param listener  the VisualExchangeDataListener to be removed
   *
   * @throws VisualException unless otherwise documented
   *
   * @see #addVisualExchangeDataListener(VisualExchangeDataListener)
   */
  public void removeVisualExchangeDataListener( VisualExchangeDataListener listener )
  throws VisualException;


  /**
   * Helper method to allow beans to exchange data through the Visual...
   * This is like Java/JavaBeans property.
   */
  public Object getVisualExchangeData( String key )
  throws VisualException;


  /**
   * Stores value under key; getVisualExchangeData reads it back. VisualExchangeDataListener
   * receives keys as non-null names, so key should not be null.
   */
  public void setVisualExchangeData( String key, Object value )
  throws VisualException;
  
  
  /**
   * Sets whether this visual should be in template mode or not.
   * See {@link #isTemplateMode} for details regarding this operating mode
   * of a Visual.
   * @param bTemplate true to put this Visual into template mode
   */
  public void setTemplateMode( boolean bTemplate ) throws VisualException;  


  /**
   * Returns whether this visual is in template mode.
   * @return true if this Visual is in template mode
   */
  public boolean isTemplateMode() throws VisualException;
  
  
  /**
   * Returns whether this Visual is in valid state, i.e. is completely
   * configured and carries all information necessary for {@link #initialize},
   * etc.
   */
  public boolean isValid();
  

}
