/*
 * Reports the interaction mode a visual is in, as one of the int constants below.
 * VisualFeedbackListener instances can be added and removed for this feedback.
 */
package com.elranex.sdk.visual;

public interface VisualInteractionModeFeedback {
    /**
     * NONE is -1, and the values do not follow declaration order, with SELECT_RANGE at 7. Match
     * modes by constant, not by position.
     */
    public static final int INTERACTION_MODE_NONE = -1;
    public static final int INTERACTION_MODE_SELECT_POINT = 0;
    public static final int INTERACTION_MODE_SELECT_RANGE = 7;
    public static final int INTERACTION_MODE_PAINT_POINT = 1;
    public static final int INTERACTION_MODE_PAINT_RANGE = 2;
    public static final int INTERACTION_MODE_PAN = 3;
    public static final int INTERACTION_MODE_ZOOM_RANGE = 4;
    public static final int INTERACTION_MODE_INTERACTIVE_ROTATE = 5;
    
    public int getInteractionMode();
   
    public void addInteractionModeFeedbackListener(VisualFeedbackListener vfl);
   
    public void removeInteractionModeFeedbackListener(VisualFeedbackListener vfl);

}
