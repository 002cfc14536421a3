/*
 * Sets and reads selected points as a key array and registers selection listeners.
 */
package com.elranex.sdk.visual;

public interface VisualSelectionFeedback {
    
    public void setSelectionPoints(long[] points);
    
    public long[] getSelectionPoints();
    
    public void addSelectionFeedbackListener(VisualFeedbackListener vfl);
   
    public void removeSelectionFeedbackListener(VisualFeedbackListener vfl);
   
}
