/*
 * Paint points are set as a key array but read back as a Map, and listeners are added and removed.
 */
package com.elranex.sdk.visual;

import java.util.Map;

public interface VisualPaintFeedback {
    
    public void setPaintPoints(long[] points);
    
    public Map getPaintPoints();
    
    public void addPaintFeedbackListener(VisualFeedbackListener vfl);
   
    public void removePaintFeedbackListener(VisualFeedbackListener vfl);

}
