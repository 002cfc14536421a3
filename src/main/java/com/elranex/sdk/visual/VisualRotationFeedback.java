/*
 * Reports a visual's rotation about the x, y and z axes and registers rotation listeners.
 */
package com.elranex.sdk.visual;

public interface VisualRotationFeedback {
    
    public double getXRotation();
    
    public double getYRotation();
    
    public double getZRotation();

    public void addRotationFeedbackListener(VisualFeedbackListener vfl);
   
    public void removeRotationFeedbackListener(VisualFeedbackListener vfl);
}
