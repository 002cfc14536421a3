package com.elranex.sdk.visual;

import com.elranex.sdk.model.DtComponentPath;

import java.awt.Cursor;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Hub shared by visuals. Because it implements every feedback interface, a VisualComponent can
 * take it both as its container and as its selection, hover, paint or rotation feedback.
 */
public interface VisualContainer extends VisualInteractionModeFeedback,
                                         VisualSelectionFeedback,
                                         VisualHoverFeedback,
                                         VisualPaintFeedback,
                                         VisualRotationFeedback,
                                         VisualFilterFeedback,                                         
                                         VisualGradingFeedback,
                                         VisualZoomFeedback {
    
    
    /**
     * Returns the component path to the component being visualized
     * 
     * @return the component path
     */
    DtComponentPath getComponentPath();
    
    /**
     * Gets the current palette used by this container.
     * @return The current palette.
     */
    VisualPalette getVisualPalette();



    /**
     * Returns the currently selected visual component; counterpart of setSelectedComponent.
     */
    JComponent getSelectedComponent();
    /**
    * Returns selected object in the active visual
    **/
    Object getSelectedObject();


    /**
     * Records point within component as the selection; pairs with getSelectedComponent and
     * getSelectedObject.
     */
    void setSelectedComponent( Object point, JComponent component );


    /**
    * Registers a new FeedbackListener.
    **/
    void addSelectedComponentListener( VisualFeedbackListener feedbackListener );


    /**
    * Removes an existing FeedbackListener.
    **/
    void removeSelectedComponentListener( VisualFeedbackListener feedbackListener );


    /**
    * Returns the cursor associated with the given interaction mode.
    */
    public Cursor getCursorAssociatedWithMode( int mode );


    /**
     * Returns the keys of the Pareto points as Long values, the boxed form of the long keys used
     * for selection.
     */
    Set<Long> getParetoPoints();

    /**
    *  Function to cause all graphs to re-fetch their data, and redraw
    */
    void refreshAllGraphs()
    throws VisualException;


    /**
     * Function to modify the exclusion status of a set of points. 
     * Call can specify whether to exclude or include the given set.
     * Call does not change any selection status of points.
     */
    void setExcludePoints( long[] keys, boolean exclude  ) throws VisualException;

    /**
     * Function to get the list of points that have been explicitly 
     * excluded AND explicitly included, if any. 
     */
    List<long[]> getExcludePoints() throws VisualException;

    /**
     * Function to revert the container to a given state 
     */
    void restoreExcludePoints(  long[] keys ) throws VisualException;
    
    /**
     * Sets whether the exclude points and global filters
     * should also apply to post-processing
     */
    public void setApplyFiltersToPostProcessing(boolean applyFilters) throws VisualException;

}
