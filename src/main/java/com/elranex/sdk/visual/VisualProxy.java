/*
 * A factory for the helper objects that visuals use: configs in plain, 2D and 3D forms, data model
 * and visual events, a palette, data series and color annotations.
 */
package com.elranex.sdk.visual;

import java.awt.Color;
import java.awt.Point;

public interface VisualProxy {

    /**
     * Returns the visual proxy's name.
     *
     * @return
     *          The visual proxy's name.
     * @throws VisualException
     */  
    public String getName() throws VisualException;

    public VisualConfig createVisualConfig() throws VisualException;
    
    public VisualConfig2D createVisualConfig2D() throws VisualException;
    
    public VisualConfig3D createVisualConfig3D() throws VisualException;
    
    public VisualDataModelEvent createDataModelEvent() throws VisualException;
    
    /**
     * Builds an event from raw parts: an id and modifier bits, the data values and point keys
     * involved, the screen point, the button and the source object.
     */
    public VisualEvent createVisualEvent(int id, int modifiers, double[] values, long[] keys, Point where, int button, Object src) throws VisualException;
   
    public VisualPalette createVisualPalette() throws VisualException;

    /**
     * Each series gets its id, display name, value arrays, keys, point labels and annotation in
     * one call.
     */
    public VisualSeries createVisualSeries(String id, String displayName, double[][] values, long[] keys, String[] pointLabels, VisualAnnotation an) throws VisualException;
    
    public VisualAnnotation createColorAnnotation(Color color) throws VisualException;

}
