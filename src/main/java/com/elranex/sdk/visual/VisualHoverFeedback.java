/*
 * Sets and reads hovered point keys and registers hover listeners.
 */
package com.elranex.sdk.visual;

public interface VisualHoverFeedback {
    
    public void setHoverPoints(long[] points);
    
    public long[] getHoverPoints();
    
    public void addHoverFeedbackListener(VisualFeedbackListener vfl);
   
    public void removeHoverFeedbackListener(VisualFeedbackListener vfl);

}
