package com.elranex.sdk.visual;

import java.util.Set;

/**
 * The VisualZoomFeedback interface should be implemented by VisualComponents that
 * support zoom actions with feedback to their listeners
 *
 */
public interface VisualZoomFeedback 
{
    /**
     * Set the current Zoom Action.
     * 
     * @param action the action being taken (in, out, reset)
     */
    void setZoomAction(ZoomAction action);
        
    /**
     * Retrieve the current Zoom Action.
     * @return action the action in progress (in, out, reset)
     */
    ZoomAction getZoomAction();
        
    /**
     * Add to the List of VisualZoomFeedbackListener if it has not already been added.
     * The listener will be notified with an visualFeedbackChanged event when the
     * zoom action value changes.
     * @param listener the VisualZoomFeedbackListener to be added 
     */
    void addZoomFeedbackListener(VisualFeedbackListener listener);
        
    /**
     * Remove the specified VisualZoomFeedbackListener from the List of listeners.  No
     * action if the viewer is not on the list; the same object must have been added to 
     * receive the removal.
     * @param listener the VisualZoomFeedbackListener to be removed.
     */
    void removeZoomFeedbackListener(VisualFeedbackListener listener);
     
    /**
     * Return the current set of VisualZoomFeedbackListeners.
     * @return zoom listeners the set of VisualZoomFeedbackListeners.
     */
    Set<VisualFeedbackListener> getZoomListeners();

    /**
     * The enumeration is used for passing zoom actions through the listener methods.
     */
    enum ZoomAction 
    {
        /** Zoom In Action. */
        IN,
        
        /** Zoom Out Action. */
        OUT,
        
        /** Zoom Reset Action. */
        RESET
    }
}
