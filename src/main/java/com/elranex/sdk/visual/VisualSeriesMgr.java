/*
 * Gives indexed access to two separate sets of series, data series and user series, each with its
 * own count.
 */
package com.elranex.sdk.visual;

public interface VisualSeriesMgr {
    
    public int getNumDataSeries() throws VisualException;
    
    public VisualSeries getDataSeries(int index) throws VisualException;
    
    public int getNumUserSeries() throws VisualException;
    
    public VisualSeries getUserSeries(int index) throws VisualException;
    
    
}
