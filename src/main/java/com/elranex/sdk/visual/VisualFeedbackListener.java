package com.elranex.sdk.visual;

/**
 * Interface describing a visual (graphical UI) feedback listener. Classes wishing
 * to implement a feedback listener should implement this interface.
 * @see VisualFilterFeedback
 */
public interface VisualFeedbackListener
{
    /**
     * Indicates visual feedback has changed.
     */
    public void feedbackChange();
}
