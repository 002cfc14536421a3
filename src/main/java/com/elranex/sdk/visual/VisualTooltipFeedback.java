package com.elranex.sdk.visual;

import java.awt.Color;

/**
 * The VisualTooltipFeedback interface should be implemented by VisualComponents that
 * support tooltip feedback to their listeners
 *
 */
public interface VisualTooltipFeedback 
{
    /**
     * Set the tooltip and key of the data item being highlighted
     * @param keys if null, will be set to {-1L}
     * @param tooltip any String may be used
     * @param tooltipColor the Color in which to render the tooltip
     */
    void setVisualTooltipFeedback(long[] keys, String tooltip, Color tooltipColor);
    
    /**
     * @return the key of the data item that the VisualComponent wants to highlight
     * Note the key may not be unique, it can be any value that both this
     * VisualComponent and whomever is listening would understand. <br>
     * Returns null if no tooltip
     */
    long[] getToolTipKeys();

    /**
     * @return the tooltip text to appear over the hovered area of the graph
     */
    String getToolTipString();

    /**
     * @return the list of Colors that the hovered area should appear
     */
    Color getToolTipColor();
    
    /**
     * Add to the List of VisualTooltipFeedbackListener if it has not already been added.
     * The listener will be notified with an visualFeedbackChanged event when the
     * tool tip value changes, with the VisualFeedbackEvent containing the following:
     * <ul>
     * <li>keys -- keys for the data, can be used by the listener to match to its own data</li>
     * <li>tootlip -- tooltip text to be displayed</li>
     * <li>tooltipColor - colors for the tooltip text</li>
     * </ul>
     * @param listener the VisualTooltipFeedbackListener to be added 
     */
    void addTooltipFeedbackListener(VisualFeedbackListener listener);
    
    /**
     * Remove the specified VisualTooltipFeedbackListener from the List of listeners.  No
     * action if the viewer is not on the list; the same object must have been added to 
     * receive the removal.
     * @param listener the VisualTooltipFeedbackListener to be removed.
     */
    void removeTooltipFeedbackListener(VisualFeedbackListener listener);
}
