package com.elranex.sdk.visual;

import com.elranex.common.gui.export.ExportDataDescriptor;

import java.awt.Color;

/**
 * Interface that a component used as an ElranexSDK visual object must
 * meet.
 */
public interface VisualGraphComponent
{
    public void setAxisVisible(final int axis, final boolean visible);

    public void setPlotBackground(final Color color);

    public void setSymbolSize(final int sym);
    
    /**
     * The image comes back as bytes for the requested width and height. This interface does not
     * fix the encoding.
     */
    public byte[] getImage( final int width, final int height)
        throws VisualException;

    public int getGraphType() throws VisualException;

    public ExportDataDescriptor getExportDataDescriptor() throws VisualException;

    /** 
     * Allows change of graph type
     */
    public void setGraphType(final int visualTypes) throws VisualException;
}
