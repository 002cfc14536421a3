package com.elranex.sdk.visual;

import java.util.Set;

/**
 * Interface describing a visual that can mask data.
 */
public interface VisualFilterFeedback
{
    public void setFilterKeys(Object obj, long[] keys);
    /**
     * Keys come back as a Set, so duplicate keys and their order are lost.
     */
    public Set<Long> getFilterKeys();
    public Set<Long> getFilterKeys(Object obj);

    public void addFilterFeedbackListener(VisualFeedbackListener l);
    public void removeFilterFeedbackListener(VisualFeedbackListener l);
}
