package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualOptions3DGrid
    extends AbstractVisualOptions3D
{        
    /**
     * There are a couple of 3D Grid visuals which support
     * mapping the Z-axis onto a color-bar.  By default, the
     * color-bar's range will encompass the full range of the
     * Z data.
     *
     * Sometimes this is not ideal.
     * 
     * @param clipToZRange
     */
    public void setClipToZRange(boolean clipToZRange);
    
    /**
     * There are a couple of 3D Grid visuals which support
     * mapping the Z-axis onto a color-bar.  By default, the
     * color-bar's range will encompass the full range of the
     * Z data.
     *
     * Sometimes this is not ideal.
     * 
     * @return clipToZRange
     */
    public boolean getClipToZRange() throws OptionNotSetException;
                    
    /**
     * Set the method to fit the range of the color bar to match
     * the range of the z data.
     *
     * @param fittingMethod specifies a pre-defined method of range fitting.
     * Only supported when {@link #setClipToZRange(boolean) clipToZRange} is
     * <code>true</code>.
     */
    public void setFittingMethod(int fittingMethod);
    
    /**
     * Set the method to fit the range of the color bar to match
     * the range of the z data.
     *
     * @return fittingMethod specifies a pre-defined method of range fitting.
     * Only supported when {@link #setClipToZRange(boolean) clipToZRange} is
     * <code>true</code>.
     */
    public int getFittingMethod() throws OptionNotSetException;

    /**
     * Allows the user set the AVS display properties in the
     * GUI for grid and grid-cell visuals whose display is
     * a WebView. 
     * 
     * @param properties
     */
    public void setAVSDisplayProperties(String properties);

    /**
     * Allows the user set the AVS display properties in the
     * GUI for grid and grid-cell visuals whose display is
     * a WebView. 
     * 
     * @return properties
     */
    public String getAVSDisplayProperties() throws OptionNotSetException;
}
